package org.valrivik.plugin.food.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.valrivik.plugin.food.R;

/**
 * Title and subtitle of the collapsing restaurant header. Its children (header_view_title,
 * header_view_sub_title and a badge wrapper) are declared in the layout inside this view.
 */
public class HeaderView extends LinearLayout {

    private TextView title;
    private TextView subTitle;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = findViewById(R.id.header_view_title);
        subTitle = findViewById(R.id.header_view_sub_title);
    }

    /**
     * A null subtitle hides its line.
     */
    public void bindTo(String title, String subTitle) {
        this.title.setText(title);
        this.subTitle.setText(subTitle);
        this.subTitle.setVisibility(subTitle == null ? GONE : VISIBLE);
    }
}
