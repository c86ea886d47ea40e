package com.valreren.app.utils;

import android.graphics.Bitmap;

public class BitmapTools {

    /** Scales the bitmap, keeping its proportions, so that its longer side is maxSize pixels. */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) maxSize / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
