/*
 * Robolectric tests of the feed tabs as the user sees them: paging down on home and up on the top
 * tab, pull to refresh, stored rows shown at start without network, the empty-state toast,
 * trimming the stored rows per tab, and the server count on the about tab. The tests compare the
 * grid's item ids with expected ranges built by range and read through TestSupport.ids. Database
 * checks go through the feed DAO for the "home" or "tab_top" tab, and the tests poll with waitFor
 * because loading is asynchronous.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static ru.calbero.wallpapers.TestSupport.ids;
import static ru.calbero.wallpapers.TestSupport.latestToast;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.calbero.wallpapers.db.FeedDao;
import ru.calbero.wallpapers.db.FeedEntity;
import ru.calbero.wallpapers.util.AppController;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
    }

    private static List<Long> range(int from, int to) {
        List<Long> ids = new ArrayList<>();
        // The list includes both ends and steps in the direction from "from" to "to": range(30, 7)
        // gives the 24 ids 30, 29 … 7, range(1, 3) gives 1, 2, 3, and equal bounds give a single
        // id.
        for (int id = from; from <= to ? id <= to : id >= to; id += from <= to ? 1 : -1) ids.add((long) id);
        return ids;
    }

    @Test
    public void homePagesDownFromTheLowestIdUntilAnEmptyPage() throws Exception {
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Right after start, the home grid is expected to hold 24 items, ids 30 down to 7.
        waitFor("the first pages", () -> grid.getAdapter().getItemCount() == 24);
        assertEquals(range(30, 7), ids(grid));

        TestSupport.scrollToEnd(grid);
        // Scrolling to the end loads the page below id 7, which holds ids 6 to 1 and brings the
        // total to 30.
        waitFor("the page below id 7", () -> grid.getAdapter().getItemCount() == 30);
        assertEquals(range(30, 1), ids(grid));

        TestSupport.scrollToEnd(grid);
        // The next page is empty, so the expected outcome is the no-data toast with the item count
        // left at 30.
        waitFor("the empty page", () -> activity.getString(R.string.no_data_available).equals(latestToast()));
        assertEquals(30, grid.getAdapter().getItemCount());

        // The floating button is expected to scroll the grid back to position 0.
        activity.findViewById(R.id.fab).performClick();
        waitFor("the top of the list", () -> ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void pullToRefreshReloadsFromTheStartAndStoresOnlyThatPage() throws Exception {
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor("the first pages", () -> grid.getAdapter().getItemCount() == 24);
        TestSupport.scrollToEnd(grid);
        waitFor("the last page", () -> grid.getAdapter().getItemCount() == 30);

        TestSupport.pull(activity.findViewById(R.id.swipe_refresh_layout));
        // After the pull, the list must be shorter than 30 and start at id 30 again, so the reload
        // began from the first page and did not keep the old pages.
        waitFor("the reload", () -> grid.getAdapter().getItemCount() < 30);
        assertEquals(Long.valueOf(30), ids(grid).get(0));
        FeedDao dao = AppController.getInstance().getDatabase().feedDao();
        // The stored "home" rows must equal what is shown after the reload, so earlier pages are
        // not kept in the table.
        waitFor("the stored page", () -> size(dao, "home") == grid.getAdapter().getItemCount());
    }

    @Test
    public void storedRowsShowFirstOnTheNextStartWithoutNetwork() throws Exception {
        RecyclerView first = TestSupport.startMain().findViewById(R.id.recycler_view);
        waitFor("the first pages", () -> first.getAdapter().getItemCount() == 24);
        FeedDao dao = AppController.getInstance().getDatabase().feedDao();
        // The first start must have stored all 24 shown rows before going offline, or the second
        // start would have nothing to show.
        waitFor("the stored rows", () -> size(dao, "home") == 24);

        TestSupport.offline();
        // The second activity starts without network, so the 24 ids it shows can only come from
        // the stored rows.
        RecyclerView second = TestSupport.startMain().findViewById(R.id.recycler_view);
        waitFor("the stored rows shown", () -> second.getAdapter().getItemCount() == 24);
        assertEquals(range(30, 7), ids(second));
    }

    @Test
    public void withoutNetworkTheFeedToastsAndShowsTheEmptyText() throws Exception {
        TestSupport.offline();
        MainActivity activity = TestSupport.startMain();
        waitFor("the network toast", () -> activity.getString(R.string.error_network).equals(latestToast()));
        // When a load fails with no stored rows, the empty text is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void topTabPagesUpFromTheHighestId() throws Exception {
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.nav_top).performClick();
        waitFor("the top tab's pages", () -> {
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            // The top tab's recycler replaces home's after the click, so it is looked up on each
            // poll. The test waits until id 1 is present and at least 24 items are loaded.
            return grid != null && ids(grid).contains(1L) && grid.getAdapter().getItemCount() >= 24;
        });
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The top tab must list ids going up from 1, with no gaps, for as many items as it holds.
        assertEquals(range(1, grid.getAdapter().getItemCount()), ids(grid));
    }

    private static int size(FeedDao dao, String tab) {
        try {
            // Exceptions are turned into AssertionError so that this helper can be used inside
            // waitFor conditions.
            return TestSupport.onDb(() -> dao.getAllByTab(tab).size());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void storedRowsAreTrimmedTo200PerTab() throws Exception {
        FeedDao dao = AppController.getInstance().getDatabase().feedDao();
        List<FeedEntity> home = TestSupport.onDb(() -> {
            // 205 "home" rows with ids 1 to 205 go in, plus one row under "tab_top" so the test
            // can check that trimming stays inside one tab.
            for (int id = 1; id <= 205; id++) dao.insert(new FeedEntity(id, "i", "t", "home", "p", "f"));
            dao.insert(new FeedEntity(1000, "i", "t", "tab_top", "p", "f"));
            dao.clearOldByTab("home");
            return dao.getAllByTab("home");
        });
        assertEquals(200, home.size());
        // Trimming keeps 200 of the 205 rows, dropping ids 1 to 5. The last row listed is 6, so
        // the lowest ids are the ones removed and the list ends with the lowest id kept.
        assertEquals(6, home.get(home.size() - 1).id);
        assertEquals(1, size(dao, "tab_top"));
    }

    @Test
    public void aboutTabShowsTheServerCount() throws Exception {
        MainActivity activity = TestSupport.startMain();
        activity.findViewById(R.id.nav_about).performClick();
        waitFor("the count", () -> {
            TextView count = activity.findViewById(R.id.count);
            // The about tab's count is expected to read "30", the number of wallpapers the home
            // feed pages through.
            return count != null && "30".equals(count.getText().toString());
        });
    }
}
