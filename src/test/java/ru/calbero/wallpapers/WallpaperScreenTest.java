/*
 * Robolectric tests of the single-wallpaper screen, ClickedActivity. setUp starts MainActivity
 * against StubServer, waits for the feed grid and clicks the first cell's picture, keeping the
 * intent that click starts. open builds ClickedActivity from that intent, and openLoaded also
 * waits until the direct-set button shows, which marks the picture as loaded. The tests cover
 * refresh and recreation, sharing, the page link, downloads chosen by the dvget and idm
 * preferences, both ways of setting a wallpaper, a recreation during the direct set, and
 * preferences that hide controls.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbero.wallpapers.TestSupport.latestToast;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.Manifest;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import ru.calbero.wallpapers.activity.ClickedActivity;
import ru.calbero.wallpapers.util.AppController;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreenTest {

    /**
     * Intent started by the first grid cell; shareSendsTheShownPictureAndFailsBeforeItShows
     * overwrites its picture extras.
     */
    private Intent cellIntent;
    private ActivityController<ClickedActivity> controller;
    private ClickedActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
        MainActivity main = TestSupport.startMain();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        waitFor("the first page", () -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.WallpaperImage).performClick();
        cellIntent = shadowOf(main).getNextStartedActivity();
    }

    private void open() {
        controller = Robolectric.buildActivity(ClickedActivity.class, cellIntent).setup();
        activity = controller.get();
    }

    private void openLoaded() throws InterruptedException {
        open();
        // set_wallpaper_direct turning visible is the sign that the picture is shown.
        waitFor("the picture", () -> activity.findViewById(R.id.set_wallpaper_direct).getVisibility() == View.VISIBLE);
    }

    private static void setting(String key, boolean value) {
        // commit stores the value synchronously, before the activity built next reads it.
        AppController.getInstance().getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    @Test
    public void showsThePictureWithDateAndViewsAndKeepsItOnRecreationAndRefresh() throws Exception {
        openLoaded();
        assertNotNull(((ImageView) activity.findViewById(R.id.setwallimgview)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        String date = ((TextView) activity.findViewById(R.id.tv_date)).getText().toString();
        // The date text is a leading space followed by yyyy-MM-dd HH:mm:ss digits.
        assertTrue(date.matches(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1210", ((TextView) activity.findViewById(R.id.tv_like)).getText().toString());

        // Pulling the layout calls its refresh listener, and the test then waits for the picture
        // to be set again.
        TestSupport.pull(activity.findViewById(R.id.swipe_layout));
        waitFor("the reloaded picture", () -> ((ImageView) activity.findViewById(R.id.setwallimgview)).getDrawable() != null);

        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The recreated screen gets an empty intent, so the same date can only come from the saved
        // state Bundle.
        ClickedActivity recreated = Robolectric.buildActivity(ClickedActivity.class, new Intent())
                .setup(state).get();
        assertEquals(date, ((TextView) recreated.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void shareSendsTheShownPictureAndFailsBeforeItShows() throws Exception {
        // A picture that the grid has not loaded yet is not in memory, so it does not show at once.
        cellIntent.putExtra("WALLPAPER", "https://wallpapers.example/pics/1.png")
                .putExtra("WALLPAPER_PREVIEW", "https://wallpapers.example/pics/1.png");
        // Only create runs, so the picture is not loaded yet and pressing share gives the
        // share_failed toast.
        controller = Robolectric.buildActivity(ClickedActivity.class, cellIntent).create();
        activity = controller.get();
        activity.findViewById(R.id.icon_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.share_failed), latestToast());
        // Runs the rest of the lifecycle that setup would have run, so that the picture loads.
        controller.start().postCreate(null).resume().visible();

        waitFor("the picture", () -> activity.findViewById(R.id.set_wallpaper_direct).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.icon_forward).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri from the app's FileProvider authority, not a file
        // path.
        assertEquals("ru.calbero.wallpapers.provider", stream.getAuthority());
    }

    @Test
    public void pageIconOpensTheWallpapersPage() {
        open();
        activity.findViewById(R.id.icon_news).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://wallpapers.example/wallpaper/30", view.getDataString());
    }

    @Test
    public void downloadUsesTheSystemManagerByDefault() throws Exception {
        openLoaded();
        activity.findViewById(R.id.icon_download).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // With neither dvget nor idm set, the download goes to the system DownloadManager as one
        // request and only a toast is shown.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(R.string.image_downloading), latestToast());
    }

    /**
     * Opens a loaded screen, presses download and returns the intent this starts, or null if none
     * was started.
     */
    private Intent download() throws InterruptedException {
        openLoaded();
        activity.findViewById(R.id.icon_download).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers the package with Robolectric's package manager, so the app sees the download app
     * as installed and enabled.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void downloadChoosesDvgetOrIdmWhenSetAndInstalled() throws Exception {
        setting("dvget", true);
        install("com.dv.get");
        Intent dvget = download();
        // With dvget on and com.dv.get installed, the link goes to that app's AEditor component as
        // EXTRA_TEXT.
        assertEquals("com.dv.get.AEditor", dvget.getComponent().getClassName());
        assertEquals("https://wallpapers.example/pics/30.png", dvget.getStringExtra(Intent.EXTRA_TEXT));

        setting("dvget", false);
        setting("idm", true);
        install("idm.internet.download.manager.plus");
        Intent idm = download();
        // With dvget off and idm on, the link goes to the idm package as the intent's data.
        assertEquals("idm.internet.download.manager.plus", idm.getComponent().getPackageName());
        assertEquals("https://wallpapers.example/pics/30.png", idm.getDataString());
    }

    @Test
    public void downloadWithAMissingAppShowsItsToastAndStorePage() throws Exception {
        setting("dvget", true);
        // When the chosen app is not installed, a store page opens together with its not-found
        // toast; for dvget that page is for com.dv.adm.
        assertEquals("https://play.google.com/store/apps/details?id=com.dv.adm", download().getDataString());
        assertEquals(activity.getString(R.string.dvget_not_found), latestToast());

        setting("dvget", false);
        setting("idm", true);
        assertEquals("https://play.google.com/store/apps/details?id=idm.internet.download.manager",
                download().getDataString());
        assertEquals(activity.getString(R.string.idm_not_found), latestToast());
    }

    @Test
    public void setAsksForThePermissionThenSendsTheChooser() throws Exception {
        openLoaded();
        // Without the permission, the first press only requests READ_MEDIA_IMAGES.
        activity.findViewById(R.id.set_wallpaper).performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric also records the permission request as a started activity; reading it here
        // lets the next getNextStartedActivity return the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.findViewById(R.id.set_wallpaper).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_ATTACH_DATA intent whose data is a content Uri from the
        // app's FileProvider.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("ru.calbero.wallpapers.provider", attach.getData().getAuthority());
    }

    private void setDirectly(int item) throws InterruptedException {
        openLoaded();
        activity.findViewById(R.id.set_wallpaper_direct).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index picks the target from the dialog's list: 1 writes only the lock screen, 0
        // writes the system wallpaper, as the test below shows.
        dialog.getListView().performItemClick(null, item, item);
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void setDirectlyWritesTheChosenScreens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        WallpaperManager manager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        setDirectly(1);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK));
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        setDirectly(0);
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void turningTheScreenDuringTheDirectSetDoesNotCrash() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Crashes may be reported from executor threads, so the list must be safe for concurrent
        // adds.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records uncaught exceptions from any thread instead of losing them; the earlier handler
        // is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            openLoaded();
            // The job waits behind other database work until the screen has turned.
            CountDownLatch busy = new CountDownLatch(1);
            // This task blocks the app executor until countDown, so the set job queued after it by
            // the item click can run only after recreate.
            AppController.getInstance().getExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
            activity.findViewById(R.id.set_wallpaper_direct).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // Destroys and rebuilds the activity whose dialog started the job.
            controller.recreate();
            busy.countDown();
            // Waits for the job, and a moment more for a crash of its thread to be reported.
            AppController.getInstance().getExecutor().submit(() -> null).get();
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Comparing with an empty list makes a failure print any recorded crash.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void settingsHideTheActionsAndTheDate() {
        // All five preferences are turned off before the screen opens, and the test expects the
        // action row and the date to be hidden.
        for (String key : new String[]{"is_like", "is_share", "is_comments", "is_download", "is_info"}) {
            setting(key, false);
        }
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_butts).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_date).getVisibility());
    }
}
