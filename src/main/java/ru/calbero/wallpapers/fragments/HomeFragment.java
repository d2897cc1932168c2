/*
 * Shows one tab of a wallpaper feed as a paged image grid, first from rows cached in the local
 * database and then from a JSON server endpoint. listFeed is the list the adapter draws.
 * existingIds holds the ids already in that list, and lastId is the cursor sent to the server for
 * the next page. loadInitialData reads the tab's cached rows on the controller's executor, shows
 * them on the UI thread, then asks the server for page zero. getDataFromServer merges each
 * response into the list, writes new rows back to the database and moves the cursor. Scrolling
 * near the end fetches the next page, and a swipe refresh restarts from cursor zero.
 */
package ru.calbero.wallpapers.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.wallpapers.MainActivity;
import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.adapters.ImageAdapter;
import ru.calbero.wallpapers.databinding.FragmentHomeBinding;
import ru.calbero.wallpapers.db.AppDatabase;
import ru.calbero.wallpapers.db.FeedEntity;
import ru.calbero.wallpapers.model.Feed;
import ru.calbero.wallpapers.util.AppController;

/**
 * Fragment for a single tab whose name comes from the "tab" argument, defaulting to "home". The
 * tab "tab_top" (matched case-insensitively) is the special case throughout: it reads cached rows
 * in ascending order, uses the largest id as its cursor and calls the server with a different
 * operation. Every other tab uses descending order and the smallest id.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "SmartFons";
    private static final String KEY_PREVIOUS_TAB = "previous_tab";
    private final AppController controller = AppController.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentHomeBinding binding;
    private ImageAdapter adapter;
    /**
     * Replaced by a fresh list in onViewCreated before the adapter is built, so the adapter always
     * holds the list created there; later code only mutates it in place.
     */
    private List<Feed> listFeed = new ArrayList<>(100); // Устанавливаем capacity для ArrayList
    /**
     * Paging cursor. Zero means "first page", and page zero also replaces the list instead of
     * appending to it.
     */
    private int lastId = 0;
    /**
     * Set when a request is queued and cleared first thing in both the response and error
     * callbacks; while true, getData and getDataFromServer refuse to start another request.
     */
    private boolean isLoading = false;
    /**
     * Cleared when the server returns an empty array. Only a swipe refresh sets it back to true,
     * so paging stays stopped until then.
     */
    private boolean hasMoreData = true;
    private boolean isInitialLoadComplete = false;
    /**
     * Guards the load in onViewCreated; onResume resets it to false before it reloads.
     */
    private boolean isDataLoadedFromDb = false;
    private ExecutorService executor;
    private AppDatabase db;
    private RecyclerView recyclerView;
    private String tabTitle;
    private final String volleyTag = "HomeFragmentRequest";
    /**
     * Tab shown when the content was last loaded, kept across recreation through
     * onSaveInstanceState; onResume reloads when it differs from tabTitle or is null.
     */
    private String previousTabTitle = null;
    private TextView emptyText;
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool(); // Для кэширования View
    /**
     * Mirrors the ids in listFeed, and during a response also the ids added from that page. It is
     * used to drop duplicate items, so it must be rebuilt whenever listFeed is replaced.
     */
    private final Set<Integer> existingIds = new HashSet<>(); // Кэш для существующих id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = controller.getDatabase();
        executor = controller.getExecutor();
        // getArguments() is read twice; with no arguments, or no "tab" key, the tab falls back to
        // "home".
        tabTitle = getArguments() != null ? getArguments().getString("tab", "home") : "home";
        if (savedInstanceState != null) {
            previousTabTitle = savedInstanceState.getString(KEY_PREVIOUS_TAB);
        }
        Log.d(TAG, "onCreate: tabTitle = " + tabTitle + ", previousTabTitle = " + previousTabTitle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //columns should be always as a string in settings!
        int columns = Integer.parseInt(controller.isSpan());
        // The adapter built below receives this list, so the list must be mutated in place from
        // here on, never reassigned, or the grid would stop reflecting it.
        listFeed = new ArrayList<>();
        recyclerView = binding.recyclerView;
        emptyText = view.findViewById(R.id.empty_text);

        adapter = new ImageAdapter(listFeed, getContext());

        // requireNonNull throws if the RecyclerView has no default animator. Change animations are
        // turned off on it before the animator is removed entirely on the following lines.
        SimpleItemAnimator animator = (SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator());
        animator.setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        // The column count comes from the controller's setting, parsed as an integer; a
        // non-numeric value throws NumberFormatException here. With 3 columns the prefetch count
        // is 12 and the view cache holds 9 views.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setInitialPrefetchItemCount(columns * 4); // Пропорционально количеству колонок
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(columns * 3); // Кэшируем пропорционально столбцам
        // Lets the shared pool keep up to 20 recycled views of view type 0; the pool is cleared in
        // onDestroyView.
        viewPool.setMaxRecycledViews(0, 20);
        recyclerView.setRecycledViewPool(viewPool);

        // Pagination scroll listener
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads ahead once the last visible position is within the final ten. With 40
                // items, position 30 does not trigger (30 > 30 is false) but position 31 does.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                if (lastVisibleItem > totalItemCount - 10 && !isLoading && hasMoreData) {
                    getData();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(adapter);

        // Устанавливаем позицию прокрутки на начало списка
        recyclerView.post(() -> recyclerView.scrollToPosition(0));

        // SwipeRefreshLayout listener
        binding.swipeRefreshLayout.setOnRefreshListener(() -> {
            Log.d(TAG, "Обновление данных через SwipeRefresh для " + tabTitle);
            // Pending requests for this fragment are cancelled before isLoading is reset. Without
            // the reset getDataFromServer would refuse to run while the cancelled request never
            // clears the flag.
            controller.getRequestQueueV().cancelAll(volleyTag);
            isLoading = false;
            lastId = 0;
            hasMoreData = true;
            isInitialLoadComplete = false;
            // Cursor zero makes the response handler replace the list, wipe the tab's cached rows
            // and store the new page.
            getDataFromServer(0);
            recyclerView.smoothScrollToPosition(0);
        });

        // Инициализация данных
        if (!isDataLoadedFromDb) {
            // Loads this tab's cached rows the first time the view is created. onResume below also
            // reloads when the tab changed, was never recorded, or the list is empty.
            loadInitialData();
            isDataLoadedFromDb = true;
        }

        ExtendedFloatingActionButton fab = binding.fab;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwards every vertical scroll delta to the host activity when it is
                // MainActivity.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onContentScrolled(dy);
                }
                // A positive dy (content moving up, user scrolling down) hides the button;
                // scrolling back up shows it; dy of zero leaves it as is.
                if (dy > 0) {
                    fab.hide();
                } else if (dy < 0) {
                    fab.show();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // A second trigger that fires on scroll-state changes, when within three items of
                // the end. It also checks the network itself, while the first listener relies on
                // getData's own checks.
                if (isLastItemDisplaying(recyclerView) && !isLoading && hasMoreData && isNetworkAvailable()) {
                    getData();
                }
            }
        });

        fab.setOnClickListener(v -> {
            recyclerView.post(() -> recyclerView.smoothScrollToPosition(0));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favourite ids are refreshed on every resume, before the tab check, so marks stay current
        // even when the list is kept.
        adapter.refreshFavoriteIds();
        Log.d(TAG, "onResume: tabTitle = " + tabTitle + ", previousTabTitle = " + previousTabTitle);
        // On the first resume previousTabTitle is still null, so the list is cleared and reloaded
        // even though onViewCreated has just started a load. Both loads read the same tab's rows,
        // and the later display replaces the earlier.
        if (previousTabTitle == null || !previousTabTitle.equals(tabTitle) || listFeed.isEmpty()) {
            Log.d(TAG, "Переключение вкладки или список пуст, загружаем данные для " + tabTitle);
            listFeed.clear();
            existingIds.clear();
            adapter.notifyDataSetChanged();
            showAppBarsAfterContentReset();
            isDataLoadedFromDb = false;
            loadInitialData();
            recyclerView.smoothScrollToPosition(0);
            // Recorded only after the reload is started, so the next resume on the same tab with a
            // non-empty list keeps the current content.
            previousTabTitle = tabTitle;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab last loaded, not the current one; onCreate restores it so that onResume
        // can compare.
        outState.putString(KEY_PREVIOUS_TAB, previousTabTitle);
        Log.d(TAG, "onSaveInstanceState: Сохранение previousTabTitle = " + previousTabTitle);
    }

    private void loadInitialData() {
        // Обновляем executor, если он был уничтожен
        executor = controller.getExecutor();
        if (executor.isShutdown()) {
            Log.w(TAG, "Executor is shutdown, skipping loadInitialData");
            return;
        }
        executor.execute(() -> {
            try {
                List<FeedEntity> entities;
                // The top tab reads its rows in ascending order, matching its rising cursor; the
                // other tabs use the default query.
                if ("tab_top".equalsIgnoreCase(tabTitle)) {
                    entities = db.feedDao().getAllByTabAscending(tabTitle);
                } else {
                    entities = db.feedDao().getAllByTab(tabTitle);
                }
                // isAdded is checked on the worker thread before requireActivity, which throws if
                // the fragment is detached.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        // The view may have gone while the rows were read.
                        if (binding == null) return;
                        // Cached rows are shown at once and then refreshed from page zero when a
                        // network is up. With no rows the progress bar stays visible until
                        // checkAndLoadData finishes.
                        if (!entities.isEmpty()) {
                            convertAndDisplayFromDatabase(entities);
                            binding.progressbar.setVisibility(View.GONE);
                            if (isNetworkAvailable()) {
                                getDataFromServer(0);
                            }
                        } else {
                            binding.progressbar.setVisibility(View.VISIBLE);
                            checkAndLoadData();
                        }
                        updateEmptyTextVisibility();
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Ошибка загрузки из базы: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Called on the UI thread from loadInitialData after its binding check. Without a network it
     * shows a toast, hides the progress bar and shows the empty text; otherwise it requests the
     * page after lastId.
     */
    private void checkAndLoadData() {
        if (!isNetworkAvailable()) {
            Log.d(TAG, "checkAndLoadData: Сеть недоступна для " + tabTitle);
            requireActivity().runOnUiThread(() -> {
                Toast.makeText(getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
                binding.progressbar.setVisibility(View.GONE);
                updateEmptyTextVisibility();
            });
            return;
        }
        // lastId is normally 0 here because the table was empty, unless an earlier page in this
        // fragment moved it.
        getDataFromServer(lastId);
    }

    /**
     * Rebuilds listFeed and existingIds from cached rows, keeping the first row for each id. Rows
     * with ids 9, 9, 7 give two items, and lastId becomes 7 on a normal tab or 9 on the top tab.
     * Views are not restored from the database.
     */
    private void convertAndDisplayFromDatabase(List<FeedEntity> entities) {
        List<Feed> newList = new ArrayList<>();
        existingIds.clear();
        for (FeedEntity entity : entities) {
            if (existingIds.add(entity.id)) { // Проверяем уникальность
                Feed feed = new Feed();
                feed.setId(entity.id);
                feed.setImageUrl(entity.imageUrl);
                feed.setPage(entity.pageURL);
                feed.setLink(entity.fileURL);
                feed.setTime(entity.time);
                newList.add(feed);
            }
        }
        listFeed.clear();
        listFeed.addAll(newList);
        lastId = calculateCursor(listFeed);

        Log.d(TAG, "convertAndDisplayFromDatabase: Загружено из базы для " + tabTitle +
                ", уникальных элементов: " + listFeed.size() + ", lastId: " + lastId);

        adapter.notifyDataSetChanged();
        showAppBarsAfterContentReset();
        updateEmptyTextVisibility();
    }

    /**
     * Scans every item for the extreme id rather than taking the first or last, so it works
     * whatever order the list is in. Ids 50, 42 and 47 give 42 on a normal tab and 50 on the top
     * tab; an empty list gives 0.
     */
    private int calculateCursor(List<Feed> feeds) {
        if (feeds.isEmpty()) return 0;

        boolean isTopTab = "tab_top".equalsIgnoreCase(tabTitle);
        int cursor = feeds.get(0).getId();
        for (Feed feed : feeds) {
            if (isTopTab) {
                cursor = Math.max(cursor, feed.getId());
            } else {
                cursor = Math.min(cursor, feed.getId());
            }
        }
        return cursor;
    }

    private void getDataFromServer(int localId) {
        // A refused call still hides the progress bar and swipe spinner, so a refresh gesture made
        // while loading or offline does not leave them spinning.
        if (isLoading || !isNetworkAvailable()) {
            Log.d(TAG, "getDataFromServer: Загрузка отменена (isLoading=" + isLoading + ", сеть=" + isNetworkAvailable() + ")");
            binding.progressbar.setVisibility(View.GONE);
            binding.swipeRefreshLayout.setRefreshing(false);
            return;
        }
        isLoading = true;
        String apiUrl = "https://wallpapers-api.example/api_walls_new.php?op=1&lastId=" + localId;
        // The top tab calls a different server operation with the same cursor parameter.
        if ("tab_top".equalsIgnoreCase(tabTitle)) {
            apiUrl = "https://wallpapers-api.example/api_walls_new.php?op=2&lastId=" + localId;
        }

        Log.d(TAG, "getDataFromServer: Запрос URL: " + apiUrl + ", lastId: " + localId);

        // A JSON array request with one object per item, each read for "lid", "image", "file",
        // "date", "views" and "page".
        JsonArrayRequest request = new JsonArrayRequest(apiUrl,
                response -> {
                    // Volley delivers on the main thread; the check stops binding and
                    // requireActivity() being touched after the fragment is detached or its view
                    // is gone. isLoading is cleared first, so the next load is not refused.
                    isLoading = false;
                    // After this point the handler assumes the fragment is attached and still has
                    // its view.
                    if (!isAdded() || binding == null) return;
                    Log.d(TAG, "getDataFromServer: Ответ API: " + response);

                    // An empty array marks the end of the feed for this tab and stops paging until
                    // a refresh.
                    if (response.length() == 0) {
                        Log.d(TAG, "getDataFromServer: Нет больше данных");
                        hasMoreData = false;
                        requireActivity().runOnUiThread(() -> {
                            binding.progressbar.setVisibility(View.GONE);
                            binding.swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(getContext(), R.string.no_data_available, Toast.LENGTH_SHORT).show();
                            updateEmptyTextVisibility();
                        });
                        return;
                    }

                    List<Feed> newFeeds = new ArrayList<>();
                    // Single-element array so the loop can update the cursor. The start value is
                    // the opposite extreme of the one taken, so it is still a sentinel only if no
                    // id parsed.
                    int[] cursorHolder = {"tab_top".equalsIgnoreCase(tabTitle) ? Integer.MIN_VALUE : Integer.MAX_VALUE};
                    List<FeedEntity> newEntities = new ArrayList<>();
                    executor = controller.getExecutor();

                    // Очищаем кэш ID при новой загрузке (когда localId == 0)
                    if (localId == 0) {
                        // On page zero the old ids are forgotten, so items already on screen are
                        // not filtered out of the fresh page.
                        existingIds.clear();
                    }

                    // Every parsed id moves the cursor, duplicates included, so a page of known
                    // ids still advances paging. A JSONException skips only that item; if it comes
                    // after "lid" is read, that id has already moved the cursor.
                    for (int i = 0; i < response.length(); i++) {
                        Feed feed = new Feed();
                        try {
                            JSONObject object = response.getJSONObject(i);
                            int id = object.getInt("lid");
                            if ("tab_top".equalsIgnoreCase(tabTitle)) {
                                cursorHolder[0] = Math.max(cursorHolder[0], id);
                            } else {
                                cursorHolder[0] = Math.min(cursorHolder[0], id);
                            }
                            // An id seen earlier in this page, or already listed when paging, is
                            // skipped; only new ids reach the list and the database batch.
                            if (!existingIds.contains(id)) {
                                feed.setImageUrl(object.getString("image"));
                                feed.setLink(object.getString("file"));
                                feed.setTime(object.getString("date"));
                                feed.setViews(object.getInt("views"));
                                feed.setId(id);
                                feed.setPage(object.getString("page"));
                                newFeeds.add(feed);
                                existingIds.add(id); // Добавляем в кэш
                                newEntities.add(new FeedEntity(id, feed.getImageUrl(), feed.getTime(), tabTitle, feed.getPage(), feed.getLink()));
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "getDataFromServer: Ошибка парсинга JSON: " + e.getMessage(), e);
                        }
                    }

                    // A page where every item was a duplicate or failed to parse shows nothing. A
                    // page of known ids still moves lastId past them; one where no id parsed
                    // leaves it.
                    if (newFeeds.isEmpty()) {
                        // The sentinels mean no id parsed, so the cursor is left where it was.
                        if (cursorHolder[0] != Integer.MIN_VALUE && cursorHolder[0] != Integer.MAX_VALUE) {
                            lastId = cursorHolder[0];
                        }
                        // Восстанавливаем кэш ID из текущего listFeed, если ответ не дал новых элементов
                        if (localId == 0) {
                            // On page zero the id set was cleared above, so it is rebuilt from the
                            // unchanged on-screen list to keep the two in step.
                            existingIds.clear();
                            for (Feed feed : listFeed) {
                                existingIds.add(feed.getId());
                            }
                        }
                        Log.e(TAG, "getDataFromServer: Ответ не содержит корректных элементов, кэш сохранён");
                        binding.progressbar.setVisibility(View.GONE);
                        binding.swipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    // The database is written off the UI thread. If the executor is shut down,
                    // this page is shown but not cached.
                    if (!executor.isShutdown()) {
                        executor.execute(() -> {
                            if (localId == 0) {
                                // A page-zero response replaces the tab's cache: old rows are
                                // cleared, the new ones inserted, then the trim query matching the
                                // tab's order runs.
                                db.feedDao().clearByTab(tabTitle);
                            }
                            for (FeedEntity entity : newEntities) {
                                db.feedDao().insert(entity);
                            }
                            // Удаляем старые записи
                            boolean isTopTab = "tab_top".equalsIgnoreCase(tabTitle);
                            if (isTopTab) {
                                db.feedDao().clearOldByTabAscending(tabTitle);
                            } else {
                                db.feedDao().clearOldByTab(tabTitle);
                            }
                        });
                    }

                    requireActivity().runOnUiThread(() -> {
                        // Page zero replaces the list. After the clear previousSize is 0, so a
                        // 20-item page is announced as 20 inserts from position 0.
                        if (localId == 0) {
                            listFeed.clear();
                            existingIds.clear();
                            for (Feed feed : newFeeds) {
                                existingIds.add(feed.getId());
                            }
                            adapter.notifyDataSetChanged();
                            showAppBarsAfterContentReset();
                        }
                        int previousSize = listFeed.size();
                        listFeed.addAll(newFeeds);
                        adapter.notifyItemRangeInserted(previousSize, newFeeds.size());
                        Log.d(TAG, "getDataFromServer: Добавлено " + newFeeds.size() +
                                " уникальных элементов, общее количество: " + listFeed.size());
                        binding.progressbar.setVisibility(View.GONE);
                        binding.swipeRefreshLayout.setRefreshing(false);
                        updateEmptyTextVisibility();
                    });

                    // Set on the main thread right after the UI work is posted, so the next
                    // scroll-triggered request uses this page's cursor.
                    lastId = cursorHolder[0];
                    Log.d(TAG, "getDataFromServer: Обновлён lastId: " + lastId);

                    if (localId == 0) {
                        isInitialLoadComplete = true;
                    }
                },
                error -> {
                    // Cleared before the attachment check so a detached fragment does not leave
                    // paging blocked.
                    isLoading = false;
                    if (!isAdded() || binding == null) return;
                    Log.e(TAG, "getDataFromServer: Ошибка Volley: " + error.getMessage(), error);
                    requireActivity().runOnUiThread(() -> {
                        binding.progressbar.setVisibility(View.GONE);
                        binding.swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), R.string.error_loading_data, Toast.LENGTH_SHORT).show();
                        updateEmptyTextVisibility();
                    });
                });

        // Volley retry policy: a 15-second timeout with up to 2 retries. A backoff multiplier of
        // 1.0 keeps each retry at 15 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 2, 1.0f));
        // The tag lets swipe refresh and onDestroy cancel every request this fragment queued.
        request.setTag(volleyTag);
        controller.addToRequestQueue(request, volleyTag);
    }

    private void showAppBarsAfterContentReset() {
        // Tells the host MainActivity, when it is one, that the list was replaced wholesale.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onContentReset();
        }
    }

    private void getData() {
        // Progress is shown only after all three checks pass; getDataFromServer then repeats its
        // own checks.
        if (!hasMoreData || isLoading || !isNetworkAvailable()) {
            Log.d(TAG, "getData: Загрузка отменена (hasMoreData=" + hasMoreData + ", isLoading=" + isLoading + ", сеть=" + isNetworkAvailable() + ")");
            return;
        }
        binding.progressbar.setVisibility(View.VISIBLE);
        getDataFromServer(lastId);
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (adapter == null || adapter.getItemCount() == 0) return false;
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // True once the last visible position is within three of the end. With 30 items,
            // position 27 qualifies; NO_POSITION, when nothing is laid out, never does.
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int totalItems = layoutManager.getItemCount();
            // Предзагрузка, когда пользователь в 3 элементах от конца
            return lastVisible != RecyclerView.NO_POSITION && lastVisible >= totalItems - 3;
        }
        return false;
    }

    private boolean isNetworkAvailable() {
        // requireContext throws when the fragment is not attached, so this is only called while it
        // is.
        ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) return false;

        // A network counts only if it has Wi-Fi, cellular or Ethernet transport; any other active
        // network reports no connection.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    private void updateEmptyTextVisibility() {
        if (emptyText != null) {
            // Shown exactly when listFeed is empty; the text view is missing only if the view was
            // never created.
            emptyText.setVisibility(listFeed.isEmpty() ? View.VISIBLE : View.GONE);
            Log.d(TAG, "updateEmptyTextVisibility: listFeed пуст = " + listFeed.isEmpty() + ", размер: " + listFeed.size());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null) {
            // The spinner is hidden on pause whatever load is in flight; the response handler
            // hides it again when data arrives.
            binding.progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // Detaching the adapter and scroll listeners first stops further paging triggers from
            // a view that is going away.
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
        }
        viewPool.clear();
        // Drops every task posted to the main-thread handler this fragment owns.
        handler.removeCallbacksAndMessages(null); // Очищаем все задачи в Handler
        // The binding is dropped with the view; callbacks that touch binding after this point
        // check it first.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Requests are cancelled only here and on refresh, not in onDestroyView, so a response can
        // arrive with no view. The callbacks' binding check handles that case.
        controller.getRequestQueueV().cancelAll(volleyTag);
        super.onDestroy();
    }
}
