/*
 * Loads a video thumbnail in the background and shows it in an ImageView. The constructor shows a
 * tinted placeholder and captures the current app event. doInBackground tries the photo manager's
 * cache for that event and URL, and only on a miss extracts a frame from the video. onPostExecute
 * then stores the result and swaps it in.
 */
package com.valreren.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.adapter.VideoListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;

import java.lang.ref.WeakReference;

public class ThumbVideoTask extends AsyncTask<Void, String, Bitmap> {
    /**
     * Held weakly so a pending task does not keep a discarded view alive; onPostExecute does
     * nothing once it has been cleared.
     */
    WeakReference<ImageView> photoWeakReference;
    String url;
    ValrerenContext valrerenContext;
    AppEvent event;

    public ThumbVideoTask(ValrerenContext valrerenContext, Context c, ImageView photo, String url) {
        photoWeakReference = new WeakReference<>(photo);
        this.url = url;
        this.valrerenContext = valrerenContext;
        // Captured once, so this task reads and writes under the event that was current when it
        // was created.
        this.event = valrerenContext.getCurrentAppEvent();
        photo.setImageResource(R.drawable.list_item_video);
        Tools.applyColor(photo, Color.parseColor(ColorFaker.get_theme_ui_color()));
    }

    protected Bitmap doInBackground(Void... dummy) {
        Bitmap bitMapCache = null;
        try {
            if (event != null) {
                bitMapCache  = valrerenContext.getPhotoManager().getBitMapCache(url, event,false);
                if (bitMapCache != null)
                    return bitMapCache;
            }
            // Any failure here, errors included, ends as null, which onPostExecute treats as
            // nothing to show.
            bitMapCache =VideoListAdapter.retriveVideoFrameFromVideo(url);
        }catch (Throwable throwable){
            bitMapCache = null;
        }

        return bitMapCache;
    }

    protected void onPostExecute(Bitmap highResThumb) {
        ImageView photo = photoWeakReference.get();
        if (highResThumb!=null && photo!=null) {
            // The bitmap is saved to the photo manager only when there is an event and that URL is
            // not already stored; nothing is saved when the view is gone.
            if (event!=null && !valrerenContext.getPhotoManager().hasPhoto(url, event)) {
                valrerenContext.getPhotoManager().savePhoto(url, event, highResThumb);
            }
            valrerenContext.getImageCache().put(url,highResThumb);
            // The placeholder's tint would paint over the frame.
            photo.clearColorFilter();
            photo.setImageBitmap(highResThumb);

        }
    }
}
