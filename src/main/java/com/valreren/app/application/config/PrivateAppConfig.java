/*
 * Plain holder for client identifiers, secrets, sender id, analytics key and app name, with
 * package-private fields and public getters and setters. It is stored as Config.privateConfig in
 * AppPreferences, so it is serialized into the same JSON string. By default Gson maps JSON keys to
 * these field names exactly as written, in capitals.
 */
package com.valreren.app.application.config;

public class PrivateAppConfig {
    /**
     * Package-private fields are still read and written by Gson, which uses reflection; code
     * outside this package must go through the accessors.
     */
    String CLIENT_ID;
    String CLIENT_SECRET;
    String LINKEDIN_CLIENT_ID;
    String LINKEDIN_CLIENT_SECRET;
    String GCM_SENDER_ID;
    String FLURRY_API_KEY;
    String APP_NAME;

    public String getFlurryApiKey() {
        return FLURRY_API_KEY;
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public String getClientSecret() {
        return CLIENT_SECRET;
    }

    public String getLinkedinClientId() {
        return LINKEDIN_CLIENT_ID;
    }

    public String getLinkedinClientSecret() {
        return LINKEDIN_CLIENT_SECRET;
    }

    public String getGcmSenderId() {
        return GCM_SENDER_ID;
    }

    public void setFLURRY_API_KEY(String FLURRY_API_KEY) {
        this.FLURRY_API_KEY = FLURRY_API_KEY;
    }

    public void setCLIENT_ID(String CLIENT_ID) {
        this.CLIENT_ID = CLIENT_ID;
    }

    public void setCLIENT_SECRET(String CLIENT_SECRET) {
        this.CLIENT_SECRET = CLIENT_SECRET;
    }

    public void setLINKEDIN_CLIENT_ID(String LINKEDIN_CLIENT_ID) {
        this.LINKEDIN_CLIENT_ID = LINKEDIN_CLIENT_ID;
    }

    public void setLINKEDIN_CLIENT_SECRET(String LINKEDIN_CLIENT_SECRET) {
        this.LINKEDIN_CLIENT_SECRET = LINKEDIN_CLIENT_SECRET;
    }

    public void setGCM_SENDER_ID(String GCM_SENDER_ID) {
        this.GCM_SENDER_ID = GCM_SENDER_ID;
    }

    public String getAPP_NAME() {
        return APP_NAME;
    }

    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }
}
