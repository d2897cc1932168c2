/*
 * Shows one wallpaper full screen from strings passed in the launching intent, or restored from
 * saved state, and lets the user set it as wallpaper, share it, open its page, download it and
 * mark it as a favorite. onCreate reads feature switches from the shared AppController and hides
 * the actions that are turned off. It then starts the favorite lookup and the Glide image load;
 * the download icon is wired only once the image has loaded. Database work and the direct
 * wallpaper install run on the controller's executor and post their results back with
 * runOnUiThread. The isWallpaperSetInProgress flag blocks a second wallpaper job until the chooser
 * returns, the dialog closes or the install ends, and both the chooser result and the direct
 * install finish the activity.
 */
package ru.calbero.wallpapers.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.databinding.ActivityClickedBinding;
import ru.calbero.wallpapers.db.AppDatabase;
import ru.calbero.wallpapers.db.FavoriteEntity;
import ru.calbero.wallpapers.util.AppController;
import ru.calbero.wallpapers.util.ImageProcessing;

/**
 * Wallpaper preview screen whose whole data model is the six URL strings, which are saved and
 * restored so a recreated activity shows the same item.
 */
public class ClickedActivity extends AppCompatActivity {

    /**
     * Tag used by every log call in this class.
     */
    private static final String TAG = "SmartFons";
    /**
     * Bundle keys shared by onSaveInstanceState and the restore branch of onCreate, so both sides
     * must use the same constant for each field.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_URL_ID = "url_id";
    private static final String KEY_URL_DATE = "url_date";
    private static final String KEY_URL_VIEWS = "url_views";
    private static final String KEY_URL_PREVIEW = "url_preview";
    private static final String KEY_URL_PAGE = "url_page";

    private ImageView iconDownload;
    private PhotoView imageView;
    private AlertDialog alertDialog;
    private ActivityResultLauncher<Intent> wallpaperLauncher;
    private ActivityClickedBinding binding;
    private AppController controller;
    private AppDatabase db;
    private ExecutorService executor;
    /**
     * Main-thread handler used to delay finish() after a direct install; onDestroy removes its
     * callbacks so a pending finish cannot run after the activity is destroyed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView heartImageView;
    private MaterialCardView circleBackground;
    private ImageView iconLike;
    /**
     * True while a wallpaper job is running or waiting on the chooser; the two wallpaper buttons
     * ignore taps while it is set.
     */
    private boolean isWallpaperSetInProgress = false;
    /**
     * URL is the full image, URL_PREVIEW its thumbnail, URL_PAGE the page opened by the news icon,
     * and URL_ID must parse as an int for the favorite lookups.
     */
    private String URL, URL_ID, URL_DATE, URL_VIEWS, URL_PREVIEW, URL_PAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView((binding = ActivityClickedBinding.inflate(getLayoutInflater())).getRoot());

        controller = AppController.getInstance();
        db = controller.getDatabase();
        executor = controller.getExecutor();
        // Feature switches are read once, so a change in the controller shows only when the screen
        // is created again.
        boolean isFav = controller.isFav();
        boolean isShare = controller.isShare();
        boolean isComments = controller.isComments();
        boolean isDownload = controller.isDownload();
        boolean isInfo = controller.isInfo();

        // Saved state wins over the intent, so extras are read only on the first creation; a
        // missing extra leaves its field null.
        if (savedInstanceState != null) {
            URL = savedInstanceState.getString(KEY_URL);
            URL_ID = savedInstanceState.getString(KEY_URL_ID);
            URL_DATE = savedInstanceState.getString(KEY_URL_DATE);
            URL_VIEWS = savedInstanceState.getString(KEY_URL_VIEWS);
            URL_PREVIEW = savedInstanceState.getString(KEY_URL_PREVIEW);
            URL_PAGE = savedInstanceState.getString(KEY_URL_PAGE);
        } else {
            URL = getIntent().getStringExtra("WALLPAPER");
            URL_ID = getIntent().getStringExtra("WALLPAPER_INFO");
            URL_DATE = getIntent().getStringExtra("WALLPAPER_DATE");
            URL_VIEWS = getIntent().getStringExtra("WALLPAPER_VIEWS");
            URL_PREVIEW = getIntent().getStringExtra("WALLPAPER_PREVIEW");
            URL_PAGE = getIntent().getStringExtra("WALLPAPER_PAGE");
        }

