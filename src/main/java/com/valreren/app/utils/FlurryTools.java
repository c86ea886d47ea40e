/*
 * Sends analytics events to Flurry only outside debug mode, first adding app_id and evt_context to
 * the caller's map, which is changed in place. pageLogEvent and detailLogEvent prefix the event
 * name, and getParams builds the item map.
 */
package com.valreren.app.utils;

import com.valreren.app.application.ValrerenContext;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryTools {

    public static void logEvent(String flurryName, HashMap<String, String> flurryParams) {
        if (!ValrerenContext.getInstance().isDebugMode()) {
            flurryParams.put("app_id", ValrerenContext.getInstance().getApp().id);
            if (flurryParams.get("app_event") != null) {
                // Example: app id 12 and app_event 7 give evt_context 12_7; without app_event it
                // is just 12.
                flurryParams.put("evt_context", flurryParams.get("app_id").concat("_").concat(flurryParams.get("app_event")));
            } else {
                flurryParams.put("evt_context", flurryParams.get("app_id"));
            }
            FlurryAgent.logEvent(flurryName, flurryParams);
        }
    }



    public static void pageLogEvent(String flurryName, HashMap<String, String> flurryParams) {
        logEvent("Page - " + flurryName, flurryParams);

    }

    public static void detailLogEvent(String flurryName, HashMap<String, String> flurryParams) {
        logEvent("detail - " + flurryName, flurryParams);
    }

    public static HashMap<String, String> getParams(final String id, final String type, final String name, final String eventId) {
        // Double-brace initialization: an anonymous HashMap subclass fills the three item keys.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("item_id", id);
            put("item_type" , type);
            put("item_name", name);
        }};
        // app_event is left out when eventId is null, so logEvent uses the app id alone.
        if (eventId != null) {
            params.put("app_event", eventId);
        }
        return params;
    }

}
