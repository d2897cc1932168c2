/*
 * Robolectric tests of ImageAdapter's feed cells. They bind single cells directly to check the
 * relative time text and the favourite heart, and they start the main screen to check where a tap
 * on a picture leads. bind builds its own parent RecyclerView for each call, so each check
 * inflates and binds a fresh holder outside any layout pass. heart is package-private so that
 * FavouritesTest can read a cell's heart the same way.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ru.calbero.wallpapers.activity.ClickedActivity;
import ru.calbero.wallpapers.adapters.ImageAdapter;
import ru.calbero.wallpapers.db.FavoriteEntity;
import ru.calbero.wallpapers.model.Feed;
import ru.calbero.wallpapers.util.AppController;

@RunWith(RobolectricTestRunner.class)
public class FeedCellTest {

    /**
     * Only id, time and picture link are set, which is all the cells read in these tests.
     */
    private static Feed feed(int id, String time) {
        Feed feed = new Feed();
        feed.setId(id);
        feed.setTime(time);
        feed.setImageUrl("https://wallpapers.example/pics/" + id + ".png");
        return feed;
    }

    private static String ago(java.time.Duration duration) {
        // The timestamp is built in the Moscow zone and in the same text form as the feed times,
        // so the adapter's relative time is computed from an exact known gap. For example, 20
        // seconds ago becomes a timestamp 20 seconds before now.
        return ZonedDateTime.now(ZoneId.of("Europe/Moscow")).minus(duration)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static ImageAdapter.ViewHolder bind(ImageAdapter adapter, int position) {
        // The themed wrapper lets the item layout inflate with AppTheme's attributes. The grid
        // layout manager with two columns matches the grid the cells normally sit in.
        RecyclerView parent = new RecyclerView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        parent.setLayoutManager(new GridLayoutManager(parent.getContext(), 2));
        // The view type is passed as 0, and the holder is bound straight away without a layout
        // pass, so its views hold the bound values at once.
        ImageAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(ImageAdapter adapter, int position) {
        // A new holder is bound for each call, so the texts of different positions never share
        // views.
        return ((TextView) bind(adapter, position).itemView.findViewById(R.id.infotext)).getText().toString();
    }

    @Test
    public void relativeTimeUsesTheRussianWordForms() {
        List<Feed> feeds = new ArrayList<>();
        feeds.add(feed(1, ago(java.time.Duration.ofSeconds(20))));
        feeds.add(feed(2, ago(java.time.Duration.ofMinutes(1))));
        feeds.add(feed(3, ago(java.time.Duration.ofMinutes(12))));
        feeds.add(feed(4, ago(java.time.Duration.ofHours(3))));
        feeds.add(feed(5, ago(java.time.Duration.ofHours(21))));
        feeds.add(feed(6, ago(java.time.Duration.ofDays(5))));
        feeds.add(feed(7, ago(java.time.Duration.ofDays(62))));
        // 800 days is expected to read as 2 years and 62 days as 2 months, because the text is
        // expected to give whole units.
        feeds.add(feed(8, ago(java.time.Duration.ofDays(800))));
        // A time that is not a timestamp is expected to be shown unchanged.
        feeds.add(feed(9, "вчера"));
        ImageAdapter adapter = new ImageAdapter(feeds, RuntimeEnvironment.getApplication());
        // The Russian forms follow the number: 1 takes "минуту", 12 takes "минут", 3 takes "часа",
        // and 21 takes the singular "час" because it ends in 1 without being 11.
        String[] expected = {"только что", "1 минуту назад", "12 минут назад", "3 часа назад", "21 час назад",
                "5 дней назад", "2 месяца назад", "2 года назад", "вчера"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], text(adapter, i));
    }

    @Test
    public void heartShowsWhetherTheWallpaperIsAFavourite() throws Exception {
        TestSupport.onDb(() -> {
            // Wallpaper 2 is stored as a favourite before the adapter is created, so only position
            // 1 should get the filled heart.
            AppController.getInstance().getDatabase().favoriteDao().insert(new FavoriteEntity(2, "u", "d", "p", "pg"));
            return null;
        });
        List<Feed> feeds = new ArrayList<>();
        feeds.add(feed(1, "2025-01-01 00:00:00"));
        feeds.add(feed(2, "2025-01-01 00:00:00"));
        ImageAdapter adapter = new ImageAdapter(feeds, RuntimeEnvironment.getApplication());
        // The test polls instead of asserting at once, binding position 1 again on each check
        // until its heart shows as filled.
        waitFor("the favourite ids", () -> heart(bind(adapter, 1)) == R.drawable.ic_favorite_filled);
        assertEquals(R.drawable.ic_favorite_border, heart(bind(adapter, 0)));
    }

    static int heart(RecyclerView.ViewHolder holder) {
        ImageView icon = holder.itemView.findViewById(R.id.favorite_icon);
        // Robolectric's shadow gives the resource id the drawable was created from, so callers can
        // compare it with the filled or border icon.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapOnThePictureOpensTheWallpaperScreen() throws Exception {
        TestSupport.online();
        MainActivity activity = TestSupport.startMain();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.WallpaperImage).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(ClickedActivity.class.getName(), intent.getComponent().getClassName());
        // The first cell of the home feed is expected to be wallpaper 30, and its picture and page
        // links are passed on as extras.
        assertEquals("30", intent.getStringExtra("WALLPAPER_INFO"));
        assertEquals("https://wallpapers.example/pics/30.png", intent.getStringExtra("WALLPAPER"));
        assertEquals("https://wallpapers.example/wallpaper/30", intent.getStringExtra("WALLPAPER_PAGE"));
    }
}
