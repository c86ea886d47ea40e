/*
 * Drives a stub device through text commands and checks the access paths of an app: its app
 * password, login, registration and LinkedIn sign-in. Each test first gets a freshly started
 * device, either from open with an app code or from the inherited openTechSummit. screenAfter runs
 * the commands and returns the screen dump, which the tests search for named views, dialog
 * messages and texts. activity() gives the current screen's name. user() reads the stored user for
 * login state, password and attendee name.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.stubs.device.Device;
import com.valreren.stubs.server.AccessApi;

import org.junit.Test;

/** Access: app password, login, register, LinkedIn, and their error paths. */
public class AccessTest extends DeviceTest {

    /**
     * PARTNER24's app is guarded by an app password: a wrong one gives the error dialog, and back
     * leaves for the app list.
     */
    @Test
    public void appPasswordRefusesAWrongOneGoesBackToTheListAndOpensTheAppWithTheRightOne() throws Exception {
        open("PARTNER24");
        assertEquals("AppPasswordActivity", activity());
        String s = screenAfter("type password wrong", "tap loginButton");
        assertTrue(s, s.contains("dialog:\n  [message] Invalid user or password"));
        s = screenAfter("dialog ok", "back");
        assertEquals("AppListActivity", activity());
        // The app was already downloaded, so it is now the first entry of my_apps, and the right
        // password opens it.
        screenAfter("item my_apps 0", "type password letmein", "tap loginButton");
        assertEquals("HomeActivity", activity());
        // The accepted password is stored on the user.
        assertEquals("letmein", user().getGlobalPassword());
    }

    @Test
    public void loginNeedsTheTermsAndRightCredentialsThenSyncsAsTheUser() throws Exception {
        open("MED2025");
        String s = device.screen();
        // The login form starts hidden: the register and LinkedIn buttons show, but the username
        // field does not until activateLoginButton is tapped.
        assertTrue(s, s.contains("[registerButton]") && s.contains("[linkedinButton]") && !s.contains("[username]"));
        s = screenAfter("tap activateLoginButton", "type username carla@valreren.test", "type password carla123", "tap loginButton");
        // Without accepted terms the credentials are refused with the terms message, even though
        // they are valid.
        assertTrue(s, s.contains("You must accept the terms of use first."));
        screenAfter("dialog ok", "tap accept_terms_button");
        assertEquals("AcceptTermOfUseActivity", activity());
        // After accept, only the password is typed again, so the test depends on the username
        // staying in its field.
        s = screenAfter("tap accept", "type password wrong", "tap loginButton");
        assertTrue(s, s.contains("[message] Invalid user or password"));
        s = screenAfter("dialog ok", "type password carla123", "tap loginButton");
        assertEquals("HomeActivity", activity());
        // The home screen after the sync shows a Members section, and the user is logged in under
        // Carla's attendee.
        assertTrue(s, s.contains("[name] Members"));
        assertTrue(user().getLogged());
        assertEquals("Carla Dubois", user().getAttendee().name);
    }

    /**
     * Tech Summit's fifth section asks for a login, and a successful login lands straight on that
     * section rather than on home.
     */
    @Test
    public void privateSectionAsksForLoginThenOpensTheSection() throws Exception {
        openTechSummit();
        screenAfter("item sections 4");
        assertEquals("LoginActivity", activity());
        screenAfter("tap activateLoginButton", "type username ana@valreren.test", "type password ana123", "tap loginButton");
        assertEquals("SurveyListActivity", activity());
    }

    /**
     * An account that has not been validated gets the same generic invalid-credentials message as
     * a wrong password.
     */
    @Test
    public void notValidatedAccountIsRefusedAndResendActivationSendsTheMail() throws Exception {
        open("MED2025");
        String s = screenAfter("tap activateLoginButton", "tap accept_terms_button", "tap accept",
                "type username dan@valreren.test", "type password dan123", "tap loginButton");
        assertTrue(s, s.contains("[message] Invalid user or password"));
        s = screenAfter("dialog ok", "tap forgotPasswordButton");
        assertEquals("LoginActivity", activity());
        // Sending with no e-mail is refused by a dialog before anything is sent.
        s = screenAfter("tap resetButton", "tap send");
        assertTrue(s, s.contains("[message] E-mail is required."));
        s = screenAfter("dialog ok", "type email dan@valreren.test", "tap send");
        assertTrue(s, s.contains("[message] The activation e-mail has been sent."));
        screenAfter("dialog ok");
        // After the confirmation the user stays on the login screen.
        assertEquals("LoginActivity", activity());
    }

