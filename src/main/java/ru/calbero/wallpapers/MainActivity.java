/*
 * Hosts the main screen: a toolbar and bottom navigation tied to a navigation controller, with
 * tabs removed according to flags read from the shared AppController. Scroll callbacks from
 * content slide both bars out of view or back in, and any destination change brings them back. The
 * options menu opens settings, and it refreshes the current tab by navigating to it again with a
 * tab argument. The menu also clears the feed and favourite tables and the Glide caches on the
 * controller's executor, and opens store, mail and about entries. Back returns to home first and
 * exits only on a second press within two seconds.
 */
package ru.calbero.wallpapers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import ru.calbero.wallpapers.activity.SettingsActivity;
import ru.calbero.wallpapers.databinding.ActivityMainBinding;
import ru.calbero.wallpapers.db.AppDatabase;
import ru.calbero.wallpapers.util.AppController;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and set to null in onDestroy, so any use after destruction would throw.
     */
    private ActivityMainBinding binding;
    private NavController navController;
    private AppController controller;
    /**
     * Bound to the main looper, so the delayed back-press reset runs on the UI thread. onDestroy
     * empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True for 2000 ms after the first back press on home; a second press inside that window
     * finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Records the requested state of the bars rather than their on-screen position, so repeated
     * requests are ignored even while a slide is still running.
     */
    private boolean appBarsVisible = true;
    private AppDatabase db;
    private ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Controller flags and the database are read before super.onCreate, so these calls cannot
        // depend on anything this activity sets up.
        controller = AppController.getInstance();
        db = controller.getDatabase();

        boolean isTopEnabled = controller.isTop();
        boolean isAboutEnabled = controller.isAbout();
        boolean isFavouritesEnabled = controller.isFavTab();

        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Setup BottomNavigationView
        BottomNavigationView navView = binding.bottomNavigation;

        // Setup NavController
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The tab wiring, the bar-restoring listener and the controller used by back and menu
        // handling are set up only when the host fragment is found.
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();

            // AppBarConfiguration for top-level destinations
            AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.nav_home, R.id.nav_top, R.id.nav_favourites, R.id.nav_about
            ).build();

            // Listing the four tab ids as top-level keeps the action bar from showing an up arrow
            // on any of them.
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            NavigationUI.setupWithNavController(navView, navController);
            // Fires on every navigation, including the refresh and clear-cache re-navigation, so a
            // new screen never starts with its bars hidden.
            navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
                setAppBarsVisible(true);
            });
        }

        //hide tabs according to AppController
        if (!isTopEnabled) {
            // Each flag removes its own tab independently of the others, after the view has been
            // bound to the controller.
            navView.getMenu().removeItem(R.id.nav_top);
        }

        if (!isAboutEnabled) {
            navView.getMenu().removeItem(R.id.nav_about);
        }

        if (!isFavouritesEnabled) {
            navView.getMenu().removeItem(R.id.nav_favourites);
        }

        setupShortcuts();

        // What's new dialog
        if (appWasUpdated(this)) {
            // Shows once per version change, because appWasUpdated stores the new code at the
            // moment it returns true.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.whats_new_title))
                    .setMessage(getString(R.string.whats_new_text))
                    .setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .setIcon(R.mipmap.ic_launcher_round)
                    .show();
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Away from home, back navigates to home instead of popping the back stack, so any
                // other screen goes straight there.
                if (navController.getCurrentDestination() != null &&
                        navController.getCurrentDestination().getId() != R.id.nav_home) {
                    navController.navigate(R.id.nav_home);
                } else {
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }

                    // The first press arms the flag and schedules its reset after 2000 ms. A
                    // second press at 1.5 s finishes the activity; one at 2.5 s just shows the
                    // toast again.
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(MainActivity.this, getString(R.string.press_twice), Toast.LENGTH_SHORT).show();
                    handler.postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
                }
            }
        });

        // Taken from the shared controller; clear cache checks isShutdown before submitting work
        // to it.
        executor = controller.getExecutor();
    }

    /**
     * A positive delta hides the bars, a negative one shows them, and zero changes nothing.
     */
    public void onContentScrolled(int dy) {
        if (dy > 0) {
            setAppBarsVisible(false);
        } else if (dy < 0) {
            setAppBarsVisible(true);
        }
    }

    public void onContentReset() {
        setAppBarsVisible(true);
    }

    /**
     * To hide, slides the app bar up by its height and the bottom bar down by its height over 200
     * ms; to show, slides both back to offset 0.
     */
    private void setAppBarsVisible(boolean visible) {
        // Returns early when already at the requested state, so a stream of same-direction scroll
        // events does not restart the animations.
        if (appBarsVisible == visible) return;
        appBarsVisible = visible;

        // Stops any half-finished slide in the other direction before starting the new one.
        binding.appbar.animate().cancel();
        binding.bottomNavigation.animate().cancel();

        if (visible) {
            binding.appbar.setVisibility(View.VISIBLE);
            // Starting from minus the height places the bar just above its slot; a 56 px bar, for
            // example, starts at -56 and slides to 0. This also resets a bar that was stopped
            // partway.
            binding.appbar.setTranslationY(-binding.appbar.getHeight());
            binding.appbar.animate()
                    .translationY(0)
                    .setDuration(200)
                    .start();

            binding.bottomNavigation.setVisibility(View.VISIBLE);
            binding.bottomNavigation.setTranslationY(binding.bottomNavigation.getHeight());
            binding.bottomNavigation.animate()
                    .translationY(0)
                    .setDuration(200)
                    .start();
        } else {
            binding.appbar.animate()
                    .translationY(-binding.appbar.getHeight())
                    .setDuration(200)
                    .withEndAction(() -> {
                        // Rechecks the flag so GONE is applied only if the bars are still meant to
                        // be hidden when the slide ends.
                        if (!appBarsVisible) {
                            binding.appbar.setVisibility(View.GONE);
                        }
                    })
                    .start();

            binding.bottomNavigation.animate()
                    .translationY(binding.bottomNavigation.getHeight())
                    .setDuration(200)
                    .withEndAction(() -> {
                        if (!appBarsVisible) {
                            binding.bottomNavigation.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    //dynamic rate shortcut for api >=25
    private void setupShortcuts() {
        // Replaces every dynamic shortcut with a single rate entry that opens the store rate URL.
        // Any exception is logged and otherwise ignored.
        try {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                ShortcutInfo rateShortcut = new ShortcutInfo.Builder(this, "action_rate")
                        .setShortLabel(getString(R.string.action_rate))
                        .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher_round))
                        .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GOOGLE_PLAY_RATE_URL)))
                        .build();

                shortcutManager.setDynamicShortcuts(Collections.singletonList(rateShortcut));
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error setting shortcuts: " + e.getMessage());
        }
    }

    /**
     * If no activity can handle the link or starting one fails, the error is logged and a toast is
     * shown instead of crashing.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e("MainActivity", "Error opening URL: " + e.getMessage());
            Toast.makeText(this, R.string.gallery_error, Toast.LENGTH_SHORT).show();
        }
    }

    private String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        //hide donate for non-ru users
        menu.findItem(R.id.action_donate).setVisible(false);
        // Compares only the language code, so Russian in any region shows the donate item.
        if (getCurrentLanguage().equals("ru")) {
            menu.findItem(R.id.action_donate).setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (id == R.id.action_refresh) {
            // Navigates to the current destination again with a tab argument: tab_top on the top
            // tab, home on home, and an empty bundle elsewhere.
            if (navController.getCurrentDestination() != null) {
                Bundle bundle = new Bundle();
                if (navController.getCurrentDestination().getId() == R.id.nav_top) {
                    bundle.putString("tab", "tab_top");
                } else if (navController.getCurrentDestination().getId() == R.id.nav_home) {
                    bundle.putString("tab", "home");
                }
                navController.navigate(navController.getCurrentDestination().getId(), bundle);
            }
            return true;
        }

        if (id == R.id.clear_cache) {
            // When the executor is shut down, nothing happens, yet the item still counts as
            // handled.
            if (!executor.isShutdown()) {
                executor.execute(() -> {
                    try {
                        // Both tables are cleared in one transaction, so a failure cannot leave
                        // only one of them emptied.
                        db.runInTransaction(() -> {
                            db.feedDao().clear();
                            db.favoriteDao().clear();
                        });
                        // Glide requires clearDiskCache to run off the main thread and clearMemory
                        // to run on it, which is why the two calls are split across threads.
                        Glide.get(this).clearDiskCache();
                        runOnUiThread(() -> {
                            Glide.get(this).clearMemory();
                            Toast.makeText(this, R.string.clear_cache_success, Toast.LENGTH_LONG).show();
                            navigateToHome();
                        });
                    } catch (Exception e) {
                        Log.e(Config.TAG, "Error clearing cache: " + e.getMessage());
                        runOnUiThread(() -> Toast.makeText(this, R.string.gallery_error, Toast.LENGTH_SHORT).show());
                    }
                });
            }
            return true;
        }

        if (id == R.id.action_others) {
            openUrl(Config.GOOGLE_PLAY_URL);
            return true;
        }

        if (id == R.id.action_rate) {
            openUrl(Config.GOOGLE_PLAY_RATE_URL);
            return true;
        }

        if (id == R.id.action_feedback) {
            // ACTION_SENDTO with a mailto URI limits the handlers to mail apps; the address comes
            // from a string resource.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("mailto", getString(R.string.app_mail), null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");

            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e("MainActivity", "Error sending feedback: " + e.getMessage());
                Toast.makeText(this, R.string.gallery_error, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (id == R.id.action_donate) {
            openUrl("https://portal.example/reklama.php");
            return true;
        }

        if (id == R.id.action_about) {
            String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
            String versionName;
            try {
                // If the lookup fails, the dialog shows the app name followed by an empty version.
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MainActivity", "Error getting version name: " + e.getMessage());
                versionName = "";
            }
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.action_about))
                    .setMessage(appName + " " + versionName + "\n\n" + getString(R.string.app_about) + "\n\n" + getString(R.string.whats_new_title) + "\n\n" + getString(R.string.whats_new_text))
                    .setPositiveButton(getString(R.string.yes), null)
                    .show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only navigates when there is a current destination, and passes tab=home just as a refresh on
     * home does.
     */
    private void navigateToHome() {
        if (navController.getCurrentDestination() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("tab", "home");
            navController.navigate(R.id.nav_home, bundle);
        }
    }

    /**
     * Compares the installed version code with the one stored under last_version_code, which
     * defaults to 1, and stores the new code when they differ. A first install at code 164 reads
     * 1, differs and returns true; the next launch matches and returns false. An install whose
     * code is 1 never reports an update. The long code is narrowed to int for storage.
     */
    public boolean appWasUpdated(Context context) {
        try {
            long versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            if (controller.getSharedPreferences().getInt("last_version_code", 1) != versionCode) {
                controller.getSharedPreferences().edit().putInt("last_version_code", (int) versionCode).apply();
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "Error checking version code: " + e.getMessage());
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A bar animation still running would end on the dropped binding.
        binding.appbar.animate().cancel();
        binding.bottomNavigation.animate().cancel();
        binding = null;
        // Drops the pending flag reset so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
