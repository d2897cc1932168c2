/*
 * Robolectric tests that drive favourites through the real screens and then check the stored rows
 * through the DAO. Favourites are toggled from the feed grid, from the favourites tab and from the
 * wallpaper screen, and the tests check the toasts, the heart drawables and which rows remain.
 * Every test shares the database held in db. Rows are written and read through onDb, and each test
 * then polls with waitFor until the screen matches, because loading and database work finish after
 * the click that starts them.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbero.wallpapers.TestSupport.latestToast;
import static ru.calbero.wallpapers.TestSupport.onDb;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.calbero.wallpapers.activity.ClickedActivity;
import ru.calbero.wallpapers.db.AppDatabase;
import ru.calbero.wallpapers.db.FavoriteEntity;
import ru.calbero.wallpapers.db.FeedEntity;
import ru.calbero.wallpapers.fragments.FavouritesFragment;
import ru.calbero.wallpapers.util.AppController;

/**
 * Each test starts from the same setUp, and the favourite ids it uses (3, 5, 7, 30) are ones the
 * feed or the helpers below supply.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
        // All tests and helpers use this one database instance, so rows inserted here are the rows
        // the screens read.
        db = AppController.getInstance().getDatabase();
    }

    private boolean isFavourite(int id) {
        try {
            // onDb runs the DAO call and returns its answer, and any exception it throws becomes
            // an AssertionError. Callers such as the waitFor conditions therefore need no throws
            // clause, and a database failure still fails the test.
            return onDb(() -> db.favoriteDao().isFavorite(id));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void addFavourite(int id) throws Exception {
        onDb(() -> {
            // All fields are built from the id, so id 3 gives a picture link ending in 3.png and a
            // page link ending in /wallpaper/3. Any id the tabs list can therefore be traced back
            // to the row written here.
            db.favoriteDao().insert(new FavoriteEntity(id, "https://wallpapers.example/pics/" + id + ".png",
                    "2025-10-0" + id + " 10:00:00", "https://wallpapers.example/pics/" + id + ".png",
                    "https://wallpapers.example/wallpaper/" + id));
            // The lambda must return a value for onDb, so the insert returns null.
            return null;
        });
    }

    @Test
    public void heartAndLongPressInTheGridToggleAFavouriteBothWays() throws Exception {
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Cells exist only once the first page has been bound, so the test waits before reading
        // child 0.
        waitFor("the first page", () -> grid.getChildCount() > 0);
        View cell = grid.getChildAt(0);

        // The first cell is expected to be wallpaper 30, which is why the checks below ask about
        // id 30.
        cell.findViewById(R.id.favorite_icon).performClick();
        waitFor("the added toast", () -> activity.getString(R.string.added_to_favorites).equals(latestToast()));
        assertTrue(isFavourite(30));
        // heart reads the resource the drawable was created from, so this checks that the same
        // cell now shows the filled icon without being rebound by the test.
        assertEquals(R.drawable.ic_favorite_filled, FeedCellTest.heart(grid.getChildViewHolder(cell)));

        // A long press on the picture toggles the same favourite back, giving a second path to
        // removal besides the heart.
        cell.findViewById(R.id.WallpaperImage).performLongClick();
        waitFor("the removed toast", () -> activity.getString(R.string.removed_from_favorites).equals(latestToast()));
        assertFalse(isFavourite(30));
        assertEquals(R.drawable.ic_favorite_border, FeedCellTest.heart(grid.getChildViewHolder(cell)));
    }

    @Test
    public void backInTheGridTheHeartsFollowTheDatabase() throws Exception {
        // The controller is built directly instead of through startMain so that the test can stop
        // and restart this same activity below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recycler_view);
        waitFor("the first page", () -> grid.getChildCount() > 0);
        // The wallpaper screen stores a favourite while the grid waits behind it.
        controller.pause().stop();
        // The row is inserted while the activity is stopped, so only the restart can make the grid
        // notice it.
        addFavourite(30);
        controller.restart().start().resume();
        // The test also checks that position 0 still holds id 30. Without that check, a filled
        // heart could come from a different row after a reload.
        waitFor("the filled heart", () -> grid.getAdapter().getItemId(0) == 30
                && FeedCellTest.heart(grid.getChildViewHolder(grid.getChildAt(0))) == R.drawable.ic_favorite_filled);
    }

    /** Stores favourites 3 and 5, then opens the favourites tab and waits until it lists them. */
    private RecyclerView favouritesTabWith3And5(MainActivity activity) throws Exception {
        // Both rows are stored before the tab opens, so the tab's first load already holds two
        // items.
        addFavourite(3);
        addFavourite(5);
        activity.findViewById(R.id.nav_favourites).performClick();
        waitFor("the favourites", () -> {
            // The recycler is looked up again on each poll because the favourites tab shows its
            // own list, and that list may not exist yet right after the click.
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            return grid != null && grid.getChildCount() == 2;
        });
        return activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void favouritesTabListsOpensAndRemovesTheStoredFavourites() throws Exception {
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = favouritesTabWith3And5(activity);
        // This row is added after the tab is already showing, and the wait below expects the list
        // to grow to three without navigating again.
        addFavourite(7);
        waitFor("the live update", () -> grid.getChildCount() == 3);

        // The first row is expected to be favourite 3, as the extra checked below confirms.
        grid.getChildAt(0).findViewById(R.id.WallpaperImage).performClick();
        // Robolectric records the started intent instead of launching it, and this call takes that
        // recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClickedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("WALLPAPER_INFO"));

        // The heart in this tab removes favourite 3. After that, 5 and 7 remain, and the two long
        // presses below remove them one at a time until the empty text shows.
        grid.getChildAt(0).findViewById(R.id.favorite_icon).performClick();
        waitFor("one removed", () -> grid.getChildCount() == 2 && !isFavourite(3));
        grid.getChildAt(0).findViewById(R.id.WallpaperImage).performLongClick();
        waitFor("another removed", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.WallpaperImage).performLongClick();
        waitFor("the empty text", () -> activity.findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertFalse(isFavourite(5));
    }

    @Test
    public void twoQuickRemovalsInTheFavouritesTabRemoveBothRows() throws Exception {
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = favouritesTabWith3And5(activity);
        // The second click comes before the list has updated from the first, so both removals must
        // take effect even though they overlap.
        grid.getChildAt(0).findViewById(R.id.favorite_icon).performClick();
        grid.getChildAt(1).findViewById(R.id.favorite_icon).performClick();
        waitFor("both removed", () -> !isFavourite(3) && !isFavourite(5) && grid.getChildCount() == 0);
    }

    private ClickedActivity openWallpaper(String id) {
        // The extras match those ClickedActivity is started with from the grid. Only the id
        // varies, so one test can give a number and another text that is not a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClickedActivity.class)
                .putExtra("WALLPAPER", "https://wallpapers.example/pics/5.png")
                .putExtra("WALLPAPER_INFO", id)
                .putExtra("WALLPAPER_DATE", "2025-10-05 13:35:00")
                .putExtra("WALLPAPER_VIEWS", "285")
                .putExtra("WALLPAPER_PREVIEW", "https://wallpapers.example/pics/5.png")
                .putExtra("WALLPAPER_PAGE", "https://wallpapers.example/wallpaper/5");
        // setup() takes the activity through create, start and resume, so its views are ready for
        // clicks.
        return Robolectric.buildActivity(ClickedActivity.class, intent).setup().get();
    }

    @Test
    public void wallpaperScreenHeartAddsAndRemovesWithItsAnimation() throws Exception {
        ClickedActivity activity = openWallpaper("5");
        activity.findViewById(R.id.icon_like).performClick();
        waitFor("the added toast", () -> activity.getString(R.string.added_to_favorites).equals(latestToast()));
        assertTrue(isFavourite(5));
        // The heart overlay is expected to end at scale 0 after its animation, and by the time the
        // toast has appeared it should already be there.
        assertEquals(0f, activity.findViewById(R.id.heart).getScaleX(), 0f);

        activity.findViewById(R.id.icon_like).performClick();
        waitFor("the removed toast", () -> activity.getString(R.string.removed_from_favorites).equals(latestToast()));
        assertFalse(isFavourite(5));
    }

    @Test
    public void anIdThatIsNotANumberGivesTheFavouriteError() throws Exception {
        // "abc" cannot be read as a favourite id, so tapping the heart is expected to give the
        // error toast and not store a row.
        ClickedActivity activity = openWallpaper("abc");
        activity.findViewById(R.id.icon_like).performClick();
        waitFor("the error toast", () -> activity.getString(R.string.favorite_error).equals(latestToast()));
    }

    @Test
    public void clearCacheAfterTheFavouritesTabEmptiesBothTablesAndGoesHome() throws Exception {
        // The favourite is stored before start, so the favourites tab has content when it is
        // visited.
        addFavourite(3);
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.nav_favourites).performClick();
        waitFor("the favourites", () -> TestSupport.shownFragment(activity) instanceof FavouritesFragment
                && TestSupport.shownFragment(activity).getView() != null);
        // The test moves on to the about tab, so clearing runs while the favourites tab is no
        // longer shown.
        activity.findViewById(R.id.nav_about).performClick();
        waitFor("the about tab", () -> activity.findViewById(R.id.save) != null);
        onDb(() -> {
            // A feed row in another tab is added so that the check below proves the feed table is
            // cleared too, and not only favourites.
            db.feedDao().insert(new FeedEntity(1, "i", "t", "tab_top", "p", "f"));
            return null;
        });

        shadowOf(activity).clickMenuItem(R.id.clear_cache);
        waitFor("the cleared toast", () -> activity.getString(R.string.clear_cache_success).equals(latestToast()));
        // The sum of the favourite ids and the tab_top feed rows must be 0, which means both
        // tables are empty after the clear.
        assertEquals(0, (int) onDb(() -> db.favoriteDao().getAllIds().size() + db.feedDao().getAllByTab("tab_top").size()));
        assertTrue(TestSupport.shownFragment(activity) instanceof ru.calbero.wallpapers.fragments.HomeFragment);
    }
}
