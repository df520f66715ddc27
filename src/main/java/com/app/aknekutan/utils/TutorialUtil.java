/*
 * Loads two drawable resources into two ImageViews with Glide. Both the disk and memory caches are
 * bypassed, so each image is decoded fresh on every call rather than kept.
 */
package com.app.aknekutan.utils;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class TutorialUtil {

    public static void loadImages(@Nullable Context context,
                                  @DrawableRes int resImage1,
                                  @NonNull ImageView imageView1,
                                  @DrawableRes int resImage2,
                                  @NonNull ImageView imageView2) {
        // A null context makes the whole call a no-op, and neither view is touched.
        if (context == null) {
            return;
        }
        RequestManager with = Glide.with(context);
        // One options object serves both requests, so both images skip the disk cache and the
        // memory cache alike.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        with
                .load(resImage1)
                .apply(requestOptions)
                .into(imageView1);
        with
                .load(resImage2)
                .apply(requestOptions)
                .into(imageView2);

    }
}