    /**
     * UNION25's login form needs no activateLoginButton, because the username is typed straight
     * away.
     */
    @Test
    public void connectorLoginChecksTheCredentialsWithTheConnector() throws Exception {
        open("UNION25");
        String s = screenAfter("type username fred@valreren.test", "type password wrong", "tap loginButton");
        assertTrue(s, s.contains("[message] Invalid user or password"));
        screenAfter("dialog ok", "type password fred123", "tap loginButton");
        assertEquals("HomeActivity", activity());
        // The attendee name comes from the connector user.
        assertEquals("Fred Mora", user().getAttendee().name);
    }

    /**
     * Checks the same outcome Tools.sessionExpired produces: an alert, then the login screen with
     * the user no longer logged.
     */
    @Test
    public void revokedUserSessionExpiresToTheLoginScreen() throws Exception {
        open("MED2025");
        screenAfter("tap activateLoginButton", "tap accept_terms_button", "tap accept",
                "type username carla@valreren.test", "type password carla123", "tap loginButton");
        // The server drops Carla's access after she has logged in, so the next start with the
        // stored session fails.
        AccessApi.revoke(device.server(), "medcongress", "carla@valreren.test");
        String s = screenAfter("restart", "item my_apps 0");
        assertTrue(s, s.contains("[message] Your session has expired"));
        screenAfter("dialog ok");
        assertEquals("LoginActivity", activity());
        assertTrue(!user().getLogged());
    }

    /**
     * The registration form's fields are field_0 name, field_1 e-mail and field_2 password; a
     * missing password is alerted before submit goes on.
     */
    @Test
    public void registerNeedsTheRequiredFieldsThenAsksToValidateTheEmail() throws Exception {
        open("MED2025");
        screenAfter("tap registerButton", "type field_0 Hugo Roy", "type field_1 hugo@valreren.test");
        String s = screenAfter("tap submit");
        assertTrue(s, s.contains("[message] Password is required."));
        screenAfter("dialog ok", "type field_2 hugo123", "tap submit");
        assertEquals("AcceptTermOfUseActivity", activity());
        s = screenAfter("tap accept");
        // In MED2025 registration ends by asking for e-mail validation, and the user is not logged
        // in.
        assertTrue(s, s.contains("Open the link in the e-mail"));
        screenAfter("dialog ok");
        assertEquals("LoginActivity", activity());
        assertTrue(!user().getLogged());
    }

    /**
     * In Tech Summit, registering from the private section logs the new user in and opens home
     * rather than the section. The section then opens without a further login.
     */
    @Test
    public void registerLogsTheNewUserInAndOpensHome() throws Exception {
        openTechSummit();
        screenAfter("item sections 4", "tap registerButton",
                "type field_0 Gil Soto", "type field_1 gil@valreren.test", "type field_2 gil123", "tap submit");
        assertEquals("HomeActivity", activity());
        assertTrue(user().getLogged());
        assertEquals("Gil Soto", user().getAttendee().name);
        screenAfter("item sections 4");
        assertEquals("SurveyListActivity", activity());
    }

    /**
     * LinkedIn sign-in first passes through the terms screen, and a refused sign-in is alerted
     * without leaving the form.
     */
    @Test
    public void linkedinSignInRegistersTheUserAndOpensHome() throws Exception {
        open("MED2025");
        screenAfter("tap linkedinButton", "tap accept", "type username eva@valreren.test", "type password wrong");
        String s = screenAfter("tap sign_in");
        assertTrue(s, s.contains("[message] LinkedIn sign-in failed"));
        screenAfter("dialog ok", "type password eva-linkedin", "tap sign_in");
        assertEquals("HomeActivity", activity());
        assertTrue(user().getLogged());
        assertEquals("Eva Lind", user().getAttendee().name);
    }

    /** Opens the app of that code (detail, download) from the app list. */
    private void open(String code) throws Exception {
        // Each call replaces the device with a newly started one before entering the code.
        device = new Device().start();
        screenAfter("tap codeButton", "type app_code " + code, "tap button", "tap download");
    }

        private static User user() {
        // Read at call time, so it reflects what the last commands stored.
        return ValrerenContext.getInstance().getUserManager().getUser();
    }
}
