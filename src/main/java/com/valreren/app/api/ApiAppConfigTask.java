/*
 * Fetches the app configuration from the server with the global access token, then applies it
 * locally in three steps: match items, public app config and the stored App. Received match items
 * are synced by id. An item is created when missing, or refreshed only when the server copy has a
 * later updatedAt, and stored items whose ids were not received are deleted. The colours and flags
 * are written to a PublicAppConfig, which is saved and reloaded under the app name. The returned
 * SynAppConfigEvent exists only when the App is new or differs from the stored one; otherwise null
 * is returned and ApiTask posts nothing.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.model.App;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.parser.gson.data.MatchItem;
import com.valreren.app.repository.MatchItemRepository;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class ApiAppConfigTask extends ApiTask {

    public ApiAppConfigTask(ApiTaskListener listener) {
        super(listener);
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // Obtenemos cliente
        OAuth2Client client = valrerenContext.getApiManager().getClient();


        Token token = client.getGlobalAccessToken();

        // Obtenemos URL
        String url = ApiConst.URL_APP_CONFIG;

        // Obtenemos respuesta
        String response = token.postResource(client, token, url, valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData()));

        // Parseamos respuesta
        Gson gson = new Gson();
        AppConfParser appConfParser = gson.fromJson(response, AppConfParser.class);

        // Match items are synced before the missing-content check below, so this block is skipped,
        // not failed, when content is null.
        if (appConfParser.content != null && appConfParser.content.match_items != null) {
            MatchItemRepository miR = valrerenContext.getDatabaseManager().getMatchItemRepository();

            ArrayList<String> ids = new ArrayList<>();

            for (MatchItem mi : appConfParser.content.match_items) {
                ids.add(mi.id);

                com.valreren.app.model.MatchItem nmi = new com.valreren.app.model.MatchItem();
                nmi.parseFromParse(mi);
                // nmi is built for every item but is written only when no stored item has this id;
                // an existing item is refreshed from the parsed data instead.
                com.valreren.app.model.MatchItem cmi = (com.valreren.app.model.MatchItem) miR.findOneById(mi.id);

                if (cmi != null) {
                    // A negative compareTo means the stored copy is older, so an equal or newer
                    // stored timestamp leaves the row untouched.
                    if (cmi.updatedAt.compareTo(nmi.updatedAt) < 0) {
                        cmi.parseFromParse(mi);
                        miR.update(cmi);
                    }
                } else {
                    miR.create(nmi);
                }
            }

            // An empty or absent match_items list deletes nothing, so stored items survive a
            // response without items.
            if (ids.size() > 0) {
                miR.deleteNotInIds(ids);
            }
        }

        // Without a content block there is no config to save.
        if (appConfParser.content == null) {
            throw new ApiException("no app config");
        }
        App app = new App();
        app.populateFromParser(appConfParser);

        // Read before createApp or updateApp, so the comparison below sees the state from before
        // this sync.
        App appInBD = valrerenContext.getApp();

        PublicAppConfig appConfig = new PublicAppConfig();

        // Colors stuff
        appConfig.theme_ui_color = appConfParser.content.theme_ui_color == null ? "#f39c12" : appConfParser.content.theme_ui_color;
        // Prefixes the ui colour with two more hex digits, so the default "#f39c12" becomes
        // "#C9f39c12".
        appConfig.final_color_8 = appConfig.theme_ui_color.replace("#", "#C9");
        // Falls back to the resolved ui colour, which has already taken its own default, so this
        // value is never null. The dashboard icon colour below follows the same rule.
        appConfig.theme_menu_selected_color = appConfParser.content.theme_menu_selected_color == null ? appConfig.theme_ui_color : appConfParser.content.theme_menu_selected_color;
        appConfig.theme_menu_background_color = appConfParser.content.theme_menu_background_color == null ? "#4a4a4a" : appConfParser.content.theme_menu_background_color;
        appConfig.theme_menu_separators_color = appConfParser.content.theme_menu_separators_color == null ? "#5e5e5e" : appConfParser.content.theme_menu_separators_color;
        appConfig.theme_menu_text_color = appConfParser.content.theme_menu_text_color == null ? "#ffffff" : appConfParser.content.theme_menu_text_color;
        appConfig.theme_dashboard_icons_color = appConfParser.content.theme_dashboard_icons_color == null ? appConfig.theme_ui_color : appConfParser.content.theme_dashboard_icons_color;
        // Only one specific app name makes the hour header follow the ui colour; every other app
        // gets the fixed "#f0f0f0".
        appConfig.list_header_hour_background = valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell") ? appConfig.theme_ui_color : "#f0f0f0";


        appConfig.defaultLaguage = app.default_locale;
        appConfig.supported_locales = appConfParser.content.supported_locales;
        appConfig.my_agenda_enabled = app.my_agenda_enabled;
        appConfig.ask_for_event_code_on_launch = app.ask_for_event_code_on_launch;
        appConfig.add_favorite_in_listings = app.add_favorite_in_listings;
        appConfig.show_logged_filter_in_attendee = app.show_logged_filter_in_attendee;
        appConfig.type_login = app.type_login;

        // Saved and then loaded back under the same app-name key, so the context picks up the
        // values written here.
        valrerenContext.saveLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME(), appConfig);
        valrerenContext.loadLocalPublicAppConfig(valrerenContext.getPrivateAppConfig().getAPP_NAME());

        // The returned bitmap is discarded; only the call's effect on the photo manager for the
        // splash reference matters here.
        valrerenContext.getPhotoManager().getBitMapCache(app.splash, null);


        // Guardamos App en Base de Datos
        SynAppConfigEvent synAppConfigEvent = null;
        if (appInBD == null) {
            // no se encontro la App en la DB
            valrerenContext.createApp(app);

            // On a first install, a single-event app starts an event sync with the same listener.
            // A multievent app is only recorded as downloaded under its app name.
            if (!app.multievent) {
                ApiEventSyncTask syncEventTask = new ApiEventSyncTask(listener);
                syncEventTask.execute();
            } else {
                valrerenContext.addAppDownloaded(valrerenContext.getPrivateAppConfig().getAPP_NAME());
            }

            synAppConfigEvent = new SynAppConfigEvent(app);
        } else if (!app.equals(appInBD)) {
            // hubo cambios en la Apps
            valrerenContext.updateApp(app);

            synAppConfigEvent = new SynAppConfigEvent(app);
        }

        return synAppConfigEvent;
    }

    @Override
    protected Integer getAction() {
        // Yields the task id "task_19" through ApiTask.generateId.
        return 19;
    }

}