        setSupportActionBar(binding.toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is expected to be
        // non-null here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.preview));

        // Registered in onCreate because result launchers must be registered before the activity
        // starts; the callback ignores the result code, clears the flag and closes the screen
        // whether or not a wallpaper was set.
        wallpaperLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    isWallpaperSetInProgress = false;
                    finish();
                }
        );

        imageView = binding.setwallimgview;
        TextView tvDate = binding.tvDate;
        tvDate.setText(" " + URL_DATE);
        heartImageView = binding.heart;
        circleBackground = binding.circleBackground;
        TextView tvLike = binding.tvLike;
        iconLike = binding.iconLike;
        ImageView iconForward = binding.iconForward;
        ImageView iconNews = binding.iconNews;
        iconDownload = binding.iconDownload;
        LinearLayout layoutDownload = binding.layoutDownload;
        LinearLayout layoutNews = binding.layoutNews;
        LinearLayout layoutForward = binding.layoutForward;
        LinearLayout layoutLike = binding.layoutLike;
        MaterialCardView layoutButts = binding.layoutButts;

        layoutButts.setAlpha(0.6f);
        tvLike.setText(URL_VIEWS);
        if (!isFav) layoutLike.setVisibility(View.GONE);
        if (!isShare) layoutForward.setVisibility(View.GONE);
        if (!isComments) layoutNews.setVisibility(View.GONE);
        if (!isDownload) layoutDownload.setVisibility(View.GONE);
        if (!isInfo) tvDate.setVisibility(View.GONE);
        // The button bar is hidden only when all four actions are off; the info switch affects
        // just the date text, which lives outside the bar.
        if (!isFav && !isShare && !isComments && !isDownload) layoutButts.setVisibility(View.GONE);

        Log.w(TAG, "FAV: " + isFav);

        // Both calls return at once: the favorite check runs on the executor and the image load
        // runs through Glide.
        checkFavoriteStatus();
        showImage();

        TextView setWallpaper = binding.setWallpaper;
        MaterialButton setWallpaperDirect = binding.setWallpaperDirect;

        setWallpaper.setOnClickListener(v -> {
            if (!isWallpaperSetInProgress) {
                setWallpaperJob();
            }
        });

        setWallpaperDirect.setOnClickListener(v -> {
            if (!isWallpaperSetInProgress) {
                setWallpaperDirectJob();
            }
        });

        iconNews.setOnClickListener(v -> openUrl(URL_PAGE));

        iconForward.setOnClickListener(v -> {
            // The share uses a local uri that ImageProcessing builds from the image view; a null
            // uri shows a toast instead of starting the share.
            Uri bmpUri = ImageProcessing.getLocalBitmapUri(imageView, this);
            if (bmpUri != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        });

        iconLike.setOnClickListener(v -> {
            toggleFavorite();
        });

        SwipeRefreshLayout swipeLayout = binding.swipeLayout;
        // Clearing the view cancels the current Glide request before a new load; the spinner is
        // stopped right away rather than when the new load ends.
        swipeLayout.setOnRefreshListener(() -> {
            Glide.with(this).clear(imageView);
            showImage();
            swipeLayout.setRefreshing(false);
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, URL);
        outState.putString(KEY_URL_ID, URL_ID);
        outState.putString(KEY_URL_DATE, URL_DATE);
        outState.putString(KEY_URL_VIEWS, URL_VIEWS);
        outState.putString(KEY_URL_PREVIEW, URL_PREVIEW);
        outState.putString(KEY_URL_PAGE, URL_PAGE);
    }

    /**
     * Does nothing when the shared executor has been shut down, leaving the icon at its layout
     * default.
     */
    private void checkFavoriteStatus() {
        if (!executor.isShutdown()) {
            executor.execute(() -> {
                try {
                    // parseInt throws for a null or non-numeric id; the catch below logs it and
                    // the icon keeps its default.
                    int urlId = Integer.parseInt(URL_ID);
                    boolean isFavorite = db.favoriteDao().isFavorite(urlId);
                    // No UI update is posted once the activity is finishing.
                    if (!isFinishing()) {
                        runOnUiThread(() -> {
                            iconLike.setImageResource(isFavorite ? R.drawable.baseline_favorite_24 : R.drawable.baseline_favorite_border_24);
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка проверки избранного: " + e.getMessage(), e);
                }
            });
        }
    }

    /**
     * Reads the current state from the database rather than from the icon, so the icon is only a
     * display and repeated taps alternate between insert and delete.
     */
    private void toggleFavorite() {
        if (!executor.isShutdown()) {
            executor.execute(() -> {
                try {
                    int urlId = Integer.parseInt(URL_ID);
                    boolean isFavorite = db.favoriteDao().isFavorite(urlId);
                    if (isFavorite) {
                        db.favoriteDao().deleteById(urlId);
                        if (!isFinishing()) {
                            runOnUiThread(() -> {
                                iconLike.setImageResource(R.drawable.baseline_favorite_border_24);
                                Toast.makeText(this, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                                // The heart animation plays on both adding and removing.
                                heart();
                            });
                        }
                    } else {
                        // URL is passed for two of the entity's fields, and no preview URL is
                        // stored.
                        FavoriteEntity favorite = new FavoriteEntity(urlId, URL, URL_DATE, URL, URL_PAGE);
                        db.favoriteDao().insert(favorite);
                        if (!isFinishing()) {
                            runOnUiThread(() -> {
                                iconLike.setImageResource(R.drawable.baseline_favorite_24);
                                Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                                heart();
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка изменения избранного: " + e.getMessage(), e);
                    if (!isFinishing()) {
                        runOnUiThread(() -> Toast.makeText(this, R.string.favorite_error, Toast.LENGTH_SHORT).show());
                    }
                }
            });
        }
    }

    private void showImage() {

        // The preview URL is loaded as a thumbnail and shown until the full image arrives.
        // Decoding is requested at 800 by 1200 in RGB_565, which uses 2 bytes per pixel instead of
        // 4, so a full 800 by 1200 frame takes 1,920,000 bytes rather than 3,840,000. The request
        // times out after 7000 ms.
        Glide.with(this)
                .load(URL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(800, 1200)
                .format(DecodeFormat.PREFER_RGB_565)
                .thumbnail(Glide.with(this).load(URL_PREVIEW))
                .error(R.drawable.outline_image_24)
                .timeout(7000)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (!isFinishing()) {
                            binding.progressbar.setVisibility(View.GONE);
                            Toast.makeText(ClickedActivity.this, R.string.image_load_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Returning false lets Glide still put the error drawable into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (!isFinishing()) {
                            binding.progressbar.setVisibility(View.GONE);
                            // Download and direct set are enabled only after a successful load, so
                            // both act on a loaded image.
                            iconDownload.setOnClickListener(v -> newImageDownload(URL_ID, URL));
                            binding.setWallpaperDirect.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                })
                .into(imageView);
    }

    /**
     * On Android 13 and later without READ_MEDIA_IMAGES, the method asks for it and returns
     * without retrying, so the job starts on a later tap.
     */
    private void setWallpaperJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 100);
            return;
        }

        Uri bmpUri = ImageProcessing.getLocalBitmapUri(imageView, this);
        if (bmpUri != null) {
            // ACTION_ATTACH_DATA in a chooser lets the user pick an app that applies the image;
            // the read grant lets that app open the local uri.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(bmpUri, "image/*");

            try {
                // The flag is set before launching, and the launcher callback clears it and
                // finishes.
                isWallpaperSetInProgress = true;
                wallpaperLauncher.launch(Intent.createChooser(intent, getString(R.string.set)));
            } catch (Exception e) {
                Log.e(TAG, "Ошибка установки обоев: " + e.getMessage(), e);
                Toast.makeText(this, R.string.wallpaper_dialog_error, Toast.LENGTH_SHORT).show();
                isWallpaperSetInProgress = false;
                finish();
            }
        } else {
            Toast.makeText(this, R.string.wallpaper_load_failed, Toast.LENGTH_SHORT).show();
            isWallpaperSetInProgress = false;
            finish();
        }
    }

    private void setWallpaperDirectJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            // Request code 101 keeps this request apart from the chooser path's 100.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 101);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialogTheme);
        builder.setTitle(R.string.where);

        String[] options = {
                getString(R.string.home_set),
                getString(R.string.blok),
                getString(R.string.both)
        };

        builder.setItems(options, (dialog, which) -> {
            // The list index picks the target: 0 gives FLAG_SYSTEM (1), 1 gives FLAG_LOCK (2), and
            // 2 gives both ORed together (3).
            int screenType = which == 0 ? WallpaperManager.FLAG_SYSTEM :
                    which == 1 ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM;
            // The dismiss that follows must not clear the flag of the job started here.
            alertDialog.setOnDismissListener(null);
            installWallpaper(screenType);
        });

        // Cancel clears the flag itself before dismissing, and the dismiss listener then clears it
        // again.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            isWallpaperSetInProgress = false;
            dialog.dismiss();
        });

        alertDialog = builder.create();
        // Every way of closing the dialog clears the flag, except picking an item, whose job
        // clears it when it ends.
        alertDialog.setOnDismissListener(dialog -> isWallpaperSetInProgress = false);
        alertDialog.show();
    }

    private void installWallpaper(int screenType) {
        // Set here rather than when the dialog opens, so it covers only the running install.
        isWallpaperSetInProgress = true;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Screen pixel size, passed to WallpaperManager as a size hint before the stream is set.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // One-element arrays let the background lambda assign results, since captured locals must
        // be effectively final.
        final String[] messageText = {getString(R.string.wallpaper_set_failed)};
        wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
        Snackbar[] snackbar = new Snackbar[1];
        // Taken here, as onDestroy drops the binding while the job may still run.
        View container = binding.container;

        if (!executor.isShutdown()) {
            executor.execute(() -> {
                try {
                    // The shown bitmap is turned into a local uri again and reopened as a stream,
                    // so the wallpaper is the decoded image in the view and not a new download.
                    Uri wallpaperUri = ImageProcessing.getLocalBitmapUri(imageView, this);
                    if (wallpaperUri == null) {
                        throw new IOException("Не удалось загрузить изображение");
                    }
                    try (InputStream inputStream = getContentResolver().openInputStream(wallpaperUri)) {
                        if (inputStream != null) {
                            // Applies the stream to the screens in screenType with no crop hint,
                            // allowing backup.
                            wallpaperManager.setStream(inputStream, null, true, screenType);
                            // The success message is chosen with the same mapping as the dialog:
                            // system only, lock only, otherwise both.
                            messageText[0] = screenType == WallpaperManager.FLAG_SYSTEM ?
                                    getString(R.string.wallpaper_set_home) :
                                    screenType == WallpaperManager.FLAG_LOCK ?
                                            getString(R.string.wallpaper_set_lock) :
                                            getString(R.string.wallpaper_set_both);
                            snackbar[0] = Snackbar.make(container, messageText[0], Snackbar.LENGTH_LONG);
                        } else {
                            throw new IOException("Не удалось открыть поток изображения");
                        }
                    }
                } catch (IOException | SecurityException e) {
                    Log.e(TAG, "Ошибка установки обоев: " + e.getMessage(), e);
                    // A failure that involves the lock screen, alone or with home, gets the
                    // gallery_error text; a home-only failure gets the generic one.
                    messageText[0] = screenType == WallpaperManager.FLAG_LOCK || screenType == (WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM) ? getString(R.string.gallery_error) : getString(R.string.wallpaper_set_failed);
                    snackbar[0] = Snackbar.make(container, messageText[0], Snackbar.LENGTH_LONG);
                }

                // When the activity is already finishing, no snackbar is shown and only the flag
                // is cleared.
                if (!isFinishing()) {
                    runOnUiThread(() -> {
                        snackbar[0].show();
                        // The screen closes 1000 ms after the snackbar appears so the message is
                        // briefly visible; onDestroy cancels this if it comes first.
                        handler.postDelayed(() -> {
                            isWallpaperSetInProgress = false;
                            finish();
                        }, 1000);
                    });
                } else {
                    isWallpaperSetInProgress = false;
                }
            });
        }
    }

    /**
     * Picks one of three download paths from controller switches: isDvget wins over isIdm, and
     * with neither the system DownloadManager is used. Called from the download icon listener on
     * the main thread.
     */
    public void newImageDownload(String id, String url) {

        boolean isDvget = controller.isDvget();
        boolean isIdm = controller.isIdm();
        DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        final String downloadPageUrl, mgoogle = "Wallpapers_Google";

        if (isDvget) {

            String newProgram = null;
            // The first package in the list is preferred, and the second is used only when the
            // first is absent or disabled.
            if (isPackageInstalled("com.dv.adm", this.getPackageManager())) {
                newProgram = "com.dv.adm";
            } else if (isPackageInstalled("com.dv.get", this.getPackageManager())) {
                newProgram = "com.dv.get";
            }
            if (newProgram != null) {
                // Each package's editor activity is named explicitly, and the image URL is passed
                // as EXTRA_TEXT.
                String cls;
                if (newProgram.equals("com.dv.adm")) {
                    cls = "com.dv.adm.AEditor";
                } else {
                    cls = "com.dv.get.AEditor";
                }
                intent.setClassName(newProgram, cls);
                intent.putExtra(Intent.EXTRA_TEXT, url);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка запуска DVGet: " + e.getMessage(), e);
                    Toast.makeText(this, R.string.dvget_not_found, Toast.LENGTH_LONG).show();
                    if (mgoogle.equals("Wallpapers_Google")) {
                        downloadPageUrl = "https://play.google.com/store/apps/details?id=com.dv.adm";
                    } else {
                        downloadPageUrl = "https://apps-portal.example/android/368661";
                    }
                    openUrl(downloadPageUrl);
                }
            } else {
                Toast.makeText(this, R.string.dvget_not_found, Toast.LENGTH_LONG).show();
                if (mgoogle.equals("Wallpapers_Google")) {
                    downloadPageUrl = "https://play.google.com/store/apps/details?id=com.dv.adm";
                } else {
                    downloadPageUrl = "https://apps-portal.example/android/368661";
                }
                openUrl(downloadPageUrl);
            }

        } else if (isIdm) {

            String newProgram = null;
            // Three packages are tried in order and the first installed and enabled one wins.
            if (isPackageInstalled("idm.internet.download.manager.adm.lite", this.getPackageManager())) {
                newProgram = "idm.internet.download.manager.adm.lite";
            } else if (isPackageInstalled("idm.internet.download.manager.plus", this.getPackageManager())) {
                newProgram = "idm.internet.download.manager.plus";
            } else if (isPackageInstalled("idm.internet.download.manager", this.getPackageManager())) {
                newProgram = "idm.internet.download.manager";
            }
            if (newProgram != null) {
                // All three packages use the same downloader class, and the URL is sent both as an
                // extra and as the intent data.
                intent.setClassName(newProgram, "idm.internet.download.manager.Downloader");
                intent.putExtra("secure_uri", url);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Ошибка запуска IDM: " + e.getMessage(), e);
                    Toast.makeText(this, R.string.idm_not_found, Toast.LENGTH_LONG).show();
                    if (mgoogle.equals("Wallpapers_Google")) {
                        downloadPageUrl = "https://play.google.com/store/apps/details?id=idm.internet.download.manager";
                    } else {
                        downloadPageUrl = "https://apps-portal.example/android/381954";
                    }
                    openUrl(downloadPageUrl);
                }
            } else {
                Toast.makeText(this, R.string.idm_not_found, Toast.LENGTH_LONG).show();
                if (mgoogle.equals("Wallpapers_Google")) {
                    downloadPageUrl = "https://play.google.com/store/apps/details?id=idm.internet.download.manager";
                } else {
                    downloadPageUrl = "https://apps-portal.example/android/381954";
                }
                openUrl(downloadPageUrl);
            }

        } else {

            try {
                // Every character outside letters, digits, dot and hyphen becomes an underscore,
                // so an id such as "12 34/5" becomes "12_34_5". A null id throws here and is
                // handled by the catch below.
                id = id.replaceAll("[^a-zA-Z0-9.-]", "_"); // Sanitize filename
                Uri downloadUri = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                // Shows a notification during and after the download, allows Wi-Fi and mobile data
                // but not roaming, and saves to Pictures/<id>.jpg in public storage.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(id)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, File.separator + id + ".jpg")
                        .setMimeType("image/jpeg");
                if (mgr != null) {
                    Toast.makeText(this, R.string.image_downloading, Toast.LENGTH_LONG).show();
                    mgr.enqueue(request);
                } else {
                    throw new IllegalStateException("DownloadManager недоступен");
                }
            } catch (Exception e) {
                Log.e(TAG, "Ошибка загрузки изображения: " + e.getMessage(), e);
                if (!isFinishing()) {
                    // Already on the main thread, so runOnUiThread runs the toast at once.
                    runOnUiThread(() -> Toast.makeText(this, R.string.image_download_failed, Toast.LENGTH_SHORT).show());
                }
            }
        }
    }

    private void openUrl(String url) {
        // A device with no app to open the URL makes startActivity throw, which shows a toast
        // instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Ошибка открытия URL: " + e.getMessage(), e);
            Toast.makeText(this, R.string.url_open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void heart() {
        // Guard for calls made when the animated views are not bound.
        if (circleBackground == null || heartImageView == null) {
            return;
        }

        circleBackground.setVisibility(View.VISIBLE);
        heartImageView.setVisibility(View.VISIBLE);

        // Scale and alpha are reset before each play so a repeated toggle starts again from the
        // small, opaque state.
        circleBackground.setScaleY(0.1f);
        circleBackground.setScaleX(0.1f);
        circleBackground.setAlpha(1f);
        heartImageView.setScaleY(0.1f);
        heartImageView.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator circleScaleYIn = ObjectAnimator.ofFloat(circleBackground, "scaleY", 0.1f, 1f);
        circleScaleYIn.setDuration(200);
        ObjectAnimator circleScaleXIn = ObjectAnimator.ofFloat(circleBackground, "scaleX", 0.1f, 1f);
        circleScaleXIn.setDuration(200);
        ObjectAnimator circleFadeOut = ObjectAnimator.ofFloat(circleBackground, "alpha", 1f, 0f);
        circleFadeOut.setDuration(200);
        circleFadeOut.setStartDelay(150);

        ObjectAnimator heartScaleYIn = ObjectAnimator.ofFloat(heartImageView, "scaleY", 0.1f, 1f);
        heartScaleYIn.setDuration(300);
        ObjectAnimator heartScaleXIn = ObjectAnimator.ofFloat(heartImageView, "scaleX", 0.1f, 1f);
        heartScaleXIn.setDuration(300);
        ObjectAnimator heartScaleYOut = ObjectAnimator.ofFloat(heartImageView, "scaleY", 1f, 0f);
        heartScaleYOut.setDuration(300);
        ObjectAnimator heartScaleXOut = ObjectAnimator.ofFloat(heartImageView, "scaleX", 1f, 0f);
        heartScaleXOut.setDuration(300);

        // Timeline: the circle grows over 0–200 ms and fades over 150–350 ms, and the heart grows
        // over 0–300 ms and then shrinks over 300–600 ms, because the shrink starts after
        // heartScaleYIn ends.
        animatorSet.playTogether(circleScaleYIn, circleScaleXIn, circleFadeOut, heartScaleYIn, heartScaleXIn);
        animatorSet.play(heartScaleYOut).with(heartScaleXOut).after(heartScaleYIn);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                circleBackground.setVisibility(View.GONE);
                heartImageView.setVisibility(View.GONE);
            }
        });

        animatorSet.start();
    }

    /**
     * Returns false for an unknown package and also for an installed one that is disabled.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {

        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packagename, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Glide requests are paused only when the screen is stopped without finishing.
        if (!isFinishing()) {
            Glide.with(this).pauseRequests();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed so its window does not outlive the activity; its
        // dismiss listener clears the flag.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // Drops the delayed finish posted by installWallpaper.
        handler.removeCallbacksAndMessages(null);
        // Releases the binding and the launcher; background jobs that still run use the container
        // view taken before they started.
        binding = null;
        wallpaperLauncher = null;
        super.onDestroy();
    }
}
