/*
 * Lets the user search wallpapers and browse the results in a grid that is filled page by page
 * from a JSON web API. A submitted query or a tapped category tag goes through getData, which
 * checks connectivity and percent-encodes the text. It then calls getDataFromServer, which builds
 * the URL from the query and the running offset and appends the parsed rows to listFeed, the list
 * the ImageAdapter renders. Scrolling near the end calls getData again with isLoadMore=true and
 * the stored searchStr. The flag isLoading, the offset and existingIds are shared by these paths,
 * so pages are requested one at a time, in order and without repeated ids.
 */
package ru.calbero.wallpapers.fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.toolbox.JsonArrayRequest;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.wallpapers.Config;
import ru.calbero.wallpapers.MainActivity;
import ru.calbero.wallpapers.adapters.ImageAdapter;
import ru.calbero.wallpapers.databinding.FragmentSearchBinding;
import ru.calbero.wallpapers.model.Feed;
import ru.calbero.wallpapers.model.TagClass;
import ru.calbero.wallpapers.util.AppController;

public class SearchFragment extends Fragment {


    /**
     * View binding set in onCreateView and cleared in onDestroy; the request callbacks check
     * isAdded() before they touch it.
     */
    private FragmentSearchBinding binding;

    /**
     * Backing list shared with the adapter; it is only changed in place, followed by an adapter
     * notification, and is never replaced after onViewCreated.
     */
    private List<Feed> listFeed;
    private RecyclerView recyclerView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageAdapter adapter;
    /**
     * Put on every request so that cancelAll can drop pending ones, both on a new search and in
     * onDestroy.
     */
    private final String volleyTag = "SearchFragmentRequest";

    /**
     * Raw, unencoded text of the current search, reused for later pages; getData encodes it again
     * on every call.
     */
    private String searchStr = "space";

    private TagView tagGroup;
    private ArrayList<TagClass> tagList;

