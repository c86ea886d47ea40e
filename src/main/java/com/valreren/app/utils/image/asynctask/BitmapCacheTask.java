/*
 * Puts an event image on an ImageView in two steps. The constructor does a lookup on the thread
 * that builds the task and, on a hit, sets the bitmap at once and records it in cached. Callers
 * can read isCached() to decide whether to execute the task. When run, doInBackground does the
 * two-argument lookup and onPostExecute sets the result on the view if the view still exists.
 */
package com.valreren.app.utils.image.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;

import java.lang.ref.WeakReference;

/**
 * Sets an event image on a view: at once, in the constructor, when it is on disk (isCached());
 * otherwise the task downloads it and sets it when run.
 */
public class BitmapCacheTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Held weakly so a running task does not keep the view, and the screen holding it, in memory;
     * onPostExecute reads it again before use.
     */
    private final WeakReference<ImageView> imageView;
    private final PhotoManager photoManager;
    private final String url;
    /**
     * Only its id is set; the same object goes to both photo manager lookups.
     */
    private final AppEvent event = new AppEvent();
    private final boolean cached;

    public BitmapCacheTask(Context context, ImageView imageView, String url, String appEventId) {
        this.imageView = new WeakReference<>(imageView);
        this.photoManager = ValrerenContext.getInstance(context).getPhotoManager();
        this.url = url;
        event.id = appEventId;
        // This runs in the constructor, so the three-argument lookup happens on the calling
        // thread.
        Bitmap bitmap = photoManager.getBitMapCache(url, event, false);
        cached = bitmap != null;
        if (cached) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public boolean isCached() {
        return cached;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return photoManager.getBitMapCache(url, event);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cleared reference or a null bitmap leaves the view as it is.
        ImageView view = imageView.get();
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
