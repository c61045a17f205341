/*
 * Walks the two-step sign-in screen, a phone form and then an SMS code step hosted in FragmentOTP.
 * The tests cover field validation, network and server errors, configuration changes, the resend
 * countdown, and leaving the screen while a request is in flight. openLogin reaches the screen the
 * way a user without a session does: AppHost launches MainActivity and follows it to
 * LoginActivity. toOtpStep starts the BackendStub on the proxy port, fills the phone form, and
 * waits until the code step is shown. Tests that never call it talk to no server, so their
 * requests fail with the network error.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendStub;
import host.AppHost;
import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentOTP;

import static net.dortato.zainmalonga.dortato.AppTesting.error;
import static net.dortato.zainmalonga.dortato.AppTesting.shows;
import static net.dortato.zainmalonga.dortato.AppTesting.text;
import static net.dortato.zainmalonga.dortato.AppTesting.type;
import static net.dortato.zainmalonga.dortato.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Set only by toOtpStep, and stopped after each test so the proxy port is free again.
     */
    private BackendStub backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    private static AppCompatActivity openLogin() throws Exception {
        return (AppCompatActivity) AppHost.follow(AppHost.launch());
    }

    private AppCompatActivity openOtpStep(String name, String phone) throws Exception {
        return toOtpStep(openLogin(), name, phone);
    }

    private AppCompatActivity toOtpStep(AppCompatActivity login, String name, String phone) throws Exception {
        // The stub has to be listening before Verify is pressed, or the phone request would fail
        // with the network error.
        backend = BackendStub.startOnProxyPort();
        type(login, R.id.editTextName, name);
        type(login, R.id.editTextPhone, phone);
        login.findViewById(R.id.btnVerify).performClick();
        // Waits for both the fragment tag and the code field, because the fragment is registered
        // before its view is attached.
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag(FragmentOTP.TAG) != null
                && login.findViewById(R.id.editTextSmsCode) != null);
        return login;
    }

    @Test
    public void signInWithTheSmsCodeOpensTheDashboard() throws Exception {
        AppCompatActivity login = openOtpStep("Awa Diallo", "0812345678");

        // lastSmsCode reads the code the stub issued for this phone, so the correct code is typed.
        type(login, R.id.editTextSmsCode, backend.lastSmsCode("0812345678"));
        login.findViewById(R.id.btnVerify).performClick();
        // Signing in finishes the login activity, so waiting on isFinishing marks the end of the
        // code request.
        waitUntil(login::isFinishing);

        LocalStorageService session = AppDelegate.getInstance().getLocalStorageService();
        assertEquals("Awa Diallo", session.getUserName());
        assertEquals("0812345678", session.getUserPhone());
        // Signing in must open MainActivity, whose toolbar shows the stored name as title and the
        // phone as subtitle.
        Activity main = AppHost.follow(login);
        assertTrue(main instanceof MainActivity);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Awa Diallo", toolbar.getTitle());
        assertEquals("0812345678", toolbar.getSubtitle());
    }

    @Test
    public void phoneStepMarksEmptyFieldsAndCancelCloses() throws Exception {
        AppCompatActivity login = openLogin();

        // Both fields empty: each gets an error and no request goes out.
        login.findViewById(R.id.btnVerify).performClick();
        assertNotNull(error(login, R.id.editTextName));
        assertNotNull(error(login, R.id.editTextPhone));

        type(login, R.id.editTextName, "Awa");
        login.findViewById(R.id.btnVerify).performClick();
        assertNull(error(login, R.id.editTextName));
        assertNotNull(error(login, R.id.editTextPhone));
        // With only the name filled, its error clears while the phone error remains, and the form
        // stays shown instead of the error panel.
        assertTrue(shows(login, R.id.linearLayoutContent));

        login.findViewById(R.id.btnCancel).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneStepNetworkErrorShowsPanelThatClosesBackToTheForm() throws Exception {
        AppCompatActivity login = openLogin();
        type(login, R.id.editTextName, "Awa");
        type(login, R.id.editTextPhone, "0812345678");

        // No stub is running, so the phone request fails and the error panel replaces the form.
        login.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> shows(login, R.id.linearLayoutError));

        assertEquals(login.getString(R.string.network_error), text(login, R.id.textViewErrorMessage));
        assertFalse(shows(login, R.id.linearLayoutContent));
        login.findViewById(R.id.btnCloseError).performClick();
        assertTrue(shows(login, R.id.linearLayoutContent));
        // Closing the panel brings back the form with the typed phone number still in place.
        assertEquals("0812345678", text(login, R.id.editTextPhone));
    }

    @Test
    public void aConfigurationChangeKeepsTheCodeStepAlone() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        toOtpStep(controller.get(), "Awa", "0812345678");

        // After recreation the code step must be the only fragment, so the phone step is not added
        // a second time.
        AppCompatActivity login = controller.recreate().get();
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof FragmentOTP);
    }

    /** Sends the step's form, then leaves the screen before the network failure arrives. */
    private static void verifyAndLeave(ActivityController<LoginActivity> controller) throws Exception {
        // The view is held before the activity is destroyed, so its visibility can still be read
        // afterwards.
        View errorPanel = controller.get().findViewById(R.id.linearLayoutError);
        controller.get().findViewById(R.id.btnVerify).performClick();
        // The activity is destroyed while the request is still in flight.
        controller.pause().stop().destroy();
        // The failure still arrives and shows the panel on the destroyed screen's views; getting
        // here without an exception is what the test checks.
        waitUntil(() -> shows(errorPanel));
    }

    @Test
    public void leavingEitherStepBeforeAFailedReplyDoesNotCrash() throws Exception {
        ActivityController<LoginActivity> phoneStep = Robolectric.buildActivity(LoginActivity.class).setup();
        type(phoneStep.get(), R.id.editTextName, "Awa");
        type(phoneStep.get(), R.id.editTextPhone, "0812345678");
        verifyAndLeave(phoneStep);

        ActivityController<LoginActivity> codeStep = Robolectric.buildActivity(LoginActivity.class).setup();
        toOtpStep(codeStep.get(), "Awa", "0812345678");
        // Stopping the stub makes the code request fail; lastSmsCode is still read afterwards to
        // type a code.
        backend.stop();
        type(codeStep.get(), R.id.editTextSmsCode, backend.lastSmsCode("0812345678"));
        verifyAndLeave(codeStep);
    }

    @Test
    public void codeStepMarksAnEmptyCodeAndShowsTheServersMessageForAWrongOne() throws Exception {
        AppCompatActivity login = openOtpStep("Awa", "0812345678");

        login.findViewById(R.id.btnVerify).performClick();
        assertNotNull(error(login, R.id.editTextSmsCode));

        // Picks whichever of 00000 and 11111 differs from the issued code, so the typed code is
        // always wrong.
        String wrong = backend.lastSmsCode("0812345678").equals("00000") ? "11111" : "00000";
        type(login, R.id.editTextSmsCode, wrong);
        login.findViewById(R.id.btnVerify).performClick();
        waitUntil(() -> shows(login, R.id.linearLayoutError));

        assertEquals("Code SMS invalide ou expiré", text(login, R.id.textViewErrorMessage));
        assertFalse(login.isFinishing());
        // A wrong code keeps the screen open and stores no session.
        assertFalse(AppDelegate.getInstance().getLocalStorageService().isLoggedIn());
    }

    @Test
    public void resendIsEnabledWhenTheCountdownEndsAndAsksForANewCode() throws Exception {
        AppCompatActivity login = openOtpStep("Awa", "0812345678");
        Button resend = login.findViewById(R.id.btnResend);
        // Resend starts disabled while the countdown runs.
        assertFalse(resend.isEnabled());

        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 seconds the countdown shows 01:30, so 90 seconds remain.
        assertEquals("01:30", text(login, R.id.textViewCoundown));
        assertFalse(resend.isEnabled());

        // 91 more seconds carries the clock past the end of the countdown (30 + 91 = 121 seconds),
        // which enables Resend with the RESEND_CODE label.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(resend.isEnabled());
        assertEquals(login.getString(R.string.RESEND_CODE), resend.getText().toString());

        // The first code is used up, so the stand-in holds none until Resend asks for another.
        AppDelegate.getInstance().getApiService().verifySMSCode("0812345678", backend.lastSmsCode("0812345678"), "Awa").execute();
        resend.performClick();
        // Pressing Resend disables it again at once and shows the sending_sms toast.
        assertFalse(resend.isEnabled());
        assertEquals(login.getString(R.string.sending_sms), ShadowToast.getTextOfLatestToast());
        // The new request reaches the stub, which then holds a fresh code for this phone.
        waitUntil(() -> backend.lastSmsCode("0812345678") != null);
    }
}
