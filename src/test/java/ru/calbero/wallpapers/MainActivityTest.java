/*
 * Robolectric tests of MainActivity's frame: the toolbar and bottom tabs, the what's-new and about
 * dialogs, tabs turned off in settings, back handling, bars hiding on scroll, the rate shortcut,
 * refresh, menu links and the donate item shown only for Russian. Most tests start the screen
 * through TestSupport.startMain and drive it with clicks, menu items and looper idling. The
 * default Locale is global, so it is saved when each test instance is built and restored after
 * each test, because donateShown changes it.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbero.wallpapers.TestSupport.latestToast;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import ru.calbero.wallpapers.fragments.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new instance for each test, so this holds the default locale from before
     * that test ran.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void startShowsToolbarBottomNavigationAndHomeTab() {
        MainActivity activity = TestSupport.startMain();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar);
        assertEquals(activity.getString(R.string.home), toolbar.getTitle().toString());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // With default settings all five tabs are present and home is checked.
        assertEquals(5, menu.size());
        assertTrue(menu.findItem(R.id.nav_home).isChecked());
        assertTrue(TestSupport.shownFragment(activity) instanceof HomeFragment);
    }

    @Test
    public void whatsNewShowsOnTheFirstStartOfAVersionOnly() {
        MainActivity activity = TestSupport.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.whats_new_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The number of dialogs shown after the first start, so the second start can be checked to
        // add none.
        int shown = ShadowDialog.getShownDialogs().size();

        // A second start in the same test sees the state left by the first, so the dialog must not
        // appear again.
        TestSupport.startMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabsTurnedOffInSettingsAreLeftOut() {
        // The settings are written to the default preferences file, named after the package with
        // "_preferences". commit writes at once, so the values are in place before the activity
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                        RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0).edit()
                .putBoolean("tab_top", false).putBoolean("tab_about", false).putBoolean("is_like_tab", false).commit();
        Menu menu = ((BottomNavigationView) TestSupport.startMain().findViewById(R.id.bottom_navigation)).getMenu();
        // With three tabs off, two remain, and search is one of them.
        assertEquals(2, menu.size());
        assertNotNull(menu.findItem(R.id.nav_search));
    }

    @Test
    public void backGoesHomeThenASecondBackWithinTwoSecondsExits() {
        MainActivity activity = TestSupport.startMain();
        NavController navigation = Navigation.findNavController(activity, R.id.nav_host_fragment);
        activity.findViewById(R.id.nav_search).performClick();
        assertEquals(R.id.nav_search, navigation.getCurrentDestination().getId());
        // Back from another tab returns to home instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.nav_home, navigation.getCurrentDestination().getId());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // The first back on home only shows the press-twice toast.
        assertEquals(activity.getString(R.string.press_twice), latestToast());
        // Idling 2100 ms moves past the two-second window, so the next back counts as a first
        // press again and does not finish the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
        // This back comes right after the previous one, within the window, so the activity
        // finishes.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void barsHideOnScrollingDownAndComeBackOnScrollingUp() throws Exception {
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> grid.getChildCount() > 0);
        // Scrolling down by 300 pixels is expected to hide both bars, which may take a moment to
        // apply, so the test waits for it.
        grid.scrollBy(0, 300);
        waitFor("hidden bars", () -> activity.findViewById(R.id.appbar).getVisibility() == View.GONE
                && activity.findViewById(R.id.bottom_navigation).getVisibility() == View.GONE);
        // A shorter scroll back up is expected to bring both bars back at once, with no wait.
        grid.scrollBy(0, -100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void turningTheScreenWhileTheBarsHideKeepsTheNewBars() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler_view);
        waitFor("the first page", () -> grid.getChildCount() > 0);
        grid.scrollBy(0, 300);
        // The activity is recreated while the bars are hiding. After 300 ms of idle time, the new
        // activity must still show its app bar.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.appbar).getVisibility());
    }

    @Test
    public void rateShortcutOpensTheStorePage() {
        MainActivity activity = TestSupport.startMain();
        List<ShortcutInfo> shortcuts = activity.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        // The only dynamic shortcut opens the rate link from Config.
        assertEquals(Config.GOOGLE_PLAY_RATE_URL, shortcuts.get(0).getIntent().getDataString());
    }

    @Test
    public void refreshReloadsTheCurrentTab() {
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.nav_top).performClick();
        HomeFragment before = TestSupport.shownFragment(activity);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Idling the main looper lets the fragment change from the refresh finish before the
        // fragment is read again.
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment after = TestSupport.shownFragment(activity);
        // A new fragment instance must replace the old one, and its tab argument must still be
        // "tab_top".
        assertTrue(before != after);
        assertEquals("tab_top", after.getArguments().getString("tab"));
    }

    @Test
    public void menuLinksSendTheirIntentsOrAToastWithoutAHandler() {
        MainActivity activity = TestSupport.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_others);
        assertEquals(Config.GOOGLE_PLAY_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(Config.GOOGLE_PLAY_RATE_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback intent's data holds the app's mail address as its scheme-specific part.
        assertEquals(activity.getString(R.string.app_mail), mail.getData().getSchemeSpecificPart());
        assertEquals(activity.getString(R.string.app_name) + " Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // From here on, Robolectric throws ActivityNotFoundException when no activity can take an
        // intent, so the rate item must fall back to the gallery_error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(activity.getString(R.string.gallery_error), latestToast());
    }

    private static boolean donateShown(Locale locale) {
        Locale.setDefault(locale);
        MainActivity activity = TestSupport.startMain();
        // A new MenuBuilder is filled through onCreateOptionsMenu, so the donate item's visibility
        // reflects the locale set just above.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_donate).isVisible();
    }

    @Test
    public void donateShowsOnlyWithARussianLocale() {
        // The Russian locale shows donate and the US locale hides it. @After puts the original
        // default back afterwards.
        assertTrue(donateShown(new Locale("ru", "RU")));
        assertFalse(donateShown(Locale.US));
    }

    @Test
    public void aboutShowsNameVersionAboutTextAndWhatsNew() {
        MainActivity activity = TestSupport.startMain();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The about message must start with the app name and the version text, contain the about
        // text and end with the what's-new text.
        assertTrue(message.startsWith(activity.getString(R.string.app_name) + " 2.8-google"));
        assertTrue(message.contains(activity.getString(R.string.app_about)));
        assertTrue(message.endsWith(activity.getString(R.string.whats_new_text)));
    }
}
