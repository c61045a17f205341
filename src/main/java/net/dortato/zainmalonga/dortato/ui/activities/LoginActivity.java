/*
 * Runs a two-step login. A phone verification fragment collects the phone and name, then an OTP
 * fragment checks the SMS code. The phone step is added on a fresh start, and its completion
 * callback replaces it with the OTP step, passing phone and name through FragmentOTP.newInstance.
 * A verified code starts MainActivity and closes this activity, while cancelling the phone step
 * just closes it.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentOTP;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentPhoneVerify;

/**
 * A LoginActivity that presents a login form and handles customer verification.
 */
public class LoginActivity extends AppCompatActivity implements FragmentPhoneVerify.OnFragmentInteractionListener, FragmentOTP.OnFragmentInteractionListener {

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;
    public static final String TAG = "net.dortato.zainmalonga.dortato.ui.activities.LoginActivity";
    FrameLayout frameLayoutFragmentContainer;
    FragmentManager fragmentManager;

    // Loads the client verification fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        this.localStorageService = AppDelegate.getInstance().getLocalStorageService();
        this.apiService = AppDelegate.getInstance().getApiService();
        this.choiceDBService = new ChoiceDBService();
        frameLayoutFragmentContainer = findViewById(R.id.frameLayoutFragmentContainer);
        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the current step itself.
        if (savedInstanceState == null) {
            loadPhoneVerifyFragment();
        }
    }

    /**
     * add is used because the container starts empty on a first onCreate.
     */
    private void loadPhoneVerifyFragment() {
        FragmentPhoneVerify fragmentPhoneVerify = new FragmentPhoneVerify();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frameLayoutFragmentContainer, fragmentPhoneVerify, FragmentPhoneVerify.TAG);
        fragmentTransaction.commit();
    }

    /**
     * replace removes the phone step from the container. Nothing is added to the back stack, so
     * pressing back on the OTP step leaves the activity rather than returning to the phone step.
     */
    private void loadOTPFragment(String phone, String name) {
        FragmentOTP fragmentOTP = FragmentOTP.newInstance(phone, name);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, fragmentOTP, FragmentOTP.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onPhoneVerifyComplete(String phone, String name) {
        // The phone and name gathered in the first step are carried straight into the OTP step.
        loadOTPFragment(phone, name);
    }

    @Override
    public void onPhoneVerifyCanceled() {
        // Cancels the login process. Did not confirm customer ID
        this.finish();
    }

    @Override
    public void onSMSCodeVerifyComplete() {
        // MainActivity is started before this activity finishes, so the login screen is not left
        // beneath it. MainActivity then runs its permission and login checks again, and with a
        // token now stored it shows the landing page.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
