/*
 * Shows a title above a body text that collapses to zero lines or expands to unlimited lines when
 * either view is tapped. The title's selected state follows the expanded state.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.player.common.R;

public class ExpandableTextView extends LinearLayout implements
        View.OnClickListener {

    private boolean expanded = false;

    String         text;
    TextView       textView;
    TextView       titleView;

    public ExpandableTextView(Context context) {
        super(context);
        initView(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        inflate(context, R.layout.widget_expand_text_view, this);
        titleView = (TextView) findViewById(R.id.expand_title);
        textView = (TextView) findViewById(R.id.expand_text);
        // Starts collapsed. With a max of zero lines, the body shows no text.
        textView.setMaxLines(0);
        titleView.setOnClickListener(this);
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the title and body views register this listener, so this check passes for both.
        if (view instanceof TextView) {
            if (this.expanded) {
                textView.setMaxLines(0);
                this.expanded = false;
                titleView.setSelected(false);
            } else {
                textView.setMaxLines(Integer.MAX_VALUE);
                // Reapplies the stored text on each expand.
                textView.setText(text);
                this.expanded = true;
                titleView.setSelected(true);
            }
        }
    }

    public void setText(String text) {
        // Keeps the text so that expanding can reapply it.
        this.text = text;
        textView.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
