/*
 * Robolectric tests of the settings screen, each starting StubServer and a Wi-Fi network through
 * TestSupport.online first. One opens SettingsActivity from the main menu and turns off the
 * tab_top switch, then checks that a newly started MainActivity has four bottom tabs. The other
 * writes span_list, is_like and is_info into the app's shared preferences before MainActivity
 * starts, then checks the grid's span count and the hidden heart and date in the first cell.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.calbero.wallpapers.activity.SettingsActivity;
import ru.calbero.wallpapers.util.AppController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
    }

    @Test
    public void settingsOpenFromTheMenuAndASwitchTakesEffectOnTheNextStart() {
        MainActivity main = TestSupport.startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric only records the start, so the recorded intent is used to build and set up a
        // real SettingsActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        SwitchPreferenceCompat top = fragment.findPreference("tab_top");
        // One click must switch isTop off, so this relies on the switch starting on.
        top.performClick();
        assertFalse(AppController.getInstance().isTop());

        // The tab count is read from a fresh MainActivity, because the switch is meant to act only
        // on the next start.
        BottomNavigationView tabs = TestSupport.startMain().findViewById(R.id.bottom_navigation);
        assertEquals(4, tabs.getMenu().size());
    }

    @Test
    public void gridColumnsHeartAndDateFollowTheSettings() throws Exception {
        // commit writes synchronously, so the values are stored before MainActivity reads them.
        AppController.getInstance().getSharedPreferences().edit()
                .putString("span_list", "3").putBoolean("is_like", false).putBoolean("is_info", false).commit();
        RecyclerView grid = TestSupport.startMain().findViewById(R.id.recycler_view);
        // The grid fills asynchronously from the server, so the test waits until it has at least
        // one cell to inspect.
        waitFor("the first page", () -> grid.getChildCount() > 0);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.favorite_icon).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.infotext).getVisibility());
    }
}
