/*
 * Keeps at most one window screenshot in a static field, which each snapShotStatusBar call
 * replaces or clears and getCachedScreenShot reads. The other helpers keep no state and return new
 * bitmaps or drawables. crop cuts off the top-left part, and fastBlur downscales and then runs a
 * horizontal and a vertical moving average. darker applies a multiply colour filter, and roundCrop
 * paints through a clamped shader into a rounded rectangle. All of them except darker return null
 * for a null source.
 */
package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Bitmap helpers: a cached screenshot of the current window (the cache screen blurs it for its
 * background), crop, blur, darken and round corners.
 */
public class BitmapUtil {
    private static volatile Bitmap cachedScreenShot;

    /** Draws the activity's window into a bitmap and keeps it for getCachedScreenShot. */
    public static void snapShotStatusBar(WeakReference<Activity> ref) {
        Activity activity = ref == null ? null : ref.get();
        // The field is cleared first, so a failed capture never leaves an earlier screenshot
        // behind.
        cachedScreenShot = null;
        if (activity == null || activity.getWindow() == null) return;
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor has zero size, which createBitmap rejects, so nothing is cached.
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        cachedScreenShot = bitmap;
    }

    public static Bitmap getCachedScreenShot() {
        return cachedScreenShot;
    }

    /** The part of the bitmap from (x, y) to its right and bottom edges; null when nothing is left. */
    public static Bitmap crop(Bitmap source, int x, int y) {
        // A 100x80 source with x=10 and y=20 gives a 90x60 bitmap.
        if (source == null || x >= source.getWidth() || y >= source.getHeight()) return null;
        return Bitmap.createBitmap(source, x, y, source.getWidth() - x, source.getHeight() - y);
    }

    /** Scales the bitmap by scale and box-blurs it with the radius (in pixels of the scaled one). */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius) {
        if (source == null) return null;
        // Each side is at least one pixel; a 1080x1920 source at scale 0.1 becomes 108x192.
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true);
        // A radius below 1 returns only the scaled copy.
        if (radius < 1) return bitmap;
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows are blurred into tmp, then the columns of tmp back into pix, giving a square box of
        // side 2*radius+1.
        boxBlur(pix, tmp, w, h, radius, true);
        boxBlur(tmp, pix, w, h, radius, false);
        // setPixels needs a mutable bitmap, so the blurred pixels go into a mutable ARGB_8888
        // copy.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    /** One pass of a moving-average blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // lines counts rows or columns and len the pixels along each; the index is line*w+i for
        // rows and i*w+line for columns.
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so at
                // i=0 with r=2 three pixels are averaged, not five.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // Each channel is summed separately, and >>> keeps alpha unsigned.
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Integer division rounds each channel's average down.
                out[idx] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** The bitmap as a drawable multiplied by the colour (a light grey darkens it a little). */
    public static Drawable darker(Context context, Bitmap bitmap, int color) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // MULTIPLY scales each channel by the colour's, so white leaves the image unchanged and
        // black turns it black.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        return drawable;
    }

    /** Draws source into result (made at source size when null) with round corners. */
    public static Bitmap roundCrop(Bitmap source, Bitmap result, float radius) {
        if (source == null) return null;
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // When result has another size, the shader is scaled so the whole source fills it; a
        // 200x100 source drawn into 100x100 is scaled by 0.5 and 1.
        if (source.getWidth() != result.getWidth() || source.getHeight() != result.getHeight()) {
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.setScale(result.getWidth() / (float) source.getWidth(), result.getHeight() / (float) source.getHeight());
            shader.setLocalMatrix(m);
        }
        paint.setShader(shader);
        // Only the rounded rectangle is painted, so result keeps its earlier pixels in the
        // corners, which are transparent in a newly made bitmap.
        canvas.drawRoundRect(new RectF(0, 0, result.getWidth(), result.getHeight()), radius, radius, paint);
        return result;
    }
}
