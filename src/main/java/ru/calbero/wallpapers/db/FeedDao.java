/*
 * Reads and trims the cached feed in the init table tab by tab. Each read and each trim is capped
 * at 200 rows, newest-first or oldest-first.
 */
package ru.calbero.wallpapers.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Stored feed rows, one set per tab. FeedDao_Impl holds the generated code for these queries.
 */
@Dao
public interface FeedDao {

    /**
     * IGNORE keeps the row already stored under that ID and drops the new one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(FeedEntity feed);

    @Query("SELECT * FROM init WHERE tab_type = :tabType ORDER BY id DESC LIMIT 200")
    List<FeedEntity> getAllByTab(String tabType);

    @Query("SELECT * FROM init WHERE tab_type = :tabType ORDER BY id ASC LIMIT 200")
    List<FeedEntity> getAllByTabAscending(String tabType);

    @Query("SELECT * FROM init WHERE ID = :id")
    FeedEntity getById(int id);

    @Query("DELETE FROM init")
    void clear();

    @Query("DELETE FROM init WHERE tab_type = :tabType")
    void clearByTab(String tabType);

    /**
     * Keeps the tab's 200 highest ids, the same rows getAllByTab returns, and deletes the rest;
     * other tabs are untouched.
     */
    @Query("DELETE FROM init WHERE tab_type = :tabType AND id NOT IN (SELECT id FROM init WHERE tab_type = :tabType ORDER BY id DESC LIMIT 200)")
    void clearOldByTab(String tabType);

    /**
     * Same trim, but keeps the 200 lowest ids to match getAllByTabAscending.
     */
    @Query("DELETE FROM init WHERE tab_type = :tabType AND id NOT IN (SELECT id FROM init WHERE tab_type = :tabType ORDER BY id ASC LIMIT 200)")
    void clearOldByTabAscending(String tabType);
}
