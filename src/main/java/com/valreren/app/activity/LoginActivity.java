/*
 * Sign-in screen that switches between a menu view (register or log in) and a credentials form,
 * and only lets the user log in once the terms of use are accepted. onCreate shows or hides the
 * optional buttons according to the app's flags, and restores showMenuLogin and the acceptance
 * flag from the saved bundle; onSaveInstanceState writes the same two keys back. login sends the
 * credentials through the inherited apiTaskFragment, using either a connector-based other-service
 * login or the standard login depending on a config string. A successful task reaches
 * processTaskFinish, which calls goHomeAction to pick the next screen. The terms-of-use and
 * LinkedIn flows come back through onActivityResult, told apart by the request codes declared at
 * the top.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.ConnectorService;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

public class LoginActivity extends ValrerenActionBarActivity {
    /**
     * Bundle key for showMenuLogin. onSaveInstanceState writes it together with
     * ACCEPT_TERMS_OF_USE_KEY, and onCreate reads both back so the visible screen and the
     * acceptance state survive recreation.
     */
    private static final String SHOW_MENU_LOGIN = "SHOW_MENU_LOGIN";
    /**
     * Request codes that onActivityResult checks: 1 is the LinkedIn other-service flow, 100 is the
     * terms screen opened from the checkbox button, and 200 is the terms screen shown before
     * LinkedIn.
     */
    private static final int OTHER_SERVICE_REGISTER = 1;
    private static final int ACCEPT_TERMS_OF_USE = 100;
    private static final int ACCEPT_TERMS_OF_USE_LINKEDIN = 200;

    EditText username;
    EditText password;

    View registerButton;
    View forgotPasswordButton;
    View loginContainer;
    View linkedinButton;
    View menuLoginContainer;

    TextView activity_login_header1;
    TextView activity_login_header2;

    /**
     * True shows menuLoginContainer (the register/login choice) and false shows the credentials
     * form, as applied in updateScreens.
     */
    boolean showMenuLogin = false;
    private static final String ACCEPT_TERMS_OF_USE_KEY = "ACCEPT_TERMS_OF_USE_KEY";
    /**
     * login refuses to proceed while this is false; onCreate forces it to true when the app has no
     * terms of use.
     */
    boolean acceptedTermsOfuse = false;

    View resendActivationButton;
    private View accept_terms_button;

    ImageView loginIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        registerButton = findViewById(R.id.registerButton);
        // Registration is disabled for this app, so its entry point is removed from the layout.
        if (!valrerenContext.getApp().allowUserRegistration) {
            registerButton.setVisibility(View.GONE);
        }

        loginIcon = (ImageView) findViewById(R.id.loginIcon);
        // Color.parseColor throws IllegalArgumentException if the configured theme color string
        // cannot be parsed.
        Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppPref().config.theme_ui_color));

        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        forgotPasswordButton = findViewById(R.id.forgotPasswordButton);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent;
                // With the connector login type, passwords are reset on a fixed external page;
                // otherwise the reset path is resolved against the app's API URL. Either page
                // opens in a browser.
                if (valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                    // connector
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connector.example/reset-password"));
                } else {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(valrerenContext.getAppPref().getApiUrl("/reset-password")));
                }
                startActivity(browserIntent);
            }
        });
        // The resend-activation button is made visible and wired only when registration requires
        // email validation; otherwise the code leaves it untouched.
        if (valrerenContext.getApp().registrationNeedsEmailValidation) {
            resendActivationButton = findViewById(R.id.resetButton);
            resendActivationButton.setVisibility(View.VISIBLE);
            resendActivationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ResendActivationActivity.class);
                    startActivity(intent);
                }
            });
        }


        // The LinkedIn button needs both user registration and the LinkedIn integration to be
        // enabled.
        if (valrerenContext.getApp().allowUserRegistration && valrerenContext.getApp().hasLinkedinIntegration) {
            linkedinButton = findViewById(R.id.linkedinButton);
            linkedinButton.setVisibility(View.VISIBLE);
            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without terms of use, LinkedIn starts at once. Otherwise the terms screen
                    // opens first, and a RESULT_OK under ACCEPT_TERMS_OF_USE_LINKEDIN then calls
                    // goLinkedin from onActivityResult.
                    if (!valrerenContext.getApp().hasTermOfUse) {
                        goLinkedin();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, AcceptTermOfUseActivity.class);
                        startActivityForResult(intent, ACCEPT_TERMS_OF_USE_LINKEDIN);
                    }
                }
            });
        }

        menuLoginContainer = findViewById(R.id.menuLoginContainer);
        loginContainer = findViewById(R.id.loginContainer);

        // When the bundle lacks SHOW_MENU_LOGIN, the fallback is the registration flag. On a fresh
        // start the menu appears only if registration is allowed, so with registration off the
        // form shows directly.
        if (savedInstanceState != null) {
            showMenuLogin = savedInstanceState.getBoolean(SHOW_MENU_LOGIN, allowUserRegistration());
            acceptedTermsOfuse = savedInstanceState.getBoolean(ACCEPT_TERMS_OF_USE_KEY, false);
        } else {
            showMenuLogin = allowUserRegistration();
        }
        activity_login_header1 = (TextView) findViewById(R.id.activity_login_header1);
        activity_login_header2 = (TextView) findViewById(R.id.activity_login_header2);

        // Has to run after both header TextViews are assigned, because updateScreens sets their
        // text.
        updateScreens();

        accept_terms_button = findViewById(R.id.accept_terms_button);
        accept_terms_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button works as a toggle: when not yet accepted, it opens the terms screen
                // and waits for its result; when already accepted, it clears the flag right away
                // without showing the terms again.
                if (!acceptedTermsOfuse) {
                    Intent intent = new Intent(LoginActivity.this, AcceptTermOfUseActivity.class);
                    startActivityForResult(intent, ACCEPT_TERMS_OF_USE);
                } else {
                    acceptedTermsOfuse = false;
                    updateAcceptTermsOfUse();
                }
            }
        });
        // The checkbox is synced to the restored flag first. When the app has no terms of use, the
        // flag is then forced to true and the whole button is hidden, so the checkbox is never
        // seen.
        updateAcceptTermsOfUse();
        if (!valrerenContext.getApp().hasTermOfUse) {
            acceptedTermsOfuse = true;
            accept_terms_button.setVisibility(View.GONE);
        }
    }

    /**
     * Opens OtherServiceActivity with type "linkedin". If it returns RESULT_OK under
     * OTHER_SERVICE_REGISTER, onActivityResult calls goHomeAction.
     */
    private void goLinkedin() {
        Intent intent = new Intent(getApplicationContext(), OtherServiceActivity.class);
        intent.putExtra("com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE", "linkedin");
        startActivityForResult(intent, OTHER_SERVICE_REGISTER);
    }

    private void updateAcceptTermsOfUse() {
        // The checkbox is a child of accept_terms_button and is looked up again on each call.
        CheckBox checkBox = (CheckBox) accept_terms_button.findViewById(R.id.accept_terms_button_check);
        checkBox.setChecked(acceptedTermsOfuse);

    }

    private boolean allowUserRegistration() {
        return valrerenContext.getApp().allowUserRegistration;
    }

    /**
     * Swaps which container is visible and sets the headers to match. Menu mode clears the second
     * header; form mode fills both with the restricted-access strings.
     */
    private void updateScreens() {
        if (showMenuLogin) {
            menuLoginContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.GONE);
            activity_login_header1.setText(R.string.user_register);
            activity_login_header2.setText("");
        } else {
            menuLoginContainer.setVisibility(View.GONE);
            loginContainer.setVisibility(View.VISIBLE);
            activity_login_header1.setText(R.string.user_access_restricted);
            activity_login_header2.setText(R.string.user_access_restricted_subtitle);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OTHER_SERVICE_REGISTER && resultCode == Activity.RESULT_OK) {
            goHomeAction();
        }
        if (requestCode == ACCEPT_TERMS_OF_USE && resultCode == Activity.RESULT_OK) {
            // Flips the flag. The checkbox button opens the terms screen only while the flag is
            // false, so a RESULT_OK arriving here normally turns it true.
            acceptedTermsOfuse = acceptedTermsOfuse ? false : true;
            updateAcceptTermsOfUse();
        }
        if (requestCode == ACCEPT_TERMS_OF_USE_LINKEDIN && resultCode == Activity.RESULT_OK) {
            goLinkedin();
        }

    }

    /**
     * Chooses the next screen. With a current event it goes to SyncAppActivity. Otherwise it goes
     * to MyEventsActivity if events are downloaded, or AllEventsActivity if not. Any source
     * section id is passed on, and finish removes this screen from the back stack.
     */
    private void goHomeAction() {
        Intent intent;
        if (valrerenContext.getCurrentAppEvent() != null) {
            intent = new Intent(this, SyncAppActivity.class);
        } else {
            if (valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded()) {
                intent = new Intent(this, MyEventsActivity.class);
            } else {
                intent = new Intent(this, AllEventsActivity.class);
            }
            // FLAG_ACTIVITY_CLEAR_TOP is added only on the two event-list branches, not on the
            // SyncAppActivity branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (getSectionFrom() != null) {
            intent.putExtra("from_section", getSectionFrom().id);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        // The up button is hidden only when the app is both a single app and private.
        return !valrerenContext.isSingleApp() || !valrerenContext.getApp().privateApp;
    }

    /**
     * Checks three things in order: the inherited connection check (which alerts the user itself
     * on failure), terms acceptance, and then the login type that decides between connector
     * credentials and the standard login.
     */
    public void login(View view) {
        if (existsConnectionOrAlertUser()) {
            if (!acceptedTermsOfuse) {
                UITools.alertUser(this, getString(R.string.accept_terms_of_use_error), true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null
                );

            } else if (valrerenContext.getConfigString("com.valreren.app.CNF_TYPE_LOGIN").equals("connector")) {
                apiTaskFragment.loginOtherService(new ConnectorService(username.getText().toString(),
                        password.getText().toString()));
            } else {
                apiTaskFragment.login(username.getText().toString(), password.getText().toString());
            }

        }
    }

    public void register(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    public void activateLogin(View view) {
        // Switches from the menu view to the credentials form.
        showMenuLogin = false;
        updateScreens();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_MENU_LOGIN, showMenuLogin);
        outState.putBoolean(ACCEPT_TERMS_OF_USE_KEY, acceptedTermsOfuse);
    }

    @Override
    public void onBackPressed() {
        // When registration is allowed, back from the form returns to the menu. Otherwise a
        // private app runs CloseAppTask instead of the default back behavior.
        if (allowUserRegistration() && !showMenuLogin) {
            showMenuLogin = true;
            updateScreens();
        } else if (valrerenContext.getApp().privateApp) {
            new CloseAppTask(this, valrerenContext).execute();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object object) {
        // Every successful task leads home, whatever its action code.
        goHomeAction();
    }

    @Override
    protected void processTaskFinishError(Integer action, Object object, ApiException exception) {
        // Action codes 5 and 27 both log the exception and show the invalid-password alert. Errors
        // for any other action are ignored without telling the user.
        switch (action) {
            case 5:
                Tools.logErrorMessage(exception.getClass() + " - " + exception.getMessage());
                UITools.alertUser(this, getString(R.string.user_password_invalid), true, null, null);
                break;
            case 27:
                Tools.logErrorMessage(exception.getClass() + " - " + exception.getMessage());
                UITools.alertUser(this, getString(R.string.user_password_invalid), true, null, null);
                break;
        }

    }
}
