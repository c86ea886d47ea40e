package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of downloaded images: one folder per event ("global" without an event) under
 * ValrerenContext.getImagesDir(), one file per url, named from the url's MD5.
 */
public class PhotoManager {
    private final Context context;

    /** How ImageDownloader shows an image: the placeholder while loading or without url, and
     *  whether the photo is cut to a circle. */
    public static class ImageConfig {
        public final int placeholder;
        public final boolean rounded;

        public ImageConfig(int placeholder, boolean rounded) {
            this.placeholder = placeholder;
            this.rounded = rounded;
        }
    }

    public PhotoManager(Context context) {
        this.context = context;
    }

    /** @param placeholder drawable to show instead of the default one, or null */
    public ImageConfig getSpeakerListConfig(Integer placeholder) {
        return new ImageConfig(placeholder != null ? placeholder : R.drawable.ic_no_image, true);
    }

    /** @param placeholder drawable to show instead of the default one, or null */
    public ImageConfig getAgendaQuestionListConfig(Integer placeholder) {
        return getSpeakerListConfig(placeholder);
    }

    public ImageConfig getSponsorListConfig() {
        return new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getAttendeeListConfig() {
        return new ImageConfig(R.drawable.ic_no_image, true);
    }

    public ImageConfig getUserDrawerConfig() {
        return getAttendeeListConfig();
    }

    public File getDir(AppEvent event) {
        // A container list's event is stored as "<appId>_<eventId>"; its images are the event's.
        String folder = event == null ? "global" : event.event_id != null ? event.event_id : event.id;
        return new File(ValrerenContext.getInstance(context).getImagesDir(), folder);
    }

    private File file(String url, AppEvent event) {
        try {
            return new File(getDir(event), DocumentManager.hash(url));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean hasPhoto(String url, AppEvent event) {
        return url != null && file(url, event).exists();
    }

    public Bitmap getBitMapCache(String url, AppEvent event) {
        return getBitMapCache(url, event, true);
    }

    /**
     * The stored image of the url; when missing and download is true it is fetched and stored
     * first (blocking: call it off the main thread). Null when there is no url or no image.
     */
    public Bitmap getBitMapCache(String url, AppEvent event, boolean download) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        File file = file(url, event);
        if (!file.exists() && !(download && fetch(url, file))) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Downloads into a temporary file, renamed once complete. */
    private boolean fetch(String url, File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            Tools.logErrorMessage("image " + url + ": " + e.getMessage());
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void savePhoto(String url, AppEvent event, Bitmap bitmap) {
        File file = file(url, event);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    /** Loads the image in the background and then sets it on the view. */
    public void setBitMapInImageViewFromUrl(ImageView imageView, String url, AppEvent event) {
        new ImageDownloader().download(url, imageView, event, null);
    }
}
