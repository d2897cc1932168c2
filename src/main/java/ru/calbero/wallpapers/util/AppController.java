/*
 * The application object publishes itself through a static field in onCreate and builds its shared
 * services lazily on first request. The database, executor and request queue getters are
 * synchronized on the instance, so two threads never build two copies. Each preference getter
 * reads the default SharedPreferences on every call, so a changed setting is seen on the next
 * read, and each has its own default for a key not yet written.
 */
package ru.calbero.wallpapers.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.calbero.wallpapers.Config;
import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.db.AppDatabase;

/**
 * The application: one Room database, one background executor, one Volley queue, image loading
 * and the settings that SettingsActivity writes, for every screen to share.
 */
public class AppController extends Application {

    /**
     * Set in onCreate; getInstance returns null if it is called before the application's onCreate
     * has run.
     */
    private static AppController instance;
    private AppDatabase database;
    private ExecutorService executor;
    private RequestQueue requestQueue;

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized AppDatabase getDatabase() {
        if (database == null) {
            // No allowMainThreadQueries is set, so Room rejects DAO calls made on the main thread.
            // The database file name comes from the app_db string resource.
            database = Room.databaseBuilder(this, AppDatabase.class, getString(R.string.app_db)).build();
        }
        return database;
    }

    /**
     * The one executor for database work; should it be shut down, a new one is made.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            // A single thread runs submitted tasks one at a time in submission order, so database
            // work queued here never overlaps.
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public synchronized RequestQueue getRequestQueueV() {
        if (requestQueue == null) {
            // The application context keeps the queue from holding an activity alive.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets every request filed under it be cancelled at once with the queue's
        // cancelAll(tag).
        request.setTag(tag);
        getRequestQueueV().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, Config.TAG);
    }

    public void loadImage(ImageView imageView, String url) {
        // Glide ties the load to the view's lifecycle; if the load fails, outline_image_24 is
        // shown instead.
        Glide.with(imageView).load(url).error(R.drawable.outline_image_24).into(imageView);
    }

    public boolean isTop() {
        return getSharedPreferences().getBoolean("tab_top", true);
    }

    public boolean isAbout() {
        return getSharedPreferences().getBoolean("tab_about", true);
    }

    public boolean isFavTab() {
        return getSharedPreferences().getBoolean("is_like_tab", true);
    }

    /**
     * The grid's column count, kept as a string by the list preference.
     */
    public String isSpan() {
        // Returns "2" until the preference is first saved; turning it into a number is left to the
        // caller.
        return getSharedPreferences().getString("span_list", "2");
    }

    public boolean isFav() {
        return getSharedPreferences().getBoolean("is_like", true);
    }

    public boolean isInfo() {
        return getSharedPreferences().getBoolean("is_info", true);
    }

    public boolean isShare() {
        return getSharedPreferences().getBoolean("is_share", true);
    }

    public boolean isComments() {
        return getSharedPreferences().getBoolean("is_comments", true);
    }

    public boolean isDownload() {
        return getSharedPreferences().getBoolean("is_download", true);
    }

    public boolean isTag() {
        return getSharedPreferences().getBoolean("is_tags", true);
    }

    public boolean isDvget() {
        // Unlike the other switches, dvget and idm default to off.
        return getSharedPreferences().getBoolean("dvget", false);
    }

    public boolean isIdm() {
        return getSharedPreferences().getBoolean("idm", false);
    }
}
