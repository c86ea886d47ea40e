/*
 * Posts an e-mail address to the resend-activation endpoint, with no event context. Success is
 * signalled only by the call not throwing.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;

import java.io.IOException;

/**
 * Asks the server to send the account activation e-mail again (URL_RESEND_ACTIVATION).
 */
public class ApiResendActivationTask extends ApiTask {

    private final String email;

    public ApiResendActivationTask(ApiTaskListener listener, String email) {
        super(listener);
        this.email = email;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        // The address goes out as the single "email" parameter, and the answer is not read.
        valrerenContext.getApiManager().call(ApiConst.URL_RESEND_ACTIVATION, null, "email", email);
        return null;
    }

    @Override
    protected Integer getAction() {
        return 15;
    }
}
