package com.valreren.app.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image from the memory cache at once, otherwise the placeholder and then, in the
 * background, the image from PhotoManager's disk cache (downloaded when missing). A recycled
 * list row keeps only the image of the url it asked for last.
 */
public class ImageDownloader {
    /** The url each view asked for last (touched on the main thread only). */
    private static final Map<ImageView, String> requested = new WeakHashMap<>();

    public void download(String url, ImageView imageView, AppEvent event, PhotoManager.ImageConfig config) {
        download(url, imageView, event, config, null);
    }

    /** @param onDone run on the main thread once the image or placeholder is shown; may be null */
    public void download(final String url, final ImageView imageView, final AppEvent event,
                         final PhotoManager.ImageConfig config, final Runnable onDone) {
        final ValrerenContext valrerenContext = ValrerenContext.getInstance(imageView.getContext());
        requested.put(imageView, url);
        Bitmap cached = url == null ? null : valrerenContext.getImageCache().get(url);
        show(imageView, cached, config);
        if (cached != null || url == null) {
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return valrerenContext.getPhotoManager().getBitMapCache(url, event);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    valrerenContext.getImageCache().put(url, bitmap);
                }
                if (url.equals(requested.get(imageView))) {
                    if (bitmap != null) {
                        show(imageView, bitmap, config);
                    }
                    if (onDone != null) {
                        onDone.run();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void show(ImageView view, Bitmap bitmap, PhotoManager.ImageConfig config) {
        if (bitmap == null) {
            if (config != null) {
                view.setImageResource(config.placeholder);
            }
        } else if (config != null && config.rounded) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            drawable.setCircular(true);
            view.setImageDrawable(drawable);
        } else {
            view.setImageBitmap(bitmap);
        }
    }
}
