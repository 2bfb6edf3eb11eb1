/*
 * Every constructor calls init after super, so the full-line wrapping applies whether the view is
 * built in code or inflated from XML with or without a default style. Nothing else changes, so the
 * view otherwise behaves as a normal AppCompatTextView.
 */
package com.welnolio.browser.view;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that fills each line before wrapping. File names ("[Group] Film.2019.1080p.mkv")
 * have few spaces, so the default word-based strategy leaves ragged, half-empty lines; the simple
 * break strategy with no hyphenation breaks only where the line is full.
 */
public class FullLineTextView extends AppCompatTextView {

    public FullLineTextView(Context context) {
        super(context);
        init();
    }

    public FullLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both setters exist only from API 23, so older versions keep the platform's default break
        // and hyphenation settings.
        if (Build.VERSION.SDK_INT >= 23) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }
}
