package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.App;
import com.valreren.app.model.Attendee;
import com.valreren.app.parser.BaseParser;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Creates an account from the registration form (URL_REGISTER, fields posted as attendee[name];
 * the "email" and "password" fields are the credentials), then logs the user in unless the app
 * asks for e-mail validation first. Returns the new Attendee.
 */
public class ApiRegisterTask extends ApiTask {

    private final HashMap<String, Object> fields;

    public ApiRegisterTask(ApiTaskListener listener, HashMap<String, Object> fields) {
        super(listener);
        this.fields = fields;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        List<NameValuePair> data = valrerenContext.getBasicData(null);
        data.addAll(valrerenContext.getApiManager().getValuePairs("attendee", fields));
        Attendee attendee = BaseParser.gson().fromJson(
                valrerenContext.getApiManager().call(ApiConst.URL_REGISTER, data).get("attendee"), Attendee.class);
        App app = valrerenContext.getApp();
        if (!Boolean.TRUE.equals(app.registrationNeedsEmailValidation)) {
            return ApiLoginTask.login((String) fields.get("email"), (String) fields.get("password"));
        }
        return attendee;
    }

    @Override
    protected Integer getAction() {
        return 14;
    }
}
