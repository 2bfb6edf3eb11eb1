/*
 * Wraps Glide requests that load any model Glide accepts into an ImageView, with a placeholder,
 * transformation, disk cache policy and transition chosen per overload. Each request is tied to
 * the given context's lifecycle through Glide.with. The overloads differ in cropping and caching:
 * the first two turn off disk caching and cross-fade, the transformation ones keep Glide's default
 * caching unless a strategy is passed, and only the last skips centerCrop.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.AnimRes;
import androidx.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    public static void load(Context context, Object url, ImageView imageView, @DrawableRes int placeHolder) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeHolder)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }
    public static void load(Context context, Object url, ImageView imageView, RequestOptions requestOptions) {
        // The caller's options get disk caching turned off and centre cropping added before use.
        Glide.with(context).load(url).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop()).
                transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
    }
    public static void load(Context context, Object url, ImageView imageView, @DrawableRes int placeHolder, BitmapTransformation transformation) {
        // No transition is set here or in the strategy variant below, so Glide's default applies.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeHolder)
                .transform(transformation)
                .centerCrop()).into(imageView);
    }

    public static void load(Context context, Object url, ImageView imageView, @DrawableRes int placeHolder, BitmapTransformation transformation, TransitionOptions<?, Drawable> transitionOptions) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeHolder)
                .transform(transformation)
                .centerCrop()).transition(transitionOptions).into(imageView);
    }

    public static void load(Context context, Object url, ImageView imageView, DiskCacheStrategy strategy, @DrawableRes int placeHolder, BitmapTransformation transformation) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeHolder)
                .transform(transformation)
                .diskCacheStrategy(strategy)
                .centerCrop()).into(imageView);
    }

    public static void load(Context context, Object url, ImageView imageView, DiskCacheStrategy strategy, @DrawableRes int placeHolder, BitmapTransformation transformation, TransitionOptions<?, Drawable> transitionOptions) {
        // Unlike the other overloads, no centerCrop is added, so only the given transformation
        // shapes the image.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeHolder)
                .transform(transformation)
                .diskCacheStrategy(strategy)
        ).transition(transitionOptions).into(imageView);
    }

    /**
     * @param animation android.R.anim.slide_in_left
     * @return TransitionOptions
     */
    public static TransitionOptions<?, Drawable> transition(@AnimRes int animation) {
        // The result fits the transition argument of the overloads that take one.
        return GenericTransitionOptions.with(animation);
    }
}
