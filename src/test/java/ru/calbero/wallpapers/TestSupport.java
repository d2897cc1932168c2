package ru.calbero.wallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stand-in server, gives the device a Wi-Fi network and waits for the app's work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void online() throws Exception {
        StubServer.start();
        // FileProvider keeps the folders of the first test's app in a static cache; each test
        // has folders of its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The field is private to FileProvider. If it is renamed, getDeclaredField throws
        // NoSuchFieldException and every setUp that calls this fails.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Capabilities with only the Wi-Fi transport make the active network look like Wi-Fi.
        // offline() sets capabilities with no transport at all.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    public static MainActivity startMain() {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The fragment that the navigation host of MainActivity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shownFragment(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (T) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The ids of the wallpapers that a feed grid holds, in order. */
    public static List<Long> ids(RecyclerView grid) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) ids.add(grid.getAdapter().getItemId(i));
        return ids;
    }

    /** Scrolls a grid to its last row, as a user's fling would. */
    public static void scrollToEnd(RecyclerView grid) {
        // An empty grid gives position -1 here. scrollBy then goes past the last row, and idle
        // runs the layout and scroll callbacks that it posts.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        grid.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a SwipeRefreshLayout down, which calls its refresh listener. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) shows the spinner but does not call the listener. The listener is
        // therefore read from the private mListener field and called by hand.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Runs database work off the main thread, as Room requires, and returns its result. */
    public static <T> T onDb(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, its clock too, until the condition holds, for at most 15 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The 15 seconds are wall time. Each round moves the looper clock 20 ms and sleeps 20 ms
        // for background threads, so the wait is some 375 rounds. The check after the loop names
        // what timed out.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
