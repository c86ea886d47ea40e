/*
 * Returns the images folder under the external Android/data path of the package. If that folder is
 * missing, unreadable or empty, it returns the same relative path under internal files storage
 * instead.
 */
package com.valreren.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Storage {

    public static String imageDir(Context context) {

        String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/" + context.getPackageName() + "/images/";

        File dir = new File(imageDir);
        // listFiles returns null when the directory does not exist or cannot be read, which also
        // selects the internal path.
        File[] files = dir.listFiles();

        // Fall back to internal storage when the external directory has no images
        if (files == null || files.length == 0) {

            imageDir = context.getFilesDir().getAbsolutePath()
                    + "/Android/data/" + context.getPackageName() + "/images/";
        }

        return imageDir;
    }
}
