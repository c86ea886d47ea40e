package com.valreren.app.manager;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded documents, kept in the app's files dir under "documents" (shared through the
 * FileProvider). A document's file is named from the MD5 of its url plus its suffix (".pdf"...).
 */
public class DocumentManager {
    private final Context context;

    public DocumentManager(Context context) {
        this.context = context;
    }

    /** Hex MD5 of the url: the stored file name of a document or photo. */
    static String hash(String url) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private File file(String url, String suffix) throws NoSuchAlgorithmException {
        return new File(new File(context.getFilesDir(), "documents"), hash(url) + (suffix == null ? "" : suffix));
    }

    public boolean documentExists(String url, String suffix) {
        try {
            return file(url, suffix).length() > 0;
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    /** Unbuffered, so every write reaches the file even if the caller never closes it. */
    public OutputStream getOutputStream(String url, String suffix) throws IOException, NoSuchAlgorithmException {
        File file = file(url, suffix);
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    public File getFilePath(String url, String suffix) throws NoSuchAlgorithmException {
        return file(url, suffix);
    }
}
