// Stand-in for the TagView library (com.cunoraz.tagview), which no registry here serves: one tag,
// its text and background colour.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag {
    public final String text;
    public int layoutColor = Color.GRAY;

    public Tag(String text) {
        this.text = text;
    }
}
