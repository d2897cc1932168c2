/*
 * Room queries on the favorites table, looked up and deleted by wallpaper id.
 */
package ru.calbero.wallpapers.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavoriteDao {

    /**
     * REPLACE overwrites a row whose id is already stored, so marking the same wallpaper twice
     * leaves one entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavoriteEntity favorite);

    @Query("SELECT EXISTS(SELECT 1 FROM favorites WHERE id = :id)")
    boolean isFavorite(int id);

    @Query("DELETE FROM favorites WHERE id = :id")
    void deleteById(int id);

    @Query("SELECT id FROM favorites")
    List<Integer> getAllIds();

    /**
     * Room re-runs this query and emits a new list each time the favorites table changes.
     */
    @Query("SELECT * FROM favorites")
    LiveData<List<FavoriteEntity>> getAllLiveData();

    @Query("DELETE FROM favorites")
    void clear();
}
