/*
 * Downloads an app's configuration and content into the device, driven by the ApiTask base through
 * getAction and doAction. doAction resets the shared ValrerenContext, then privateConfigTask
 * fetches the private config by plain HTTP and saves and loads it. Next appconfig fetches the app
 * config with the global OAuth token, merges match items, stores theme settings and creates or
 * updates the App row. When the app is public, has no password and is not multi-event, sync
 * installs the current event. The order matters because appconfig reads the app name from the
 * private config loaded first, and both syncs use the context's shared repositories.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.parser.SyncParser2;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.MatchItemRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAppTask  extends ApiTask {

    /**
     * Requested app name; doAction overwrites it with the name the server returns, and that name
     * is the one recorded as downloaded.
     */
    private String appName;
    /**
     * Container code sent when appName is null; the constructor always sets it to null.
     */
    private String code;

    public DownloadAppTask(ApiTaskListener listener, String appName) {
        super(listener);
        this.appName = appName;

        this.code = null;
    }


    @Override
    protected Integer getAction() {
        return 41;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Outside single-app mode the stored App row is looked up by name and dereferenced at
        // once, so a row with this name must already exist; its data_from_code is copied into
        // downloaded_by_code before the context is reset.
        if (!this.valrerenContext.isSingleApp()) {
            App app = valrerenContext.getDatabaseManager().
                    getAppRepository().findOneByName(this.appName);
            app.downloaded_by_code = app.data_from_code;
            this.valrerenContext.getDatabaseManager().
                    getAppRepository().update(app);
        }
        AppPreferences pref = this.valrerenContext.getAppPref();
        pref.reset();

        // Drops the token, private config, current event and app, and switches global mode off, so
        // the calls below work on the app being downloaded.
        this.valrerenContext.doResetContext();
        this.valrerenContext.getApiManager().deleteToken();
        this.valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        this.valrerenContext.resetCheckForUpdates();
        this.valrerenContext.setAppPref(pref);
        this.valrerenContext.setCurrentAppEvent(null);
        this.valrerenContext.setApp(null);
        this.valrerenContext.setGlobalMode(false);
        String urlPrefix = this.valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
        // The server's name replaces the requested one for every later step.
        this.appName = this.privateConfigTask(urlPrefix,this.code,this.appName);
        // Only runs when a container code was used: the context is reset again with global mode
        // on, and an app that is already downloaded returns its name without fetching any config.
        if(this.code != null){
            AppPreferences pref2 = this.valrerenContext.getAppPref();
            pref2.reset();
            this.valrerenContext.doResetContext();
            this.valrerenContext.getApiManager().deleteToken();
            this.valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
            this.valrerenContext.resetCheckForUpdates();
            this.valrerenContext.setAppPref(pref2);
            this.valrerenContext.setCurrentAppEvent(null);
            this.valrerenContext.setApp(null);
            this.valrerenContext.setGlobalMode(true);
            if(!this.valrerenContext.isAppDownloaded(this.appName)) {
                this.valrerenContext.codeOfTheDeathGlobalModeFalse(this.appName);
            }else{
                return this.appName;
            }
        }

        App newApp = this.appconfig();

        // Events are synced here only for public apps with no password outside multi-event mode,
        // using whatever current event the context holds after appconfig.
        if ( !newApp.privateApp && !newApp.hasAppPassword &&
                !this.valrerenContext.isMultiEvent()) {

            this.sync(this.valrerenContext.getCurrentAppEvent());
        }

        // Marks the install as done with the current DatabaseHelper.DATABASE_VERSION and saves it
        // before the final reset.
        AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();

        appPreferences.config.installed = true;
        appPreferences.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;
        appPreferences.save();

        // The final reset leaves the context in global mode with no app or event selected.
        AppPreferences pref2 = this.valrerenContext.getAppPref();
        pref2.reset();

        this.valrerenContext.doResetContext();
        this.valrerenContext.getApiManager().deleteToken();
        this.valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
        this.valrerenContext.resetCheckForUpdates();
        this.valrerenContext.setAppPref(pref);
        this.valrerenContext.setCurrentAppEvent(null);
        this.valrerenContext.setApp(null);
        this.valrerenContext.setGlobalMode(true);
        // The check keeps the downloaded list free of duplicates, since appconfig may already have
        // added this name.
        if(!this.valrerenContext.isAppDownloaded(this.appName)) {
            this.valrerenContext.addAppDownloaded(this.appName);
        }
        return this.appName;
    }

    /**
     * Posts the event's basic data to /api/sync/sync/{id} and installs the returned event. The
     * isUpdating flag is set for the whole call and cleared even when a step throws.
     */
    private void sync(AppEvent appEvent) throws IOException, ApiException {

        ValrerenContext.setIsUpdating(true);
        // Reset in the finally block, so a failed sync does not leave the flag set.
        try {
            OAuth2Client client = this.valrerenContext.getApiManager().getClient();
            Token token = client.getGlobalAccessToken();

            AppEventRepository appEventRepository =
                    this.valrerenContext.getDatabaseManager().getAppEventRepository();

            // Looked up before the request so the code knows whether an older local copy has to be
            // uninstalled first.
            AppEvent existentAppEvent =
                    (AppEvent) appEventRepository.findOneById(appEvent.id);

            this.setProgress(100, 1);

            List<NameValuePair> data = this.valrerenContext.getBasicData(appEvent);
            SyncParser2 syncParser;
            Map AppEventResponse;
            AppEventResponse = token.postResource2(client, token, String.format("/api/sync/sync/%s", appEvent.id), data);
            syncParser = new SyncParser2(AppEventResponse);

            syncParser.content.data.event.downloaded = true;

            appEventRepository.beginTransaction();
            // The local preview code is kept in place of whatever value the response held.
            syncParser.content.data.event.previewCode = appEvent.previewCode;
            // If uninstall, create or install throws, setTransactionSuccessful is skipped and
            // endTransaction closes the transaction without it.
            try {

                if (existentAppEvent != null) {
                    this.valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
                }
                appEventRepository.create(syncParser.content.data.event);
                // installAppEvent takes a SyncParser, so the content parsed by SyncParser2 is
                // placed into a fresh SyncParser.
                SyncParser syncParser1 = new SyncParser();
                syncParser1.content = syncParser.content;
                this.valrerenContext.getAppEventManager().installAppEvent(syncParser1, false, this);
                appEventRepository.setTransactionSuccessful();
            }
            finally {
                appEventRepository.endTransaction();
            }
        } finally {
            ValrerenContext.setIsUpdating(false);
        }
    }

    /**
     * Posts the device data to /api/sync/app-config and parses the reply with Gson. It merges
     * match items, builds the App and PublicAppConfig, and creates or updates the stored App. It
     * throws ApiException when the reply has no content block.
     */
    private App appconfig() throws IOException, ApiException {
        App newApp;

        OAuth2Client client = this.valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        String appConfResponse = token.postResource(client, token, "/api/sync/app-config",
                this.valrerenContext.getApiManager().getValuePairs("device",this.valrerenContext.getDeviceData()));

        Gson gson = new Gson();
        AppConfParser appConfParser = gson.fromJson(appConfResponse, AppConfParser.class);

        // A reply with no content or no match_items leaves the stored match items untouched.
        if (appConfParser.content != null &&
                appConfParser.content.match_items != null) {

            MatchItemRepository matchItemRepository =
                    this.valrerenContext.getDatabaseManager().getMatchItemRepository();

            ArrayList<String> newIds = new ArrayList<String>();

            for ( MatchItem matchItem : appConfParser.content.match_items ) {

                newIds.add(matchItem.id);

                com.valreren.app.model.MatchItem newMatchItem = new com.valreren.app.model.MatchItem();
                newMatchItem.parseFromParse(matchItem);

                com.valreren.app.model.MatchItem storedMatchItem =
                        (com.valreren.app.model.MatchItem) matchItemRepository
                                .findOneById(matchItem.id);

                if (storedMatchItem != null) {

                    // A stored item is overwritten only when its updatedAt is strictly earlier
                    // than the incoming one; equal or newer stored items stay as they are.
                    if (storedMatchItem.updatedAt.compareTo(newMatchItem.updatedAt) < 0) {

                        storedMatchItem.parseFromParse(matchItem);
                        matchItemRepository.update(storedMatchItem);
                    }
                }
                else {

                    matchItemRepository.create(newMatchItem);
                }
            }

            // Pruning only runs when the reply listed at least one item. An empty list therefore
            // never deletes every stored match item.
            if (newIds.size() > 0) {

                matchItemRepository.deleteNotInIds(newIds);
            }
        }

        // Without a content block there is no config to save.
        if (appConfParser.content == null) {
            throw new ApiException("no app config");
        }
        newApp = new App();
        newApp.populateFromParser(appConfParser);

        App app = this.valrerenContext.getApp();

        PublicAppConfig publicAppConfig = new PublicAppConfig();

        // Each theme colour falls back to a fixed default when the server sends null.
        publicAppConfig.theme_ui_color =
                appConfParser.content.theme_ui_color == null ?
                        "#f39c12" : appConfParser.content.theme_ui_color;

        // Replaces every '#' with "#C9", so "#f39c12" becomes "#C9f39c12".
        publicAppConfig.final_color_8 = publicAppConfig.theme_ui_color
                .replace("#", "#C9");

        // Falls back to the UI colour after that colour has taken its own default, so a missing
        // value gives "#f39c12".
        publicAppConfig.theme_menu_selected_color =
                appConfParser.content.theme_menu_selected_color == null ?
                        publicAppConfig.theme_ui_color : appConfParser.content.theme_menu_selected_color;

        publicAppConfig.theme_menu_background_color =
                appConfParser.content.theme_menu_background_color == null ?
                        "#4a4a4a" : appConfParser.content.theme_menu_background_color;

        publicAppConfig.theme_menu_separators_color =
                appConfParser.content.theme_menu_separators_color == null ?
                        "#5e5e5e" : appConfParser.content.theme_menu_separators_color;

        publicAppConfig.theme_menu_text_color =
                appConfParser.content.theme_menu_text_color == null ?
                        "#ffffff" : appConfParser.content.theme_menu_text_color;

        publicAppConfig.theme_dashboard_icons_color =
                appConfParser.content.theme_dashboard_icons_color == null ?
                        publicAppConfig.theme_ui_color : appConfParser.content.theme_dashboard_icons_color;

        // Only the one app name tested here gets the theme colour for hour headers; every other
        // app gets "#f0f0f0". Calling getAPP_NAME() needs the private config loaded by
        // privateConfigTask.
        publicAppConfig.list_header_hour_background =
                this.valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell") ?
                        publicAppConfig.theme_ui_color : "#f0f0f0";

        publicAppConfig.defaultLaguage = newApp.default_locale;

        publicAppConfig.supported_locales = appConfParser.content.supported_locales;
        publicAppConfig.my_agenda_enabled = newApp.my_agenda_enabled;
        publicAppConfig.ask_for_event_code_on_launch = newApp.ask_for_event_code_on_launch;
        publicAppConfig.add_favorite_in_listings = newApp.add_favorite_in_listings;
        publicAppConfig.show_logged_filter_in_attendee = newApp.show_logged_filter_in_attendee;
        publicAppConfig.type_login = newApp.type_login;

        // Saved under the private config's app name and read straight back, so the context uses
        // the stored copy.
        this.valrerenContext.saveLocalPublicAppConfig(this.valrerenContext.getPrivateAppConfig().getAPP_NAME(),publicAppConfig);
        this.valrerenContext.loadLocalPublicAppConfig(this.valrerenContext.getPrivateAppConfig().getAPP_NAME());

        // Preloads the splash image into the cache
        this.valrerenContext.getPhotoManager().
                getBitMapCache(newApp.splash, null);

        // On a first install the App is created. Events are listed only for apps with no password
        // that are not multi-event; any other app is recorded as downloaded at once. An existing
        // App is updated only when App.equals reports a difference.
        if (app == null) {

            this.valrerenContext.createApp(newApp);
            if (!newApp.hasAppPassword && !newApp.multievent) {
                this.eventSync();
            }else{
                this.valrerenContext.addAppDownloaded(this.valrerenContext.getPrivateAppConfig().getAPP_NAME());
            }

        } else {

            if (!newApp.equals(app)) {

                this.valrerenContext.updateApp(newApp);
            }
        }

        return newApp;
    }

    /**
     * Posts basic data with no event to /api/event/ and stores each event it returns. New events
     * are created; existing ones are overwritten only while not yet downloaded, so synced content
     * is kept. Stored events missing from the reply are left in place.
     */
    private void eventSync() throws IOException, ApiException {

        OAuth2Client client = this.valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();

        List<NameValuePair> dataList = this.valrerenContext.getBasicData(null);
        String eventsResponse = token.postResource(client, token, "/api/event/", dataList);

        EventsParser eventsParser = new EventsParser(eventsResponse);
        eventsParser.parser();

        AppEventRepository appEventRepository =
                this.valrerenContext.getDatabaseManager().getAppEventRepository();

        for ( AppEvent appEvent : eventsParser.events ) {

            AppEvent existAppEvent = (AppEvent) appEventRepository
                    .findOneById(appEvent.id);

            if (existAppEvent == null) {

                appEventRepository.create(appEvent);
            }
            else {

                if (!existAppEvent.downloaded) {
                    appEventRepository.update(appEvent);
                }
            }
        }
    }

    /**
     * Sends an unauthenticated GET for the private config, queried by app-container-code when
     * appName is null and by app-name otherwise, with the value URL-encoded as UTF-8. A non-200
     * status or an empty entity throws AppNotExistsApiException. Any missing JSON key throws
     * ApiException. It returns the name from the reply.
     */
    private String privateConfigTask(String urlPrefix, String appContainerCode, String appName) throws IOException, ApiException {

        HttpClient httpclient = new DefaultHttpClient();
        String urlApiPrivate;
        if(appName == null) {
            urlApiPrivate = urlPrefix.concat("/api/o/app-private-config?app-container-code=").concat(URLEncoder.encode(appContainerCode, "UTF-8"));
        }else{
            urlApiPrivate = urlPrefix.concat("/api/o/app-private-config?app-name=").concat(URLEncoder.encode(appName, "UTF-8"));
        }
        HttpGet httpget = new HttpGet(urlApiPrivate);
        HttpResponse httpresponse = httpclient.execute(httpget);
        HttpEntity entity = httpresponse.getEntity();
        int statusCode = httpresponse.getStatusLine().getStatusCode();

        if (statusCode != 200 || entity == null) {
            throw new AppNotExistsApiException();
        }

        String data = EntityUtils.toString(entity,"UTF-8");

        String oauth_client_id,
                oauth_client_secret,
                flurry_key_android,
                linkedin_client_id,
                linkedin_client_secret;

        JSONObject jsonPrivate;

        String serverAppName;
        try {
            jsonPrivate = new JSONObject(data);
            serverAppName = jsonPrivate.getString("name");
            oauth_client_id = jsonPrivate.getString("oauth_client_id");
            oauth_client_secret = jsonPrivate.getString("oauth_client_secret");
            flurry_key_android = jsonPrivate.getString("flurry_key_android");
            // Only checked for presence; getString throws if the key is missing
            jsonPrivate.getString("has_linkedin_integration");
            linkedin_client_id = jsonPrivate.getString("linkedin_client_id");
            linkedin_client_secret = jsonPrivate.getString("linkedin_client_secret");
        } catch (JSONException e) { e.printStackTrace(); throw new ApiException(); }
        // The config is saved and reloaded under the server's name, which later steps read through
        // getPrivateAppConfig().
        PrivateAppConfig privateAppConfig = new PrivateAppConfig();
        privateAppConfig.setCLIENT_ID(oauth_client_id);
        privateAppConfig.setCLIENT_SECRET(oauth_client_secret);
        privateAppConfig.setFLURRY_API_KEY(flurry_key_android);
        privateAppConfig.setLINKEDIN_CLIENT_ID(linkedin_client_id);
        privateAppConfig.setLINKEDIN_CLIENT_SECRET(linkedin_client_secret);
        privateAppConfig.setGCM_SENDER_ID("YOUR_GCM_SENDER_ID");
        privateAppConfig.setAPP_NAME(serverAppName);

        this.valrerenContext.saveLocalPrivateAppConfig(serverAppName,privateAppConfig);
        this.valrerenContext.loadLocalPrivateAppConfig(serverAppName);

        return serverAppName;
    }
}
