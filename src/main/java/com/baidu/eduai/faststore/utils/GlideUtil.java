package com.baidu.eduai.faststore.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Every helper goes through display(Context, T), which keeps loads from binding to a finishing or
 * destroyed Activity.
 */
public class GlideUtil {
    /**
     * load and cache the image
     * @param context
     * @param url   the path of the url
     */
    public static <T> void displayAsTransformation(Context context, T url, int placeholder, int error, BitmapTransformation transformation, int yasuoW, int yasuoH, ImageView imageView) {
        // override sets the decode size to yasuoW by yasuoH before the transformation is applied.
        display(context, url, placeholder, error)
                .override(yasuoW, yasuoH)
                .transform(transformation)
                .into(imageView);
    }

    /**
     * load and cache the image
     * @param context
     * @param url   the path of the url
     */
    public static <T> void displayAsTransformation(Context context, T url, int placeholder, int error, BitmapTransformation transformation, ImageView imageView) {
        display(context, url, placeholder, error)
                .transform(transformation)
                .into(imageView);
    }

    /**
     * load and cache the image
     * @param context
     * @param url   the path of the url
     */
    public static <T> void displayAsBitmap(Context context, T url, int placeholder, int error, ImageView imageView) {
        // asBitmap decodes a still image, so an animated source shows a single frame.
        BitmapTypeRequest<T> builder = display(context, url).asBitmap();
        if (placeholder > 0) {
            builder.placeholder(placeholder);
        }
        if (error > 0) {
            builder.error(error);
        }
        builder.into(imageView);
    }


    /**
     * load the image with all disk caching enabled
     *
     * @param context       context
     * @param url           the path of the image, maybe a File path, or a web path, or a resource id
     * @param placeholder   the drawale which is shown while loading
     * @param error         the drawale which is shown when load failed
     * @param imageView       the imageview
     */
    public static <T> void display(Context context, T url, int placeholder, int error, ImageView imageView) {
            // DiskCacheStrategy.ALL caches both the source data and the transformed result.
            display(context, url, placeholder, error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * @param context       context
     * @param url           the path
     * @param placeholder   the drawale which is shown while loading
     * @param error         the drawale which is shown when load failed
     * @param <T>           Common types of T : {@link String}
     *                                        {@link java.io.File}
     *                                        {@link android.net.Uri}
     *                                        {@link Integer}
     *                                        {@link java.net.URL}
     * @return              the builder and use <code>into</code>(View) to load
     */
    public static <T> DrawableTypeRequest<T> display(Context context, T url, int placeholder, int error) {
        DrawableTypeRequest<T> builder = display(context, url);
        // Pass 0 (or any id of 0 or below) to skip the placeholder or error image.
        if (placeholder > 0) {
            builder.placeholder(placeholder);
        }
        if (error > 0) {
            builder.error(error);
        }
        return builder;
    }

    /**
     * @param context       context
     * @param url           the path
     * @param placeholder   the drawale which is shown while loading
     * @param error         the drawale which is shown when load failed
     * @param <T>           see {@link #display(Context, Object, int, int)}
     * @return              the builder and use <code>into</code>(View) to load
     */
    public static <T> DrawableTypeRequest<T> display(Context context, T url, Drawable placeholder, Drawable error) {
        DrawableTypeRequest<T> builder = display(context, url);
        // A null drawable skips the placeholder or error image.
        if (placeholder != null) {
            builder.placeholder(placeholder);
        }
        if (error != null) {
            builder.error(error);
        }
        return builder;
    }

    public static <T> DrawableTypeRequest<T> display(Context context, T url) {
        // Glide.with(Activity) ties the request to that Activity's lifecycle, and Glide rejects a
        // load for a destroyed Activity. For a finishing or destroyed Activity the application
        // context is used instead.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                //传入一个全局context，保证加载图片请求不与Activity绑定
                context = FastStoreApplication.getApplication();
            } else {
                // isDestroyed() is only available from API 17, so older devices are checked with
                // isFinishing() alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        context = FastStoreApplication.getApplication();
                    }
                }
            }
        }
        // The returned request does nothing until into() is called on it.
        return Glide.with(context).load(url);
    }
}
