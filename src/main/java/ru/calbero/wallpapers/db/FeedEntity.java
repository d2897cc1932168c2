/*
 * Room entity for one row of the `init` table: an int primary key column `ID` and five text
 * columns that may each be null, filled by the all-field constructor that FeedDao_Impl uses when
 * reading rows.
 */
package ru.calbero.wallpapers.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "init")
public class FeedEntity {

    @PrimaryKey
    @ColumnInfo(name = "ID")
    public int id;

    @ColumnInfo(name = "Imageurl")
    public String imageUrl;

    @ColumnInfo(name = "time")
    public String time;

    @ColumnInfo(name = "tab_type")
    public String tabType;

    @ColumnInfo(name = "page_url")
    public String pageURL;

    @ColumnInfo(name = "file_url")
    public String fileURL;

    public FeedEntity(int id, String imageUrl, String time, String tabType, String pageURL, String fileURL) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.time = time;
        this.tabType = tabType;
        this.pageURL = pageURL;
        this.fileURL = fileURL;
    }
}
