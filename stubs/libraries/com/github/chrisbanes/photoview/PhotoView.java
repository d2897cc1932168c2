// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which no registry here
// serves: an image view that shows the whole picture, without the library's zoom gestures.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    /**
     * Unlike the library, no Context-only constructor exists.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
