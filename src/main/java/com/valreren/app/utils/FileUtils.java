/*
 * Static file helpers: resolving a content URI to a path, copying a file through channels,
 * base64-encoding a whole file, and opening a Document in another app through a FileProvider URI.
 * startActivityFromDocument looks up the local file through the document manager and turns any
 * failure into a warning dialog.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils  {

    /**
     * Resolves a content URI to a file path through the media DATA column. It falls back to the
     * URI's own path when there is no cursor, no row, no DATA column or no value.
     */
    public static String getPathFromURI(Activity context, Uri contentUri) {
        String path = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        // Before API 11 the deprecated managedQuery is used instead of the ContentResolver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        } else {
            cursor = context.managedQuery(contentUri, proj, null, null, null);
        }
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A negative index means the provider has no DATA column, and moveToFirst is false for
            // an empty cursor; in both cases path stays null and the fallback below applies.
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            cursor.close();
            if (path == null) {
                path = contentUri.getPath();
            }
        }
        return path;
    }

    @SuppressWarnings("resource")
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out;
        try {
            out = new FileOutputStream(dst);
        } catch (IOException e) {
            in.close();
            throw e;
        }


        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = in.getChannel();
            outChannel = out.getChannel();
            // Copies from position 0 for the source's whole size at the moment of the call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        }

    }

    public static File getRootFiles(Context context) {
        // Returns app-specific external storage, which Android may return as null when shared
        // storage is unavailable.
        return context.getExternalFilesDir(null);
    }

    public static String fileToBase64(File file) throws IOException {
        FileInputStream imageInFile = new FileInputStream(file);
        // The buffer is sized from file.length() cast to int, so the whole file is held in memory
        // at once. NO_WRAP yields a single line with no line breaks.
        byte imageData[] = new byte[(int) file.length()];
        imageInFile.read(imageData);
        imageInFile.close();
        return Base64.encodeToString(imageData, Base64.NO_WRAP);
    }




    public static void startActivityFromDocument(Context context, Document document) {
        try {
            // Takes the filename from its last dot onward. For example, report.pdf gives .pdf,
            // from which the extension pdf and its MIME type are looked up. A filename with no dot
            // makes substring(-1) throw, which the catch turns into the warning.
            String name = document.filename.substring(document.filename.lastIndexOf("."));
            File file = ValrerenContext.getInstance(context).getDocumentManager().getFilePath(document.url, document.getSuffix());

            Tools.debugMessage(context, "file downloaded " + document.filename);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String extension = MimeTypeMap.getFileExtensionFromUrl(name);
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            Uri fileuri = FileProvider.getUriForFile(context, "com.example.eventapp.provider", file);
            intent.setDataAndType(fileuri, mimetype);
            // Grants the receiving app read access to the content URI; setFlags replaces any other
            // flags on the intent.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }  catch (Exception e) {
            UITools.alertUser(context, String.format(context.getString(R.string.warning_missing_program_to_open_file), document.filename), true, null, null);
        }
    }


}
