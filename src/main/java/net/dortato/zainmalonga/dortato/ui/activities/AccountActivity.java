/*
 * Hosts the user profile fragment in the shared base layout and answers its callbacks. Settings
 * only shows a toast, while logout asks for confirmation before clearing the stored session and
 * closing the activity. onCreate first takes the shared services from AppDelegate and the fragment
 * manager, then adds the profile fragment only on a fresh start.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentUserProfile;
import net.dortato.zainmalonga.dortato.utils.ToastUtil;

/**
 * Account activity that shows user info
 */
public class AccountActivity extends AppCompatActivity implements FragmentUserProfile.OnFragmentInteractionListener {

    /**
     * Used here only by the logout confirmation, which clears the session through it.
     */
    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;
    public static final String TAG = "net.dortato.zainmalonga.dortato.ui.activities.AccountActivity";
    FrameLayout frameLayoutFragmentContainer;
    /**
     * Must be set before loadFragment runs; onCreate assigns it just before the call.
     */
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        this.localStorageService = AppDelegate.getInstance().getLocalStorageService();
        this.apiService = AppDelegate.getInstance().getApiService();
        this.choiceDBService = new ChoiceDBService();
        frameLayoutFragmentContainer = findViewById(R.id.frameLayoutFragmentContainer);
        fragmentManager = getSupportFragmentManager();
        // add is used here rather than replace; after a configuration change the fragment manager
        // restores the profile fragment itself.
        if (savedInstanceState == null) {
            loadFragment();
        }
    }

    // Loads the activity fragment
    private void loadFragment() {
        FragmentUserProfile fragmentUserProfile = new FragmentUserProfile();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag lets the fragment manager find this fragment again by FragmentUserProfile.TAG,
        // for example after it restores the fragment on recreation.
        fragmentTransaction.add(R.id.frameLayoutFragmentContainer, fragmentUserProfile, FragmentUserProfile.TAG);
        // commit schedules the transaction rather than running it at once, so the fragment is
        // attached after onCreate returns.
        fragmentTransaction.commit();
    }

    // Displays logout confirmation dialog onActionLogout listener
    @Override
    public void onActionLogout() {
        showLogoutConfirmationDialog();
    }

    @Override
    public void onActionSettings() {
        ToastUtil.showToast(this, getString(R.string.SETTING));
    }

    private void showLogoutConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_logout);
        builder.setMessage(R.string.action_logout_description);
        builder.setPositiveButton(R.string.CONTINUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The session is cleared before finishing, so any later isLoggedIn check sees no
                // token and reports the user as logged out.
                AccountActivity.this.localStorageService.closeSession();
                AccountActivity.this.finish();
            }
        });
        // With no listener, the cancel button only dismisses the dialog and leaves the session as
        // it is.
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.show();
    }
}
