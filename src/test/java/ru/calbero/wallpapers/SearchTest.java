/*
 * Robolectric tests of the search tab: submitted queries, a query sent while the next page is
 * loading, encoding of special characters, tag buttons, the setting that hides tags, and paging
 * without repeated results. openSearch starts the main screen, opens the tab and stores the
 * activity in a field that the tests use for their lookups. publish and post send real HTTP
 * requests to add a matching wallpaper in the middle of a test, so the server's list changes
 * between two pages.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static ru.calbero.wallpapers.TestSupport.ids;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ru.calbero.wallpapers.util.AppController;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set by openSearch, so a test must call openSearch before it reads this field.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
    }

    private RecyclerView openSearch() throws Exception {
        activity = TestSupport.startMain();
        activity.findViewById(R.id.nav_search).performClick();
        // The search recycler exists only after the tab has been shown, so the test waits for it.
        waitFor("the search tab", () -> activity.findViewById(R.id.HomeFragRecycler) != null);
        return activity.findViewById(R.id.HomeFragRecycler);
    }

    private static void waitForIds(RecyclerView grid, Long... expected) throws InterruptedException {
        // The ids must match exactly and in order, so extra, missing or reordered results keep the
        // wait going.
        waitFor("results " + Arrays.toString(expected), () -> ids(grid).equals(Arrays.asList(expected)));
    }

    @Test
    public void searchOpensOnSpaceAndSearchesASubmittedQuery() throws Exception {
        RecyclerView grid = openSearch();
        // Before any query, the tab is expected to show ids 24 and 1.
        waitForIds(grid, 24L, 1L);

        ((SearchView) activity.findViewById(R.id.search_q)).setQuery("cars", true);
        // Submitting "cars" replaces those results with ids 29 and 4.
        waitForIds(grid, 29L, 4L);
    }

    @Test
    public void aQuerySubmittedWhileTheNextPageLoadsIsSearched() throws Exception {
        RecyclerView grid = openSearch();
        ((SearchView) activity.findViewById(R.id.search_q)).setQuery("a, c, s, n", true);
        // This query returns a full first page of 12 items.
        waitFor("the first page", () -> grid.getAdapter().getItemCount() == 12);
        // Scrolling asks for the next page, and the query comes before its answer.
        grid.scrollBy(0, 10000);
        ((SearchView) activity.findViewById(R.id.search_q)).setQuery("cars", true);
        // Only the "cars" results may remain, so a page answer that arrives for the older query
        // must not be added to them.
        waitForIds(grid, 29L, 4L);
    }

    @Test
    public void aQueryIsEncodedWithItsSpacesCyrillicAndAmpersand() throws Exception {
        RecyclerView grid = openSearch();
        waitForIds(grid, 24L, 1L);
        ((SearchView) activity.findViewById(R.id.search_q)).setQuery("cars & trucks, космос", true);
        // The query with an ampersand, spaces and Cyrillic letters is expected to give ids 24 and
        // 1, and the next query to give only id 4. Those results only come back if the text
        // reaches the server intact and is not split at the ampersand.
        waitForIds(grid, 24L, 1L);
        ((SearchView) activity.findViewById(R.id.search_q)).setQuery("auto, cars & trucks", true);
        waitForIds(grid, 4L);
    }

    @Test
    public void aTagSearchesItsKeywords() throws Exception {
        RecyclerView grid = openSearch();
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tag_group)).getChildAt(0);
        // The first row of the tag group holds 24 tags, and the test taps the one at index 19.
        assertEquals(24, row.getChildCount());
        row.getChildAt(19).performClick();
        // Tapping a tag searches with that tag's keywords, giving ids 30, 25 and 19.
        waitForIds(grid, 30L, 25L, 19L);
    }

    @Test
    public void theTagRowIsHiddenByItsSetting() throws Exception {
        // commit stores the value before openSearch starts the activity that reads it.
        AppController.getInstance().getSharedPreferences().edit().putBoolean("is_tags", false).commit();
        openSearch();
        assertEquals(View.GONE, activity.findViewById(R.id.tag_group).getVisibility());
    }

    @Test
    public void thePageAtTheNextOffsetShowsNoWallpaperTwice() throws Exception {
        RecyclerView grid = openSearch();
        ((SearchView) activity.findViewById(R.id.search_q)).setQuery("a, c, s, n", true);
        // The first page for this query holds 12 items.
        waitFor("the first page", () -> grid.getAdapter().getItemCount() == 12);
        // A new wallpaper that matches moves every result one place down, so the next page
        // starts with the last one already shown.
        publish("sunset");
        TestSupport.scrollToEnd(grid);
        waitFor("the next page", () -> grid.getAdapter().getItemCount() > 12);
        List<Long> shown = ids(grid);
        // The next page brings the total to 17, and all 17 ids are distinct, so the result that
        // moved down is not shown a second time.
        assertEquals(17, shown.size());
        assertEquals(17, new HashSet<>(shown).size());
    }

    /** Uploads a picture to the stand-in and publishes it with the given description. */
    private static void publish(String description) throws Exception {
        // The boundary must match the "--b" lines in the body, or the server cannot split the form
        // fields.
        String boundary = "b";
        String body = "--b\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\ntester\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"1.png\"\r\n\r\npng\r\n--b--\r\n";
        // The upload answer is reduced to its file_link value by a regex that matches the whole
        // response. If the response has no such field, replaceAll leaves it unchanged.
        String file = post("op=14&api=upload", "multipart/form-data; boundary=" + boundary, body)
                .replaceAll(".*\"file_link\": \"([^\"]+)\".*", "$1");
        // The second request publishes the uploaded file with the given description. Only the
        // screen link is URL-encoded, so the description must be plain text such as "sunset".
        post("op=15&api=upload", "application/x-www-form-urlencoded", "send_id=tester&send_title=t&send_desc="
                + description + "&send_screen=" + URLEncoder.encode(
                "https://msg.app-host.example/api/tester/" + file, StandardCharsets.UTF_8));
    }

    private static String post(String query, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://app-host.example/apps/dvclient.php?" + query).openConnection();
        // Turning on output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is read as UTF-8. getInputStream throws an IOException if the server
        // answers with an error status, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
