/*
 * Device stand-in: the device's media framework as MediaMetadataRetriever uses it. It reads the
 * video at the data source URL and decodes its first frame. The stub server's videos
 * are Motion-JPEG, whose frames are JPEG images, which the device's image decoder reads.
 */
package com.valreren.stubs.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class DeviceMedia extends ShadowMediaMetadataRetriever {
    private String source;

    @Implementation
    @Override
    protected void setDataSource(String uri, Map<String, String> headers) {
        source = uri;
        super.setDataSource(uri, headers);
    }

    /** The first frame, or null when the source cannot be read or holds no frame. */
    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        try (InputStream in = new URL(source).openStream()) {
            byte[] video = in.readAllBytes();
            for (int i = 0; i + 2 < video.length; i++) {
                if (video[i] == (byte) 0xFF && video[i + 1] == (byte) 0xD8 && video[i + 2] == (byte) 0xFF) {
                    return BitmapFactory.decodeByteArray(video, i, video.length - i);
                }
            }
        } catch (IOException e) {
            // unreadable, as a device answers: no frame
        }
        return null;
    }
}
