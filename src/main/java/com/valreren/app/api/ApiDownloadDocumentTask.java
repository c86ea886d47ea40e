/*
 * Downloads one document over HTTP into the file the DocumentManager assigns to the url and
 * suffix. The request sends a bearer token and the current language as a query parameter. Bytes
 * are streamed in 4 KB chunks, and the percentage is reported to the listener as text through
 * onProgressUpdate. Completion is tracked with a flag, so every exit path either keeps a finished
 * file or deletes the partial one and throws ApiException for ApiTask to handle.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DocumentManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/**
 * Tarea que se encarga de descargar un documento
 */
public class ApiDownloadDocumentTask extends ApiTask {

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Serves both as the remote address, before the language parameter is added, and as the
     * DocumentManager key for the stored file.
     */
    protected String url;
    protected String suffix;

    public ApiDownloadDocumentTask(ApiTaskListener listener, String url, String suffix) {
        super(listener);
        this.url = url;
        this.suffix = suffix;
    }

    /**
     * Downloads only when no document is stored for this url and suffix. An existing copy is never
     * refreshed. The task returns null, so nothing is posted on the bus; a failed download throws.
     */
    @Override
    protected Object doAction() throws ApiException {
        DocumentManager documentManager = valrerenContext.getDocumentManager();

        if (!documentManager.documentExists(url, suffix)) {
            HttpURLConnection urlConnection = null;
            OutputStream output = null;
            File file = null;
            boolean complete = false;
            try {
                URL fileURL = new URL(addUrlParams(url));
                urlConnection = (HttpURLConnection) fileURL.openConnection();

                urlConnection.setRequestProperty("Authorization", "Bearer " + getAccessToken());

                urlConnection.connect();

                // Thrown before any output stream is opened, so the cleanup below has no file to
                // delete and this exception leaves the method directly.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ApiException("no se pudo descargar el fichero");
                }

                // A length of -1 (unknown) or 0 disables progress reporting but not the download.
                int fileLength = urlConnection.getContentLength();
                long total = 0;
                int count;
                byte data[] = new byte[4096];
                InputStream input = urlConnection.getInputStream();
                file = documentManager.getFilePath(this.url, suffix);
                output = documentManager.getOutputStream(this.url, suffix);

                while ((count = input.read(data)) != -1) {
                    // A cancel stops the copy; complete then stays false, so the file is deleted
                    // and the task throws.
                    if (isCancelled()) {
                        break;
                    }

                    total += count;

                    if (fileLength > 0) {
                        // The product is computed in long before the cast. For example, 2048 bytes
                        // of 8192 publishes "25".
                        publishProgress(String.valueOf((int)(total * 100 / fileLength)));
                    }

                    output.write(data, 0, count);
                }
                // Closed before complete is set, so a failing close counts as an incomplete
                // download.
                output.close();
                complete = !isCancelled();
            } catch (IOException e) {
                // The error is only logged here; complete is still false, so the check after
                // finally turns it into an ApiException.
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // A cancelled or broken download leaves no partial file to count as a document.
                if (!complete && output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // file is assigned one line before output is opened, so it is non-null
                    // whenever output is.
                    file.delete();
                }
            }
            if (!complete) {
                throw new ApiException("no se pudo descargar el fichero");
            }
        }

        return null;
    }

	/**
	 * For a url "/files/a.pdf" and language "en" this gives "/files/a.pdf?file_locale=en".
	 */
	private String addUrlParams(String url) {
		return url + "?file_locale=" + valrerenContext.getLanguage();
	}
    
    @Override
    protected void onProgressUpdate(Object... values) {
        // Receives the single percentage string published during the copy and replaces ApiTask's
        // two-Integer progress handling.
        listener.setMessage((String)values[0]);
    }

    @Override
    protected Integer getAction() {
        // Task id "task_2".
        return 2;
    }

    private String getAccessToken() throws ApiException {
        return valrerenContext.getApiManager().getToken().getAccessToken();
    }
}
