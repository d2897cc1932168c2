/*
 * Shows the wallpaper feed in a grid: each row loads its image through AppController, shows how
 * long ago it was posted with the count's plural form chosen by its last digits, and draws a heart
 * from the cached favoriteIds. favoriteIds mirrors the favorites table; refreshFavoriteIds reloads
 * it on the executor and repaints only the rows whose state changed, through a payload bind that
 * touches just the heart. Tapping the image opens ClickedActivity, while tapping the heart or long
 * pressing toggles the favorite in the DAO, the set and the holder. Stable ids come from each
 * feed's id.
 */
package ru.calbero.wallpapers.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.activity.ClickedActivity;
import ru.calbero.wallpapers.db.FavoriteDao;
import ru.calbero.wallpapers.db.FavoriteEntity;
import ru.calbero.wallpapers.model.Feed;
import ru.calbero.wallpapers.util.AppController;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference, so getItemCount, getItemId and every bind read it
     * directly; the caller must notify the adapter whenever it changes.
     */
    private final List<Feed> jsonFeed;
    private final Context context;
    /**
     * A concurrent set, because the executor thread adds and removes ids while the main thread
     * reads it during binds.
     */
    private final Set<Integer> favoriteIds;
    /**
     * Only refreshFavoriteIds reads this weak reference, to skip posting UI work once the context
     * is gone; the rest of the class uses the strong context field.
     */
    private final WeakReference<Context> contextRef; // Слабая ссылка на контекст
    private final AppController controller;
    private final FavoriteDao favoriteDao;

    /**
     * Marker payload: notifyItemChanged with it lets the three-argument onBindViewHolder redraw
     * only the heart and leave the loaded image alone. contains finds it by identity, as Object's
     * equals compares references.
     */
    private static final Object FAVORITE_PAYLOAD = new Object();

    /**
     * The server text has no zone, so parsed times are read as Moscow local time.
     */
    private static final DateTimeFormatter SERVER_TIME_FORMATTER = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.of("Europe/Moscow"));

    public ImageAdapter(List<Feed> jsonFeed, Context context) {
        this.favoriteIds = ConcurrentHashMap.newKeySet();

        controller = AppController.getInstance();
        this.jsonFeed = jsonFeed;
        this.contextRef = new WeakReference<>(context); // Инициализируем слабую ссылку
        this.context = context;
        this.favoriteDao = AppController.getInstance().getDatabase().favoriteDao();
        // Stable ids come from getItemId, so feed ids must be unique within the list.
        setHasStableIds(true); // Включаем Stable IDs
        // Starts the first load of favorite ids; rows bound before it ends show an empty heart
        // until the changed ids are posted back.
        refreshFavoriteIds();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Feed feed = jsonFeed.get(position);

        // Загружаем изображение (тяжелая операция)
        controller.loadImage(holder.image, feed.getImageUrl());

        // Остальные операции
        holder.txt.setText(getRelativeTime(feed.getTime()));
        // The heart comes from the cached set instead of the database, so a bind does no disk
        // work.
        bindFavoriteIcon(holder, feed.getId());

        boolean isSwitchFav = controller.isFav();
        boolean isSwitchInfo = controller.isInfo();

        holder.favoriteIcon.setVisibility(isSwitchFav ? View.VISIBLE : View.GONE);
        holder.txt.setVisibility(isSwitchInfo ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A favorite payload repaints only the heart; anything else goes to the base class, which
        // calls the two-argument onBindViewHolder for a full bind.
        if (!payloads.isEmpty() && payloads.contains(FAVORITE_PAYLOAD)) {
            Feed feed = jsonFeed.get(position);

            boolean isFav = favoriteIds.contains(feed.getId());
            holder.favoriteIcon.setImageResource(
                    isFav ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_border
            );
        } else {
            // Если нет payload избранного → вызываем полный onBindViewHolder
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private void bindFavoriteIcon(ViewHolder holder, int feedId) {
        holder.favoriteIcon.setImageResource(favoriteIds.contains(feedId)
                ? R.drawable.ic_favorite_filled
                : R.drawable.ic_favorite_border);
    }

    /**
     * Compares the cached ids with the database and collects both the removed and the added ids,
     * so only rows whose heart changes get repainted. Example: cached {1, 2} and stored {2, 3}
     * give removed {1} and added {3}, so rows with id 1 or 3 get a payload update. When the sets
     * match, nothing is posted.
     */
    public void refreshFavoriteIds() {
        ExecutorService executor = controller.getExecutor();
        if (executor.isShutdown()) return;


            executor.execute(() -> {
                try {
                    // Старый список ID
                    Set<Integer> oldFavIds = new HashSet<>(favoriteIds);

                    // Загружаем актуальные ID из БД
                    Set<Integer> currentFavIds = new HashSet<>(favoriteDao.getAllIds());

                    // Собираем ID, которые реально изменились
                    Set<Integer> changedPositions = new HashSet<>();

                    // Находим элементы, которые были в избранном, но их больше нет (нужно убрать сердечко)
                    Set<Integer> removed = new HashSet<>(oldFavIds);
                    removed.removeAll(currentFavIds);
                    changedPositions.addAll(removed);

                    // Находим элементы, которые стали в избранном (нужно добавить сердечко)
                    Set<Integer> added = new HashSet<>(currentFavIds);
                    added.removeAll(oldFavIds);
                    changedPositions.addAll(added);

                    // Обновляем локальный набор
                    // The set is updated in place rather than reassigned, because the field is
                    // final and shared with the holders; ids that stay are never missing from it
                    // while a row binds.
                    favoriteIds.retainAll(currentFavIds);
                    favoriteIds.addAll(currentFavIds);

                    // Проверяем контекст
                    Context ctx = contextRef.get();
                    // The posted loop runs on the main looper and scans every row, because the
                    // collected values are feed ids, not positions.
                    if (ctx != null && !changedPositions.isEmpty()) {
                        new Handler(ctx.getMainLooper()).post(() -> {
                            for (int i = 0; i < jsonFeed.size(); i++) {
                                int id = jsonFeed.get(i).getId();
                                if (changedPositions.contains(id)) {
                                    notifyItemChanged(i, FAVORITE_PAYLOAD);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure while reading the database is only logged, and favoriteIds keeps
                    // its previous ids.
                    Log.e("SmartFons", "Ошибка загрузки избранного: " + e.getMessage(), e);
                }
            });

    }

    @Override
    public long getItemId(int position) {
        Feed feed = jsonFeed.get(position);
        // The int id widens to long and becomes the row's stable id.
        return feed.getId();
    }

    @Override
    public int getItemCount() {
        return jsonFeed.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels the image load so a recycled view does not show or receive the previous row's
        // picture. The application's Glide is asked, as the screen may already be destroyed when
        // its grid lets the rows go.
        Glide.with(holder.itemView.getContext().getApplicationContext()).clear(holder.image);
    }


    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        ImageView image;
        ImageView favoriteIcon;
        TextView txt;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.WallpaperImage);
            favoriteIcon = view.findViewById(R.id.favorite_icon);
            txt = view.findViewById(R.id.infotext);

            image.setOnClickListener(this);
            image.setOnLongClickListener(this);
            favoriteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Any exception here is swallowed, so a failed start leaves the screen as it was.
            try {
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                Feed feed = jsonFeed.get(position);

                if (view.getId() == R.id.favorite_icon) {
                    toggleFavorite(feed);
                } else {
                    // The image URL goes under both WALLPAPER_IMG and WALLPAPER_PREVIEW, while
                    // WALLPAPER carries the feed's link and WALLPAPER_DATE the raw server time.
                    Intent intent = new Intent(context, ClickedActivity.class);
                    intent.putExtra("WALLPAPER", feed.getLink());
                    intent.putExtra("WALLPAPER_IMG", feed.getImageUrl());
                    intent.putExtra("WALLPAPER_INFO", String.valueOf(feed.getId()));
                    intent.putExtra("WALLPAPER_DATE", feed.getTime());
                    intent.putExtra("WALLPAPER_VIEWS", String.valueOf(feed.getViews()));
                    intent.putExtra("WALLPAPER_PREVIEW", feed.getImageUrl());
                    intent.putExtra("WALLPAPER_PAGE", feed.getPage());
                    context.startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getBindingAdapterPosition();
            // Returns false when unbound so the press goes unhandled; true consumes it so no click
            // follows.
            if (position == RecyclerView.NO_POSITION) return false;

            Feed feed = jsonFeed.get(position);
            toggleFavorite(feed);
            return true;
        }


        /**
         * Runs on the executor and asks the DAO for the stored state, then changes the database
         * and favoriteIds together so later binds agree with it. The new entity gets the image URL
         * in both its second and fourth arguments and the server time in the third.
         */
        private void toggleFavorite(Feed feed) {
            ExecutorService executor = controller.getExecutor();
            if (!executor.isShutdown()) {
                executor.execute(() -> {
                    boolean isFavorite = favoriteDao.isFavorite(feed.getId());
                    if (isFavorite) {
                        // Удаляем из избранного
                        favoriteDao.deleteById(feed.getId());
                        // With the set kept in step with the database, the next refreshFavoriteIds
                        // finds no change for this id and posts no repaint for it.
                        favoriteIds.remove(feed.getId()); // Обновляем локальный Set

                        // The heart is updated directly on this holder, because the task captured
                        // it, unless the holder was rebound to another row meanwhile.
                        itemView.post(() -> {
                            if (getItemId() == feed.getId()) favoriteIcon.setImageResource(R.drawable.ic_favorite_border);
                            Toast.makeText(context, R.string.removed_from_favorites, Toast.LENGTH_SHORT).show();
                        });
                    } else {
                        // Добавляем в избранное
                        FavoriteEntity entity = new FavoriteEntity(
                                feed.getId(),
                                feed.getImageUrl(),
                                feed.getTime(),
                                feed.getImageUrl(),
                                feed.getPage()
                        );
                        favoriteDao.insert(entity);
                        favoriteIds.add(feed.getId()); // Обновляем локальный Set

                        itemView.post(() -> {
                            if (getItemId() == feed.getId()) favoriteIcon.setImageResource(R.drawable.ic_favorite_filled);
                            Toast.makeText(context, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        }
    }

    /**
     * Picks the first unit under its limit: minutes under 60, hours under 24, days under 30,
     * months counted as days / 30 under 12, else years as days / 365. Example: a 50-day gap has
     * days 50 and months 1, so it shows 1 in the month unit. Math.abs makes a future time read
     * like a past one, and text that does not parse is returned as it was.
     */
    private String getRelativeTime(String serverTime) {
        try {
            // Преобразуем время с сервера в ZonedDateTime, парсим как зону GMT+3
            ZonedDateTime serverZonedDateTime = ZonedDateTime.parse(serverTime, SERVER_TIME_FORMATTER);

            // Now is taken in the device zone; Duration.between compares instants, so the two
            // zones do not shift the gap.
            ZonedDateTime currentTime = ZonedDateTime.now(ZoneId.systemDefault());
            Duration duration = Duration.between(serverZonedDateTime, currentTime);

            long minutes = Math.abs(duration.toMinutes());
            long hours = Math.abs(duration.toHours());
            long days = Math.abs(duration.toDays());
            long months = Math.abs(duration.toDays() / 30);
            long years = Math.abs(duration.toDays() / 365);

            // Example: a 90-minute gap has minutes 90 and hours 1, so it shows 1 in the hour unit.
            if (minutes < 60) {
                return formatRelativeTime(minutes, context.getString(R.string.minute_unit));
            } else if (hours < 24) {
                return formatRelativeTime(hours, context.getString(R.string.hour_unit));
            } else if (days < 30) {
                return formatRelativeTime(days, context.getString(R.string.day_unit));
            } else if (months < 12) {
                return formatRelativeTime(months, context.getString(R.string.month_unit));
            } else {
                return formatRelativeTime(years, context.getString(R.string.year_unit));
            }
        } catch (Exception e) {
            return serverTime; // Возвращаем исходное время в случае ошибки
        }
    }

    /**
     * A value of 0, as for a gap under one minute, returns the just-now text instead of a count.
     */
    private String formatRelativeTime(long value, String unit) {
        if (value == 0) {
            return context.getString(R.string.just_now);
        }

        String declension = "";
        if (String.valueOf(value).endsWith("1")) {
            declension = context.getString(R.string.back);
        } else if (String.valueOf(value).endsWith("2") || String.valueOf(value).endsWith("3")) {
            declension = context.getString(R.string.back);
        } else if (String.valueOf(value).endsWith("4")) {
            declension = context.getString(R.string.back);
        } else {
            declension = context.getString(R.string.back);
        }

        // The match depends on the unit resource text equalling these literals; any other unit
        // text falls to the default and is printed unchanged after the count.
        return switch (unit) {
            case "мин" -> value + " " + getMinuteDeclension(value) + " " + declension;
            case "час" -> value + " " + getHourDeclension(value) + " " + declension;
            case "день" -> value + " " + getDayDeclension(value) + " " + declension;
            case "месяц" -> value + " " + getMonthDeclension(value) + " " + declension;
            case "год" -> value + " " + getYearDeclension(value) + " " + declension;
            default -> value + " " + unit + " " + declension;
        };
    }

    // Склонение для минут
    private String getMinuteDeclension(long value) {
        long lastDigit = value % 10;
        long lastTwoDigits = value % 100;


        // Checked first, so 11 to 14 take many even though their last digit is 1 to 4.
        if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
            return context.getString(R.string.minute_many);
        }


        if (lastDigit == 1) {
            return context.getString(R.string.minute_one);
        }


        if (lastDigit >= 2 && lastDigit <= 4) {
            return context.getString(R.string.minute_few);
        }


        return context.getString(R.string.minute_many);
    }

    // Склонение для часов
    private String getHourDeclension(long value) {
        long lastDigit = value % 10;
        long lastTwoDigits = value % 100;


        if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
            return context.getString(R.string.hour_many);
        }


        if (lastDigit == 1) {
            return context.getString(R.string.hour_one);
        }


        if (lastDigit >= 2 && lastDigit <= 4) {
            return context.getString(R.string.hour_few);
        }


        return context.getString(R.string.hour_many);
    }

    // Склонение для дней
    private String getDayDeclension(long value) {
        long lastDigit = value % 10;
        long lastTwoDigits = value % 100;


        if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
            return context.getString(R.string.day_many);
        }


        if (lastDigit == 1) {
            return context.getString(R.string.day_one);
        }


        if (lastDigit >= 2 && lastDigit <= 4) {
            return context.getString(R.string.day_few);
        }


        return context.getString(R.string.day_many);
    }

    // Склонение для месяцев
    private String getMonthDeclension(long value) {
        long lastDigit = value % 10;
        long lastTwoDigits = value % 100;


        if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
            return context.getString(R.string.month_many);
        }


        if (lastDigit == 1) {
            return context.getString(R.string.month_one);
        }


        if (lastDigit >= 2 && lastDigit <= 4) {
            return context.getString(R.string.month_few);
        }


        return context.getString(R.string.month_many);
    }

    // Склонение для лет
    private String getYearDeclension(long value) {
        long lastDigit = value % 10;
        long lastTwoDigits = value % 100;


        if (lastTwoDigits >= 11 && lastTwoDigits <= 19) {
            return context.getString(R.string.year_many);
        }


        if (lastDigit == 1) {
            return context.getString(R.string.year_one);
        }


        if (lastDigit >= 2 && lastDigit <= 4) {
            return context.getString(R.string.year_few);
        }


        return context.getString(R.string.year_many);
    }
}
