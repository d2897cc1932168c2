/*
 * Favourites screen: a grid observes Room's favourites LiveData for as long as the view lives.
 * Each emission rebuilds the fragment's `data` list from FavoriteEntity rows, passes it to
 * FavoritesAdapter, hides the progress overlay and toggles the empty message. Scroll events go to
 * MainActivity and also drive a floating button. The button appears on upward scrolls, hides four
 * seconds after downward scrolls or once scrolling stops, and scrolls back to the top when tapped.
 * Delayed hides run through one main-thread Handler, whose pending callbacks are all dropped in
 * onDestroyView.
 */
package ru.calbero.wallpapers.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.calbero.wallpapers.MainActivity;
import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.adapters.FavoritesAdapter;
import ru.calbero.wallpapers.databinding.FragmentHomeBinding;
import ru.calbero.wallpapers.db.AppDatabase;
import ru.calbero.wallpapers.db.FavoriteEntity;
import ru.calbero.wallpapers.model.FavDataModel;
import ru.calbero.wallpapers.util.AppController;

public class FavouritesFragment extends Fragment {

    private final AppController controller = AppController.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<FavDataModel> data = new ArrayList<>();
    private FragmentHomeBinding binding;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private FrameLayout progressBar;
    private FavoritesAdapter adapter;
    private AppDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = controller.getDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The column count arrives as a string; a value that is not an integer throws
        // NumberFormatException here.
        int span = Integer.parseInt(controller.isSpan());
        recyclerView = binding.recyclerView;
        progressBar = binding.progressbar;
        emptyText = view.findViewById(R.id.empty_text);

        // Stays visible until the first LiveData emission arrives.
        progressBar.setVisibility(View.VISIBLE);

        adapter = new FavoritesAdapter(requireContext(), data);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), span));
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);

        // Подписка на LiveData избранного
        db.favoriteDao().getAllLiveData().observe(getViewLifecycleOwner(), favoriteEntities -> {
            // Clearing first makes the list mirror the emitted rows instead of piling them up. The
            // observer is tied to the view lifecycle owner, so it stops when the view is destroyed
            // and subscribes again with a new view.
            data.clear();
            for (FavoriteEntity entity : favoriteEntities) {
                FavDataModel model = new FavDataModel();
                model.setId(entity.id);
                model.setUrl(entity.url);
                model.setDesc(entity.desc);
                model.setPreview(entity.preview);
                model.setPage(entity.page);
                data.add(model);
            }
            adapter.updateData(data);

            // Сброс прокрутки при обновлении списка избранного
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onContentReset();
            }

            // Runs on every emission, an empty one included, after which the empty message is
            // shown.
            progressBar.setVisibility(View.GONE);
            updateEmptyTextVisibility();
            Log.d("SmartFons", "Избранное обновлено: " + data.size() + " элементов");
        });

        ExtendedFloatingActionButton fab = binding.fab;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).onContentScrolled(dy);
                }
                // Each scroll event with positive dy posts another hide 4000 ms later. Negative dy
                // shows the button at once but does not cancel hides that are already posted.
                if (dy > 0) {
                    handler.postDelayed(() -> {
                        // Skips the hide once onDestroy has cleared binding.
                        if (binding != null) {
                            fab.setVisibility(View.GONE);
                        }
                    }, 4000);
                } else if (dy < 0) {
                    fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reaching the idle state also posts a hide, so the button disappears four seconds
                // after scrolling stops, whatever the direction.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.postDelayed(() -> {
                        if (binding != null) {
                            fab.setVisibility(View.GONE);
                        }
                    }, 4000);
                }
            }
        });

        // Posting defers the smooth scroll to the RecyclerView's next turn of the message queue.
        fab.setOnClickListener(v -> recyclerView.post(()
                -> recyclerView.smoothScrollToPosition(0)));

        SwipeRefreshLayout swipeRefreshLayout = binding.swipeRefreshLayout;
        // A refresh only stops the spinner at once; the list changes solely through the LiveData
        // observer.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
    }

    private void updateEmptyTextVisibility() {
        if (emptyText != null) {
            emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending hide, so none runs against a torn-down view.
        handler.removeCallbacksAndMessages(null);
        // Detaching the adapter and scroll listeners drops their references to the old views
        // before the view is destroyed.
        recyclerView.setAdapter(null);
        recyclerView.clearOnScrollListeners();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding = null;
    }
}
