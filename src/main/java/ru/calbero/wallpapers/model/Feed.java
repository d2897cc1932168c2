/*
 * A mutable bean in which each setter stores its argument unchanged and each getter returns the
 * stored value, with no validation or copying. Nothing in the class links the fields to one
 * another.
 */
package ru.calbero.wallpapers.model;

/**
 * One wallpaper of a server feed: id, thumbnail address, file address, date, views and page.
 */
public class Feed {
    /**
     * Until their setters run, the int fields id, views and count read 0 and the String fields
     * read null.
     */
    private int id;
    private String imageUrl;
    private String link;
    private String time;
    private int views;
    private String page;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
