/*
 * Glide transformation that rounds image corners with a pixel radius fixed at construction,
 * drawing into an RGB_565 bitmap of the requested output size taken from Glide's pool.
 */
package com.quamevan.player.common.widget.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.quamevan.player.common.BitmapUtil;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Each constructor call sets the radius that this instance uses.
     */
    private float radius = 0f;
    private boolean isGif;

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public GlideRoundTransform(Context context) {
        this(context, 4);
    }

    public GlideRoundTransform(Context context, int dp) {
        super();
        // Converts dp to pixels with the system display density; for example, the default 4 dp at
        // density 3.0 gives 12 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCrop(pool, toTransform, isGif, outWidth, outHeight);
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source, boolean isGif, int outWidth, int outHeight) {
        // A null source yields null instead of a pooled bitmap.
        if (source == null) return null;

        Bitmap result = null;

        result = pool.get(outWidth, outHeight, Bitmap.Config.RGB_565);
        result = BitmapUtil.roundCrop(source, result, radius);

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Mixing the radius into the disk cache key keeps results made with different radii from
        // sharing cache entries.
        messageDigest.update((getClass().getName() + radius).getBytes(CHARSET));
    }
}
