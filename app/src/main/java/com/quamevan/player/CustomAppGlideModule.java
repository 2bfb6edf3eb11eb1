/*
 * Glide module that, when the first external cache directory exists, sets a 256 MB disk cache in
 * it, prefers RGB_565 decoding, and sizes the memory cache and bitmap pool to one eighth of the
 * maximum heap. Otherwise it changes nothing and Glide keeps its defaults.
 */
package com.quamevan.player;

import android.content.Context;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class CustomAppGlideModule extends AppGlideModule {
    /**
     * The cast applies before the division; with a 268435456-byte heap this gives 33554432 bytes,
     * used for both the memory cache and the bitmap pool.
     */
    int memorySize=(int)Runtime.getRuntime().maxMemory()/8;
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        File[] externalCacheDirs=ContextCompat.getExternalCacheDirs(context);
        // All settings sit inside this guard, so without a usable external cache directory the
        // memory sizes and decode format are not changed either.
        if(externalCacheDirs.length!=0&&externalCacheDirs[0]!=null&&externalCacheDirs[0].exists()) {
            // 1024 * 1024 * 256 = 268435456 bytes, kept under the "glide_images" folder.
            int diskCacheSize = 1024 * 1024 * 256;//缓存到SD卡上
            builder.setDiskCache(new DiskLruCacheFactory(externalCacheDirs[0].getPath(), "glide_images", diskCacheSize));
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
            RequestOptions requestOptions=new RequestOptions().format(DecodeFormat.PREFER_RGB_565);
            builder.setDefaultRequestOptions(requestOptions);
            builder.setMemoryCache(new LruResourceCache(memorySize));//内存大小
            builder.setBitmapPool(new LruBitmapPool(memorySize));
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then takes its setup from this module alone and ignores modules declared in the
        // manifest.
        return false;//避免添加重复的module
    }
}