    /**
     * Number of rows already received for the current search, sent to the API as its offset; a new
     * search resets it to 0.
     */
    private int offset = 0;
    private boolean isLoading = false;
    /**
     * Ids ("lid") already shown for the current search; a row whose id is already in this set is
     * dropped.
     */
    private final Set<Integer> existingIds = new HashSet<>();

    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSearchBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }

        // The column count comes from settings as a string; it also scales the prefetch and view
        // cache sizes below.
        final int columns = Integer.parseInt(AppController.getInstance().isSpan());
        boolean showTags = AppController.getInstance().isTag();

        listFeed = new ArrayList<>();
        recyclerView = binding.HomeFragRecycler;
        ExtendedFloatingActionButton fab = binding.fab;
        tagGroup = binding.tagGroup;
        if (!showTags) tagGroup.setVisibility(View.GONE);

        // prepareTags must run before setTags, because setTags reads tagList.
        prepareTags();
        setTags();

        SearchView searchView = binding.searchQ;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Stores the raw query for paging and starts a fresh search; returning false leaves
            // SearchView's default submit handling in place.
            public boolean onQueryTextSubmit(String query) {
                searchStr = query;
                offset = 0;
                getData(query, false);
                return false;
            }

            // Returning true marks each edit as handled, so a search runs only on submit and not
            // on every keystroke.
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

        // setQuery with submit=true calls onQueryTextSubmit, so a tag searches by its code while
        // the hint shows its display name.
        tagGroup.setOnTagClickListener((tag, position) -> {
            String name = tagList.get(position).getName();
            String code = tagList.get(position).getCode();
            searchView.setQueryHint(name);
            searchView.setQuery(code, true);
        });

        adapter = new ImageAdapter(listFeed, getContext());
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);

        // Example: with 3 columns, 12 items are prefetched and 9 off-screen views are kept in the
        // cache.
        layoutManager.setInitialPrefetchItemCount(columns * 4);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(columns * 3);
        // Keeps up to 20 recycled views of view type 0, the type a RecyclerView.Adapter reports
        // unless it overrides getItemViewType.
        viewPool.setMaxRecycledViews(0, 20);
        recyclerView.setRecycledViewPool(viewPool);
        recyclerView.setAdapter(adapter);

        // Posting defers the scroll until after the first layout pass.
        recyclerView.post(() -> recyclerView.scrollToPosition(0));

        fab.setOnClickListener(v -> recyclerView.post(() -> recyclerView.smoothScrollToPosition(0)));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onContentScrolled(dy);
                }

                // A positive dy means the user is scrolling down: the button is hidden 4 seconds
                // later and the next page is considered. Scrolling back up shows the button again.
                if (dy > 0) {
                    handler.postDelayed(() -> fab.setVisibility(View.GONE), 4000);
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                        Log.d("SmartFons", "Прокрутка: visible=" + visibleItemCount + ", total=" + totalItemCount + ", first=" + pastVisibleItems);

                        // Loads the next page once the visible window reaches within 5 items of
                        // the end. Example: 9 visible items, the first at 12 and 25 in total give
                        // 21 >= 20, so a page is requested.
                        if (!isLoading && (visibleItemCount + pastVisibleItems) >= (totalItemCount - 5)) {
                            // findFirstVisibleItemPosition returns -1 (NO_POSITION) when nothing
                            // is laid out, and no page is requested then.
                            if (pastVisibleItems >= 0) {
                                Log.d("SmartFons", "Запуск пагинации, searchStr=" + searchStr + ", offset=" + offset);
                                getData(searchStr, true);
                            }
                        }
                    }
                } else if (dy < 0) {
                    fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the button is also hidden after 4 seconds.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(() -> fab.setVisibility(View.GONE), 4000);
                }
            }
        });

        // Initial search for the default query.
        getData(searchStr, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Asks the adapter to reload its favorite ids each time the fragment resumes.
            adapter.refreshFavoriteIds();
        }
    }

    /**
     * Returns true only when the active network has a Wi-Fi, cellular or Ethernet transport; any
     * other transport counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) return false;
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        );
    }

    /**
     * Loads one page of search results; isLoadMore=false resets the list, the seen-id set and the
     * offset before the request, true appends to the current list. The isLoading check drops a
     * page call made while another request is still in flight, so scroll events cannot stack
     * duplicate page requests; a new search cancels that request instead.
     */
    private void getDataFromServer(String searchStr, boolean isLoadMore) {
        // A new search cancels the queued tagged requests and clears isLoading, so the check below
        // does not drop it.
        if (!isLoadMore) {
            AppController.getInstance().getRequestQueueV().cancelAll(volleyTag);
            isLoading = false;
        }
        if (isLoading) {
            Log.d("SmartFons", "Пропущен запрос, isLoading=true");
            return;
        }

        isLoading = true;
        if (isAdded()) {
            requireActivity().runOnUiThread(() ->
                    binding.progressContainer.setVisibility(View.VISIBLE));
        }

        // For a new search, the old results are cleared and the empty grid is shown before the
        // request goes out, and MainActivity is told that the content was reset.
        if (!isLoadMore) {
            listFeed.clear();
            existingIds.clear();
            offset = 0;

            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).onContentReset();
                    }
                });
            }
        }

        // The query arrives already percent-encoded from getData; the offset selects the page.
        String url = "https://wallpapers-api.example/api_walls_new.php" + "?op=4&q=" + searchStr + "&offset=" + offset;
        Log.d("SmartFons", "Запрос пагинации: " + url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                url,
                response -> {
                    // A response that arrives after the fragment is detached is ignored, because
                    // requireActivity() and binding would fail at that point; isLoading is still
                    // cleared, so loading works again when the fragment comes back.
                    if (!isAdded()) {
                        isLoading = false;
                        return;
                    }

                    Log.d("SmartFons", "Ответ API, элементов: " + response.length());
                    // oldSize is taken before appending, so the insert notification covers exactly
                    // the new rows. Example: 40 existing rows plus 18 new ones notify positions 40
                    // to 57.
                    int oldSize = listFeed.size();
                    int addedCount = 0;

                    for (int i = 0; i < response.length(); i++) {
                        Feed feed = new Feed();
                        // Each row is parsed in its own try block, so a malformed row is logged
                        // and skipped while the other rows still load.
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            feed.setImageUrl(obj.getString("image"));
                            feed.setLink(obj.getString("file"));
                            feed.setTime(obj.getString("date"));
                            feed.setViews(obj.getInt("views"));
                            int id = obj.getInt("lid");
                            feed.setId(id);
                            feed.setPage(obj.getString("page"));

                            // Set.add returns false for an id already seen, so a row repeated
                            // across pages is dropped.
                            if (existingIds.add(id)) {
                                listFeed.add(feed);
                                addedCount++;
                            }
                        } catch (JSONException e) {
                            Log.e("SmartFons", "Ошибка парсинга JSON: " + e.getMessage(), e);
                        }
                    }

                    // The offset grows by every row returned, counting duplicates and unparsable
                    // rows too, so the next page starts after this one. Example: offset 0 with 30
                    // rows returned moves to 30 even if only 28 were added.
                    offset += response.length();
                    Log.d("SmartFons", "Добавлено новых элементов: " + addedCount + ", новый offset: " + offset);
                    int finalAddedCount = addedCount;

                    requireActivity().runOnUiThread(() -> {
                        if (!isLoadMore) {
                            // A fresh search shows its results from the top.
                            recyclerView.scrollToPosition(0);
                        }

                        if (finalAddedCount > 0) {
                            adapter.notifyItemRangeInserted(oldSize, finalAddedCount);
                        }
                        // isLoading is cleared only after the adapter has been notified of the new
                        // rows.
                        isLoading = false;
                        binding.progressContainer.setVisibility(View.GONE);
                    });
                },
                error -> {
                    // The flag is cleared on error as well, detached or not; otherwise a single
                    // failed request would block all further loading.
                    isLoading = false;
                    if (!isAdded()) return;
                    Log.e("SmartFons", "Ошибка API: " + error.getMessage(), error);
                    requireActivity().runOnUiThread(() -> {
                        binding.progressContainer.setVisibility(View.GONE);
                        Toast.makeText(getContext(), "Ошибка загрузки данных", Toast.LENGTH_SHORT).show();
                    });
                }
        );

        jsonArrayRequest.setTag(volleyTag);
        AppController.getInstance().addToRequestQueue(jsonArrayRequest, volleyTag);
    }

    private void getData(String searchStr, boolean isLoadMore) {
        // When offline, it hides the spinner, shows a toast and sends no request; the offset and
        // the list are left unchanged.
        if (!isNetworkAvailable()) {
            if (isAdded()) {
                requireActivity().runOnUiThread(() -> {
                    binding.progressContainer.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "Нет подключения к интернету", Toast.LENGTH_SHORT).show();
                });
            }
            return;
        }

        // Percent-encode the query so it cannot add or alter URL parameters
        final String search = Uri.encode(searchStr);
        if (isAdded()) {
            requireActivity().runOnUiThread(() ->
                    binding.progressContainer.setVisibility(View.VISIBLE));
        }
        // getDataFromServer receives the encoded text, while the searchStr field keeps the raw
        // text.
        getDataFromServer(search, isLoadMore);
    }

    private void prepareTags() {
        tagList = new ArrayList<>();
        try {
            // Config.CATS is parsed as a JSON array of objects, each read for a "code" and a
            // "name".
            JSONArray tagsArray = new JSONArray(Config.CATS);

            for (int i = 0; i < tagsArray.length(); i++) {
                JSONObject tagObj = tagsArray.getJSONObject(i);
                if (tagObj != null) {
                    String code = tagObj.optString("code", "");
                    String name = tagObj.optString("name", "");
                    // Entries with an empty or missing code or name are logged and skipped.
                    if (!code.isEmpty() && !name.isEmpty()) {
                        tagList.add(new TagClass(code, name));
                    } else {
                        Log.w("SmartFons", "Пропущен тег с индексом " + i + ": пустое имя или код");
                    }
                } else {
                    Log.w("SmartFons", "Элемент с индексом " + i + " равен null");
                }
            }
        } catch (JSONException e) {
            Log.e("SmartFons", "Ошибка парсинга тегов: " + e.getMessage(), e);
            Toast.makeText(getContext(), "Ошибка загрузки тегов", Toast.LENGTH_SHORT).show();
        }
    }

    private void setTags() {
        ArrayList<Tag> tags = new ArrayList<>();
        for (TagClass tagClass : tagList) {
            Tag tag = new Tag(tagClass.getName());

            try {
                // A color string that Color.parseColor cannot read falls back to gray.
                tag.layoutColor = Color.parseColor(tagClass.getColor());
            } catch (IllegalArgumentException e) {
                Log.w("SmartFons", "Неверный цвет для тега " + tagClass.getName() + ": " + tagClass.getColor());
                tag.layoutColor = Color.GRAY;
            }
            tags.add(tag);
        }
        tagGroup.addTags(tags);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null) {
            // Hides the progress indicator whenever the fragment leaves the foreground.
            binding.progressContainer.setVisibility(View.GONE);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending tagged requests and all delayed button-hiding callbacks, so none of them
        // run after binding is cleared.
        AppController.getInstance().getRequestQueueV().cancelAll(volleyTag);
        handler.removeCallbacksAndMessages(null);
        binding = null;
    }
}
