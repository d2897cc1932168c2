package ru.calbero.wallpapers.model;

/**
 * A search category: its shown name and the comma-separated keywords it searches for. Each name
 * keeps one colour of the palette, so a tag looks the same on every start.
 */
public class TagClass {
    private static final String[] COLORS = {
            "#E53935", "#8E24AA", "#3949AB", "#1E88E5", "#00897B", "#43A047", "#F4511E", "#6D4C41"
    };

    private final String code;
    private final String name;

    public TagClass(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getColor() {
        // floorMod keeps the index in 0..7 even when hashCode is negative, and String hashes do
        // not change between starts. A null name throws here.
        return COLORS[Math.floorMod(name.hashCode(), COLORS.length)];
    }
}
