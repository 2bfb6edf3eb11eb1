/*
 * Sets the shared icon typeface once, in the constructor that both code and XML inflation reach,
 * so every instance renders its text with that font.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.common.lib.util.Utils;

/**
 * A TextView drawn with the app's icon font, so icon glyphs in its text show as icons.
 */
public class IconFontTextView extends AppCompatTextView {

    public IconFontTextView(Context context) {
        this(context, null);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.iconFont());
    }
}
