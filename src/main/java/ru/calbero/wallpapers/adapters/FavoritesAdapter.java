/*
 * Shows the saved favorite wallpapers in a grid, each row with a preview, a description and a
 * heart, and lets the user open a row in ClickedActivity or toggle it as a favorite. The adapter
 * keeps its own copy of the rows, which updateData replaces while DiffUtil animates only the rows
 * that differ. Toggling reads and writes the favorites DAO on the executor from AppController,
 * then posts list and view changes back to the main thread through the row's view. Removing a
 * favorite drops its row from the list, while binding always draws a filled heart.
 */
package ru.calbero.wallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.activity.ClickedActivity;
import ru.calbero.wallpapers.db.FavoriteDao;
import ru.calbero.wallpapers.db.FavoriteEntity;
import ru.calbero.wallpapers.model.FavDataModel;
import ru.calbero.wallpapers.util.AppController;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the rows; changed only by updateData and by the tasks
     * toggleFavorite posts to the main thread, so edits to a caller's list never reach it.
     */
    private final List<FavDataModel> data = new ArrayList<>();
    private final Context context;
    private final ExecutorService executor;
    private final AppController controller;
    private final FavoriteDao favoriteDao;

    /**
     * Copies the given rows instead of keeping the caller's list, and takes the favorites DAO and
     * the background executor from the AppController singleton.
     */
    public FavoritesAdapter(Context ctx, List<FavDataModel> data) {
        controller = AppController.getInstance();
        context = ctx;

        this.data.addAll(data);
        this.favoriteDao = AppController.getInstance().getDatabase().favoriteDao();
        this.executor = controller.getExecutor();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_view, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FavDataModel feed = data.get(position);

        // Cancels any image request still pending on this recycled view before the new load
        // starts, so an earlier row's preview cannot land on this one.
        Glide.with(holder.itemView).clear(holder.image);

        controller.loadImage(holder.image, feed.getPreview());

        holder.text.setText(feed.getDesc());
        // Every row here is a favorite, so the heart is always drawn filled.
        holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_filled);

        boolean isSwitchFav = controller.isFav();
        boolean isSwitchInfo = controller.isInfo();

        // Both states are set, so a recycled holder follows the current switches.
        holder.favoriteIcon.setVisibility(isSwitchFav ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(isSwitchInfo ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Rows match by id, and their contents match when id, url, desc, preview and page are all
     * equal, with Objects.equals handling nulls; example: old ids [1, 2, 3] and new ids [1, 3]
     * give one removal at position 1. The diff runs on the calling thread.
     */
    public void updateData(final List<FavDataModel> newData) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return data.size();
            }

            @Override
            public int getNewListSize() {
                return newData.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return data.get(oldItemPosition).getId() == newData.get(newItemPosition).getId();
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                FavDataModel oldItem = data.get(oldItemPosition);
                FavDataModel newItem = newData.get(newItemPosition);
                return oldItem.getId() == newItem.getId() &&
                        Objects.equals(oldItem.getUrl(), newItem.getUrl()) &&
                        Objects.equals(oldItem.getDesc(), newItem.getDesc()) &&
                        Objects.equals(oldItem.getPreview(), newItem.getPreview()) &&
                        Objects.equals(oldItem.getPage(), newItem.getPage());
            }
        });

        // The list is replaced only after calculateDiff, whose callback reads data as the old
        // list, and before dispatchUpdatesTo, so RecyclerView rebinds from the new rows.
        data.clear();
        data.addAll(newData);
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * A click on the image opens the wallpaper; a click on the heart or a long press on the image
     * toggles its favorite state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        ImageView image;
        ImageView favoriteIcon;
        TextView text;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.WallpaperImage);
            favoriteIcon = view.findViewById(R.id.favorite_icon);
            text = view.findViewById(R.id.infotext);

            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
            favoriteIcon.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder is no longer bound, for example during a removal
            // animation.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            try {
                // Wrapped in try, so a failure while building or starting the intent is logged
                // instead of ending the click with an exception.
                FavDataModel item = data.get(position);

                if (view.getId() == R.id.favorite_icon) {
                    toggleFavorite(item);
                } else {
                    // Passes the row to ClickedActivity as string extras: the id through
                    // String.valueOf, the description under WALLPAPER_DATE and a fixed view count
                    // of 32.
                    Intent intent = new Intent(context, ClickedActivity.class);
                    intent.putExtra("WALLPAPER", item.getUrl());
                    intent.putExtra("WALLPAPER_INFO", String.valueOf(item.getId()));
                    intent.putExtra("WALLPAPER_DATE", item.getDesc());
                    intent.putExtra("WALLPAPER_VIEWS", String.valueOf(32));
                    intent.putExtra("WALLPAPER_PAGE", item.getPage());
                    intent.putExtra("WALLPAPER_PREVIEW", item.getPreview());
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Log.e("SmartFons", "Ошибка клика: " + e.getMessage(), e);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getBindingAdapterPosition();
            // Returns false when the holder is unbound so the press goes unhandled; true consumes
            // it, so no click follows the long press.
            if (position == RecyclerView.NO_POSITION) return false;

            FavDataModel item = data.get(position);

            toggleFavorite(item);
            return true;
        }


        /**
         * The database read and write run on the executor. UI changes are posted back to the main
         * thread through itemView. The row is looked up again there, as an earlier removal or a
         * reload of the list may have moved it meanwhile.
         */
        private void toggleFavorite(FavDataModel item) {
            if (!executor.isShutdown()) executor.execute(() -> {
                // The stored state decides the direction of the toggle, not the heart that is
                // shown.
                boolean isFavorite = favoriteDao.isFavorite(item.getId());

                if (isFavorite) {
                    // Удаляем из избранного
                    favoriteDao.deleteById(item.getId());
                    itemView.post(() -> {
                        // Finds the item by equality; if it is already gone, for example after a
                        // second toggle, position is -1 and only the toast shows.
                        int position = data.indexOf(item);
                        if (position != -1) {
                            data.remove(position);
                            notifyItemRemoved(position);
                            // Marks the rows from the removed position onward as changed so they
                            // rebind at their shifted positions.
                            notifyItemRangeChanged(position, data.size());
                        }
                        Toast.makeText(context, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                    });
                } else {
                    // Добавляем в избранное
                    FavoriteEntity entity = new FavoriteEntity(
                            item.getId(), item.getUrl(), item.getDesc(), item.getPreview(), item.getPage());
                    favoriteDao.insert(entity);
                    itemView.post(() -> {
                        // The heart is already filled on bind here, so this only redraws it on the
                        // same holder.
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_filled);
                        Toast.makeText(context, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        }
    }
}
