/*
 * Holds compile-time string constants: endpoint URLs for the wallpaper feed, search, upload,
 * delete and file-list calls, store and update page links, JSON key names, a log tag and a JSON
 * category list. Service URLs are built by concatenating a shared base with an op parameter.
 * Several end in an open parameter such as lastId=, q= or u=, so callers append the value directly
 * to the string.
 */
package ru.calbero.wallpapers;

/**
 * Every member is a static final String built only from literals and other constants, so each is a
 * constant expression that the compiler inlines into the classes using it, and those classes must
 * be recompiled when a value changes.
 */
public class Config {
    //SmartFons API
    public static final String BASE_URL = "https://walls-api.example/api_walls_new.php?op=";
    /**
     * Ends with lastId= so a caller appends the id to page from; appending 120, for example,
     * yields BASE_URL followed by 1&lastId=120.
     */
    public static final String GALLERY_URL = BASE_URL + "1&lastId="; // main feed
    public static final String GALLERY_URL_DESC = BASE_URL + "2&lastId="; // desc feed
    /**
     * Has no trailing parameter, because the op value 3 closes the URL.
     */
    public static final String GALLERY_URL_COUNT = BASE_URL + "3"; // count of feed items
    /**
     * The search text is appended after q= as is, so it has to be URL-encoded first, or a
     * character such as & would split the query.
     */
    public static final String GALLERY_URL_SEARCH = BASE_URL + "4&q="; // search feed
    public static final String THUMB_URL = "https://msg.portal.example/api/"; // thumb base url
    public static final String BASE_DV_URL = "https://portal.example"; // base site url

    /**
     * The upload and delete URLs share op=14 and differ only in the api value, while
     * UPLOAD_FILE_URL uses op=15 with the same api=upload.
     */
    public static final String UPLOAD_URL = BASE_DV_URL + "/apps/dvclient.php?op=14&api=upload"; //file upload
    public static final String UPLOAD_FILE_URL = BASE_DV_URL + "/apps/dvclient.php?op=15&api=upload"; //file upload
    public static final String DELETE_URL = BASE_DV_URL + "/apps/dvclient.php?op=14&api=delete"; //file delete
    /**
     * Expects a value to be appended right after u=.
     */
    public static final String LIST_URL = BASE_DV_URL + "/apps/dvclient.php?op=18&u="; //file list
    //GAPPS URLS
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/dev?id=6091758746633814135"; //google play
    public static final String GOOGLE_PLAY_RATE_URL = "https://play.google.com/store/apps/details?id=ru.calbero.wallpapers"; //google play rate
    public static final String SAMSUNG_RATE_URL = "https://galaxystore.samsung.com/detail/ru.calbero.wallpapers"; //samsung galaxy store rate
    public static final String RUSTORE_RATE_URL = "https://apps.rustore.ru/app/ru.calbero.wallpapers"; //rustore rate
    public static final String HUAWEI_RATE_URL = "https://appgallery.huawei.com/#/app/C106547623"; //huawei rate
    public static final String NASHSTORE_RATE_URL = "https://store.nashstore.ru/store/62b713a10a39b24f4f7ab9b2"; //nashstore rate
    public static final String CALBERO_URL = "https://portal.example/android/14/portal/0/0"; //update page
    public static final String TAG = "SmartFons";
    /**
     * The TAG_ names are JSON field keys rather than log tags, and several differ from their
     * names: TAG_ID reads lid, TAG_LINK reads file and TAG_UPLINK reads file_link.
     */
    public static final String TAG_ID = "lid";
    public static final String TAG_IMAGE_URL = "image";
    public static final String TAG_URL = "url";
    public static final String TAG_DATE = "date";
    public static final String TAG_COUNT = "count";
    public static final String TAG_PAGE = "page";
    public static final String TAG_VIEWS = "views";
    public static final String TAG_LINK = "file";
    public static final String TAG_UPLINK = "file_link";
    /**
     * A JSON array of objects, each with a name and a code field. Code holds a comma-separated
     * keyword list with a space after each comma, so a splitter has to trim the entries. The
     * embedded newlines are whitespace to a JSON parser, and the last object has no trailing
     * comma.
     */
    public static final String CATS = "[ \n" +
            "{\"name\": \"space\", \"code\": \"space, космос, планет, звезды, stars, universe\"}, \n" +
            "{\"name\": \"dark\", \"code\": \"dark, темные, черные, black, night\"}, \n" +
            "{\"name\": \"abstract\", \"code\": \"abstract, абстрак, lines\"}, \n" +
            "{\"name\": \"cars\", \"code\": \"cars, автом, машин, transport, auto\"}, \n" +
            "{\"name\": \"girls\", \"code\": \"girls, devushk, девушк, model\"}, \n" +
            "{\"name\": \"logos\", \"code\": \"logo, логотип, бренд, brands\"}, \n" +
            "{\"name\": \"food\", \"code\": \"food, еда\"}, \n" +
            "{\"name\": \"love\", \"code\": \"love, любовь, сердце\"}, \n" +
            "{\"name\": \"horror\", \"code\": \"horror, creepy, ужас, scary, vampire\"}, \n" +
            "{\"name\": \"city\", \"code\": \"city, архит, здани, architecture\"}, \n" +
            "{\"name\": \"road\", \"code\": \"road, дорога\"}, \n" +
            "{\"name\": \"texture\", \"code\": \"texture, текстур, узор\"}, \n" +
            "{\"name\": \"glow\", \"code\": \"glow, сияние, свечение\"}, \n" +
            "{\"name\": \"games\", \"code\": \"game, игр\"}, \n" +
            "{\"name\": \"anime\", \"code\": \"anime, аниме\"}, \n" +
            "{\"name\": \"flowers\", \"code\": \"flower, розы, растения, цветы, цветок\"}, \n" +
            "{\"name\": \"gradient\", \"code\": \"градиент\"}, \n" +
            "{\"name\": \"fantasy\", \"code\": \"fantasy, фэнтези\"}, \n" +
            "{\"name\": \"fractal\", \"code\": \"fractal\"}, \n" +
            "{\"name\": \"nature\", \"code\": \"nature, природа, earth, landscape, autumn, forest\"}, \n" +
            "{\"name\": \"animals\", \"code\": \"animals, cats, dogs, животные, horses\"}, \n" +
            "{\"name\": \"paint\", \"code\": \"paint, рисунок, art\"}, \n" +
            "{\"name\": \"winter\", \"code\": \"winter, зима, снег, snow\"}, \n" +
            "{\"name\": \"technology\", \"code\": \"technology, apple, adobe, smartphone, asus, microsoft\"} \n" +
            "]";
}
