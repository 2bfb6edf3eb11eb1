package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

/**
 * Stand-in for NewbieGuide's controller: lays a dimmed layer over the activity's content, with a
 * clickable area over the highlighted view and the hint layout above or below it; remove() takes
 * it away. A label is shown once (preferences file "NewbieGuide").
 */
public class Controller {
    private final Builder builder;
    private FrameLayout layer;

    Controller(Builder builder) {
        this.builder = builder;
    }

    void show() {
        SharedPreferences sp = builder.activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        if (builder.pages.isEmpty() || sp.getBoolean(builder.label, false)) {
            return;
        }
        sp.edit().putBoolean(builder.label, true).apply();
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        layer = new FrameLayout(builder.activity);
        layer.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        layer.setClickable(true);
        Rect contentRect = new Rect();
        content.getGlobalVisibleRect(contentRect);
        // This stub shows only the first page and offers no step to the next, while NewbieGuide
        // shows its pages one after another.
        GuidePage page = builder.pages.get(0);
        for (int i = 0; i < page.highLights.size(); i++) {
            View target = page.highLights.get(i);
            HighlightOptions options = page.options.get(i);
            Rect r = new Rect();
            target.getGlobalVisibleRect(r);
            r.offset(-contentRect.left, -contentRect.top);
            // A plain view over the dimmed layer, so the highlighted view stays dimmed;
            // NewbieGuide cuts a clear hole there.
            View area = new View(builder.activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r.width(), r.height());
            lp.leftMargin = r.left;
            lp.topMargin = r.top;
            area.setOnClickListener(options.onClickListener);
            layer.addView(area, lp);
            RelativeGuide guide = options.relativeGuide;
            if (guide != null) {
                View hint = LayoutInflater.from(builder.activity).inflate(guide.layoutId, layer, false);
                FrameLayout.LayoutParams hp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hp.leftMargin = r.left;
                // Any gravity but Gravity.TOP puts the hint below here; NewbieGuide's
                // RelativeGuide also places hints left or right.
                if (guide.gravity == Gravity.TOP) {
                    hp.gravity = Gravity.BOTTOM;
                    hp.bottomMargin = Math.max(0, content.getHeight() - r.top + guide.padding);
                } else {
                    hp.topMargin = r.bottom + guide.padding;
                }
                layer.addView(hint, hp);
            }
        }
        content.addView(layer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        layer = null;
    }
}
