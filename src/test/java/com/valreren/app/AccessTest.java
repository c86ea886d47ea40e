package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;
import com.valreren.stubs.device.Device;
import com.valreren.stubs.server.AccessApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Access: app password (E4), login (E5), register (E6), LinkedIn (E7), and their error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccessTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) device.shutdown();
    }

    @Test
    public void appPasswordRefusesAWrongOneGoesBackToTheListAndOpensTheAppWithTheRightOne() throws Exception {
        open("PARTNER24");
        assertEquals("AppPasswordActivity", activity());
        String s = run("type password wrong", "tap loginButton");
        assertTrue(s, s.contains("dialog:\n  [message] Invalid user or password"));
        s = run("dialog ok", "back");
        assertEquals("AppListActivity", activity());
        run("item my_apps 0", "type password letmein", "tap loginButton");
        assertEquals("HomeActivity", activity());
        assertEquals("letmein", user().getGlobalPassword());
    }

    @Test
    public void loginNeedsTheTermsAndRightCredentialsThenSyncsAsTheUser() throws Exception {
        open("MED2025");
        String s = device.screen();
        assertTrue(s, s.contains("[registerButton]") && s.contains("[linkedinButton]") && !s.contains("[username]"));
        s = run("tap activateLoginButton", "type username carla@valreren.test", "type password carla123", "tap loginButton");
        assertTrue(s, s.contains("You must accept the terms of use first."));
        run("dialog ok", "tap accept_terms_button");
        assertEquals("AcceptTermOfUseActivity", activity());
        s = run("tap accept", "type password wrong", "tap loginButton");
        assertTrue(s, s.contains("[message] Invalid user or password"));
        s = run("dialog ok", "type password carla123", "tap loginButton");
        assertEquals("HomeActivity", activity());
        assertTrue(s, s.contains("[name] Members"));
        assertTrue(user().getLogged());
        assertEquals("Carla Dubois", user().getAttendee().name);
    }

    @Test
    public void privateSectionAsksForLoginThenOpensTheSection() throws Exception {
        device = new Device().start();
        run("item current_apps 0", "tap download", "item sections 4");
        assertEquals("LoginActivity", activity());
        run("tap activateLoginButton", "type username ana@valreren.test", "type password ana123", "tap loginButton");
        assertEquals("SurveyListActivity", activity());
    }

    @Test
    public void notValidatedAccountIsRefusedAndResendActivationSendsTheMail() throws Exception {
        open("MED2025");
        String s = run("tap activateLoginButton", "tap accept_terms_button", "tap accept",
                "type username dan@valreren.test", "type password dan123", "tap loginButton");
        assertTrue(s, s.contains("[message] Invalid user or password"));
        s = run("dialog ok", "tap forgotPasswordButton");
        assertEquals("LoginActivity", activity());
        s = run("tap resetButton", "tap send");
        assertTrue(s, s.contains("[message] E-mail is required."));
        s = run("dialog ok", "type email dan@valreren.test", "tap send");
        assertTrue(s, s.contains("[message] The activation e-mail has been sent."));
        run("dialog ok");
        assertEquals("LoginActivity", activity());
    }

    @Test
    public void connectorLoginChecksTheCredentialsWithTheConnector() throws Exception {
        open("UNION25");
        String s = run("type username fred@valreren.test", "type password wrong", "tap loginButton");
        assertTrue(s, s.contains("[message] Invalid user or password"));
        run("dialog ok", "type password fred123", "tap loginButton");
        assertEquals("HomeActivity", activity());
        assertEquals("Fred Mora", user().getAttendee().name);
    }

    @Test
    public void revokedUserSessionExpiresToTheLoginScreen() throws Exception {
        open("MED2025");
        run("tap activateLoginButton", "tap accept_terms_button", "tap accept",
                "type username carla@valreren.test", "type password carla123", "tap loginButton");
        AccessApi.revoke(device.server(), "medcongress", "carla@valreren.test");
        String s = run("restart", "item my_apps 0");
        assertTrue(s, s.contains("[message] Your session has expired"));
        run("dialog ok");
        assertEquals("LoginActivity", activity());
        assertTrue(!user().getLogged());
    }

    @Test
    public void registerNeedsTheRequiredFieldsThenAsksToValidateTheEmail() throws Exception {
        open("MED2025");
        run("tap registerButton", "type field_0 Hugo Roy", "type field_1 hugo@valreren.test");
        String s = run("tap submit");
        assertTrue(s, s.contains("[message] Password is required."));
        run("dialog ok", "type field_2 hugo123", "tap submit");
        assertEquals("AcceptTermOfUseActivity", activity());
        s = run("tap accept");
        assertTrue(s, s.contains("Open the link in the e-mail"));
        run("dialog ok");
        assertEquals("LoginActivity", activity());
        assertTrue(!user().getLogged());
    }

    @Test
    public void registerLogsTheNewUserInAndOpensHome() throws Exception {
        device = new Device().start();
        run("item current_apps 0", "tap download", "item sections 4", "tap registerButton",
                "type field_0 Gil Soto", "type field_1 gil@valreren.test", "type field_2 gil123", "tap submit");
        assertEquals("HomeActivity", activity());
        assertTrue(user().getLogged());
        assertEquals("Gil Soto", user().getAttendee().name);
        run("item sections 4");
        assertEquals("SurveyListActivity", activity());
    }

    @Test
    public void linkedinSignInRegistersTheUserAndOpensHome() throws Exception {
        open("MED2025");
        run("tap linkedinButton", "tap accept", "type username eva@valreren.test", "type password wrong");
        String s = run("tap sign_in");
        assertTrue(s, s.contains("[message] LinkedIn sign-in failed"));
        run("dialog ok", "type password eva-linkedin", "tap sign_in");
        assertEquals("HomeActivity", activity());
        assertTrue(user().getLogged());
        assertEquals("Eva Lind", user().getAttendee().name);
    }

    /** Opens the app of that code (detail, download) from the app list. */
    private void open(String code) throws Exception {
        device = new Device().start();
        run("tap codeButton", "type app_code " + code, "tap button", "tap download");
    }

    private String run(String... lines) throws Exception {
        for (String line : lines) device.run(line);
        return device.screen();
    }

    private String activity() {
        return device.activity().getClass().getSimpleName();
    }

    private static User user() {
        return ValrerenContext.getInstance().getUserManager().getUser();
    }
}
