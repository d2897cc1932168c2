/*
 * Robolectric tests of the picture upload screen, AddActivity, reached through the save button of
 * MainActivity's about tab. openFromAboutTab captures the intent that button starts and builds a
 * fresh AddActivity from it. pickAndUpload answers the photo picker with a local PNG and waits for
 * the upload. It then learns the user's folder from the view-my-files link and the uploaded name
 * from StubServer's op=18 page, and returns the file's address. The tests check send, delete,
 * close, double back, an error answer, a stopped server and a refused permission, often by polling
 * that address on the server.
 */
package ru.calbero.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.calbero.wallpapers.TestSupport.latestToast;
import static ru.calbero.wallpapers.TestSupport.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.calbero.wallpapers.activity.AddActivity;
import ru.calbero.wallpapers.util.ProgressHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Set by openFromAboutTab; destroy ends the screen it holds before another is built and again
     * after each test.
     */
    private ActivityController<AddActivity> controller;
    private AddActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.online();
    }

    /** Opens the upload screen from the about tab's button, as the app does. */
    private void openFromAboutTab(boolean granted) throws Exception {
        // Only when granted is READ_MEDIA_IMAGES given to the app beforehand; otherwise
        // AddActivity asks for it, and aRefusedPermissionShowsTheNoPermissionToast answers that
        // request.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity main = TestSupport.startMain();
        main.findViewById(R.id.nav_about).performClick();
        // The about tab's views exist only after the navigation has switched fragments, so the
        // test waits until the save button can be found.
        waitFor("the about tab", () -> main.findViewById(R.id.save) != null);
        main.findViewById(R.id.save).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), intent.getComponent().getClassName());
        // Ends any AddActivity from an earlier open, as in
        // closeAndBackTwiceDeleteTheUploadedPicture, which opens the screen twice.
        destroy();
        controller = Robolectric.buildActivity(AddActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Ends the screen as the system would after it finishes, which closes its wait dialog. */
    @After
    public void destroy() {
        // controller is null when no screen was built, so the After hook must not touch it then.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Picks a picture through the system photo picker, waits until the stand-in shows it back and
     * returns the address where the stand-in keeps it.
     */
    private String pickAndUpload() throws Exception {
        activity.findViewById(R.id.img_btn).performClick();
        // The picker launch is only recorded; its result is fed back by hand, with the file Uri of
        // pics/5.png under the stub.data folder as data.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Uri picture = Uri.fromFile(new File(System.getProperty("stub.data"), "pics/5.png"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // img_delete turning visible is the sign that the upload finished and the picture is
        // shown.
        waitFor("the uploaded picture", () -> activity.findViewById(R.id.img_delete).getVisibility() == View.VISIBLE);
        String user = user();
        String files = get("https://app-host.example/apps/dvclient.php?op=18&u=" + user);
        // The leading greedy .* keeps the last screen_<digits>.png that sits between > and <, so
        // "<a>screen_12.png</a>" gives "screen_12.png"; with no match replaceAll returns the whole
        // page, which fails the next check with the page as its message.
        String file = files.replaceAll("(?s).*>(screen_[0-9]+\\.png)<.*", "$1");
        assertTrue(files, file.startsWith("screen_"));
        return "https://msg.app-host.example/api/" + user + "/" + file;
    }

    /** The user's folder, from the op=18 page that "view my files" opens. */
    private String user() {
        activity.findViewById(R.id.view).performClick();
        // The test only reads the started intent's data, checking its path and op before taking
        // the u parameter.
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/apps/dvclient.php", page.getPath());
        assertEquals("18", page.getQueryParameter("op"));
        return page.getQueryParameter("u");
    }

    private static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Non-200 answers come back as text such as "HTTP 404" rather than throwing, so
            // callers can poll with startsWith; any exception becomes an AssertionError.
            if (connection.getResponseCode() != 200) return "HTTP " + connection.getResponseCode();
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadThenSendPublishesThePictureAndCloses() throws Exception {
        openFromAboutTab(true);
        String fileUrl = pickAndUpload();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.desc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save).getVisibility());
        // A body that does not start with HTTP means the server answered 200 for the uploaded
        // file.
        assertTrue(!get(fileUrl).startsWith("HTTP"));

        ((EditText) activity.findViewById(R.id.desc)).setText("sunset");
        activity.findViewById(R.id.save).performClick();
        confirm();
        waitFor("the screen to close", activity::isFinishing);
        String feed = get("https://wallpapers-api.example/api_walls_new.php?op=1&lastId=0");
        // The feed's first entry must be the sent picture: lid 31 and an image that starts with
        // the uploaded file's address.
        assertTrue(feed, feed.startsWith("[{\"lid\": 31, \"image\": \"" + fileUrl));
    }

    @Test
    public void deleteRemovesThePictureAndGoesBackToPicking() throws Exception {
        openFromAboutTab(true);
        String fileUrl = pickAndUpload();
        activity.findViewById(R.id.img_delete).performClick();
        // Both the success toast and the server's 404 for the file must hold before the state
        // check.
        waitFor("the delete", () -> activity.getString(R.string.success_image).equals(latestToast())
                && get(fileUrl).startsWith("HTTP 404"));
        // After a delete the screen returns to picking: screen_text shows again and save is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.save).getVisibility());
    }

    @Test
    public void closeAndBackTwiceDeleteTheUploadedPicture() throws Exception {
        openFromAboutTab(true);
        String firstUrl = pickAndUpload();
        activity.findViewById(R.id.dismiss).performClick();
        confirm();
        // Confirming the close finishes the screen at once, while the server delete runs
        // afterwards and is polled.
        assertTrue(activity.isFinishing());
        waitFor("the close's delete", () -> get(firstUrl).startsWith("HTTP 404"));

        openFromAboutTab(true);
        String secondUrl = pickAndUpload();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The first back press only shows the press_twice toast; the second finishes the screen.
        assertEquals(activity.getString(R.string.press_twice), latestToast());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        waitFor("the back's delete", () -> get(secondUrl).startsWith("HTTP 404"));
    }

    @Test
    public void anErrorAnswerShowsItsText() throws Exception {
        openFromAboutTab(true);
        String fileUrl = pickAndUpload();
        // The picture is gone from the server before it is sent.
        activity.findViewById(R.id.img_delete).performClick();
        waitFor("the delete", () -> get(fileUrl).startsWith("HTTP 404"));
        // The delete hid save, so it is made visible by hand to send a file that the server no
        // longer has; the expected toast is the text of the server's error answer.
        activity.findViewById(R.id.save).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.save).performClick();
        confirm();
        waitFor("the error toast", () -> "Файл не найден".equals(latestToast()));
        // An error answer leaves the screen open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aFailedSendClosesTheWaitDialogWithAToast() throws Exception {
        openFromAboutTab(true);
        pickAndUpload();
        // Stopping the server after the upload makes the send fail to connect.
        StubServer.stop();
        activity.findViewById(R.id.save).performClick();
        confirm();
        waitFor("the error toast", () -> activity.getString(R.string.error_loading_data).equals(latestToast()));
        // The failure must also close the wait dialog, not only show the toast.
        assertFalse(ProgressHelper.isDialogVisible());
    }

    @Test
    public void aRefusedPermissionShowsTheNoPermissionToast() throws Exception {
        openFromAboutTab(false);
        // Without the grant, AddActivity's permission request is recorded and still awaits an
        // answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        // The denial is delivered by calling the activity's callback directly with
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_perm), latestToast());
    }
}
