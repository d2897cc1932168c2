package ru.calbero.wallpapers.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A wallpaper the user marked as a favourite, keyed by its server id.
 */
@Entity(tableName = "favorites")
public class FavoriteEntity {

    @PrimaryKey
    public int id;

    public String url;

    public String desc;

    public String preview;

    public String page;

    public FavoriteEntity(int id, String url, String desc, String preview, String page) {
        this.id = id;
        this.url = url;
        this.desc = desc;
        this.preview = preview;
        this.page = page;
    }
}
