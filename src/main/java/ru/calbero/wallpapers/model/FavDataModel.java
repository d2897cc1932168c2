/*
 * A mutable holder for the same five fields that FavoriteEntity stores: id, url, desc, preview and
 * page. Each setter stores its argument unchanged and each getter returns it, with no checks or
 * copies.
 */
package ru.calbero.wallpapers.model;

/**
 * A stored favourite as the favourites list shows it.
 */
public class FavDataModel {
    /**
     * Reads 0 until setId runs; the String fields read null until set.
     */
    private int id;
    private String url;
    private String desc;
    private String preview;
    private String page;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
