/*
 * Builds the video list rows, each with its name and an image taken from the first source
 * available. A remote thumbnail is loaded through ImageDownloader; otherwise a frame already in
 * the app image cache under the video URL is used; otherwise a ThumbVideoTask is started on the
 * thread pool; otherwise a placeholder drawable is shown. Each row view keeps a ViewHolder, whose
 * task field ties a pending frame load to that row so that it can be cancelled when the row is
 * reused.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;

/**
 * Video rows: the video's thumbnail image, or (without one) a frame of the video taken by
 * ThumbVideoTask, and its name.
 */
public class VideoListAdapter extends BaseListAdapter {

    public VideoListAdapter(Context context) {
        super(context);
    }

    /** A frame of the (remote) video; network and decoding: call off the main thread. */
    public static Bitmap retriveVideoFrameFromVideo(String url) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map sends no extra request headers with the remote read.
            retriever.setDataSource(url, new HashMap<String, String>());
            return retriever.getFrameAtTime();
        } finally {
            // Runs even when setDataSource or getFrameAtTime throws, so the native retriever is
            // always freed.
            retriever.release();
        }
    }

    static class ViewHolder {
        ImageView thumb;
        TextView title;
        /**
         * The frame load in flight for this row, or null when none is pending.
         */
        ThumbVideoTask task;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.part_video_list_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Video video = (Video) getItem(i);
        holder.title.setText(video.name);
        // A recycled row must not receive the frame of the video it showed before.
        if (holder.task != null) {
            holder.task.cancel(true);
            holder.task = null;
        }
        // Removes any color filter left on a reused row's image before the new image is set.
        holder.thumb.clearColorFilter();
        if (video.thumbnail != null) {
            new ImageDownloader().download(video.thumbnail, holder.thumb, valrerenContext.getCurrentAppEvent(),
                    new PhotoManager.ImageConfig(R.drawable.list_item_video, false));
        } else if (video.url != null) {
            // A frame cached under the video URL is shown at once; only without one is a new load
            // started.
            Bitmap cached = valrerenContext.getImageCache().get(video.url);
            if (cached != null) {
                holder.thumb.setImageBitmap(cached);
            } else {
                // Kept on the holder so that the next getView for this reused view can cancel it.
                holder.task = new ThumbVideoTask(valrerenContext, context, holder.thumb, video.url);
                // The thread pool lets several rows load their frames in parallel instead of
                // queuing on AsyncTask's default serial executor.
                holder.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            holder.thumb.setImageResource(R.drawable.list_item_video);
        }
        return view;
    }
}
