// Stand-in for the TagView library (com.cunoraz.tagview), which no registry here serves: a
// scrollable row of coloured tags that reports a tap with the tag and its position.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class TagView extends HorizontalScrollView {

    public interface OnTagClickListener {
        void onTagClick(Tag tag, int position);
    }

    private final LinearLayout row;
    private OnTagClickListener listener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void addTags(List<Tag> tags) {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (Tag tag : tags) {
            int position = row.getChildCount();
            TextView view = new TextView(getContext());
            view.setText(tag.text);
            view.setTextColor(Color.WHITE);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(tag.layoutColor);
            background.setCornerRadius(pad);
            view.setBackground(background);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            view.setOnClickListener(v -> {
                if (listener != null) listener.onTagClick(tag, position);
            });
            row.addView(view, params);
        }
    }
}
