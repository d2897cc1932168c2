/*
 * A version 1 Room database over the feed and favourites tables; with exportSchema off, no schema
 * file is written.
 */
package ru.calbero.wallpapers.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {FeedEntity.class, FavoriteEntity.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract FeedDao feedDao();

    public abstract FavoriteDao favoriteDao();
}
