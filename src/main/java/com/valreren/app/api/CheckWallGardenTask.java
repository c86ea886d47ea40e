package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Detects a captive portal ("wall garden"): GETs the API host's check URL, which answers HTTP 204
 * with no body, without following redirects. A redirect or another 2xx answer comes from something
 * in between, and CheckWallGardenEvent is posted. No answer, or an error status, posts nothing.
 */
public class CheckWallGardenTask extends AsyncTask<Void, Void, Boolean> {

    public static final String CHECK_PATH = "/api/o/wall-garden-check";
    private static final int TIMEOUT_MS = 10000;

    public CheckWallGardenTask() {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MS);
        HttpClientParams.setRedirecting(httpParams, false);
        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
            String host = ValrerenContext.getInstance().getConfigString("com.valreren.app.CONFIG_API_URL");
            HttpResponse response = client.execute(new HttpGet(host + CHECK_PATH));
            int code = response.getStatusLine().getStatusCode();
            return code != 204 && code >= 200 && code < 400;
        } catch (IOException e) {
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Boolean wallGarden) {
        if (wallGarden) {
            ValrerenApplication.bus.post(new CheckWallGardenEvent());
        }
    }
}
