/*
 * Gates the landing screen behind file system and location permissions and a stored login, then
 * switches between the main and new-client fragments. onCreate requests whichever permission is
 * missing, onRequestPermissionsResult continues that chain, and setupActivity runs once both are
 * granted. setupActivity sends a logged-out user to LoginActivity; otherwise it shows the main
 * fragment and starts AppDataSyncService. Denying either permission finishes the activity.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.AppDataSyncService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentMain;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentNewClient;
import net.dortato.zainmalonga.dortato.utils.PermissionsUtils;

/**
 * A main activity that shows the app's landing page containing the main options.
 */
public class MainActivity extends AppCompatActivity implements FragmentMain.OnFragmentInteractionListener, FragmentNewClient.OnFragmentInteractionListener {

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;
    public static final String TAG = "net.dortato.zainmalonga.dortato.ui.activities.MainActivity";
    FrameLayout frameLayoutFragmentContainer;
    FragmentManager fragmentManager;
    /**
     * Both flags are read once in onCreate and are not updated when a grant arrives. The file
     * system branch of onRequestPermissionsResult relies on the location value recorded here.
     */
    boolean appHasLocationServicesSPermission;
    boolean appHasFileSystemPermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        this.localStorageService = AppDelegate.getInstance().getLocalStorageService();
        this.apiService = AppDelegate.getInstance().getApiService();
        this.choiceDBService = new ChoiceDBService();
        frameLayoutFragmentContainer = findViewById(R.id.frameLayoutFragmentContainer);
        fragmentManager = getSupportFragmentManager();
        appHasLocationServicesSPermission = PermissionsUtils.appHasLocationServicesPermissions(this);
        appHasFileSystemPermission = PermissionsUtils.appHasFileSystemPermissions(this);
        // File system permission is checked first, then location. Setup, including the login
        // check, waits until both are granted.
        if (appHasFileSystemPermission && appHasLocationServicesSPermission) {
            setupActivity();
        } else if (appHasFileSystemPermission) {
            PermissionsUtils.requestLocationServicesPermissions(this);
        } else {
            PermissionsUtils.requestFileSystemPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionsUtils.FILE_SYSTEM_PERMISSIONS_REQUEST_CODE) {
            // An empty grantResults array counts as a denial, and only the first result is
            // checked. Trace: with neither permission held, onCreate asks for file system. Its
            // grant finds the location flag false and asks for location, and that grant calls
            // setupActivity.
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // File system permission granted, location permission is needed next
                if (appHasLocationServicesSPermission) {
                    setupActivity();
                } else {
                    PermissionsUtils.requestLocationServicesPermissions(this);
                }
            } else {
                // Permission denied! Close app.
                finish();
            }
        } else if (requestCode == PermissionsUtils.LOCATION_SERVICES_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted!
                setupActivity();
            } else {
                // Permission denied! Close app.
                finish();
            }
        }
    }

    private void setupActivity() {
        // This check runs only after both permissions are granted, so the login screen never
        // appears while a permission is still missing.
        if (!localStorageService.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            // Finishing here leaves only LoginActivity, which starts a new MainActivity after a
            // successful code check.
            finish();
        } else {
            // Loads the landing fragment onIsLoggedIn, and syncs the app data.
            loadMainFragment();
            // AppDataSyncService does its network call on its own worker thread and reports the
            // outcome by broadcast with BACKGROUND_ACTIVITY_COMPLETED_INTENT_ACTION. A sync starts
            // each time a logged-in user reaches this point, including after the activity is
            // recreated.
            startService(new Intent(this, AppDataSyncService.class));
        }
    }

    private void loadMainFragment() {
        FragmentMain fragmentMain = new FragmentMain();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, because setupActivity runs on every onCreate. A fragment the
        // manager restored after recreation is swapped out instead of being stacked under a second
        // copy.
        fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, fragmentMain, FragmentMain.TAG);
        fragmentTransaction.commit();
    }

    private void loadNewClientFragment() {
        FragmentNewClient fragmentNewClient = new FragmentNewClient();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // No back stack entry is added, so back from this form leaves the activity. Only the
        // fragment's added or cancelled callbacks return to the main fragment.
        fragmentTransaction.replace(R.id.frameLayoutFragmentContainer, fragmentNewClient, FragmentNewClient.TAG);
        fragmentTransaction.commit();
    }

    @Override
    public void onActionNewCustomer() {
        loadNewClientFragment();
    }

    // Displays logout confirmation dialog onActionLogout listener
    @Override
    public void onActionLogout() {
        showLogoutConfirmationDialog();
    }

    @Override
    public void onClientAdded() {
        // Both outcomes of the new-client form lead back to a fresh main fragment.
        loadMainFragment();
    }

    @Override
    public void onAdClientCancelled() {
        loadMainFragment();
    }

    private void showLogoutConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_logout);
        builder.setMessage(R.string.action_logout_description);
        builder.setPositiveButton(R.string.CONTINUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the token before finishing means the next launch of this activity finds
                // no login and sends the user to LoginActivity.
                MainActivity.this.localStorageService.closeSession();
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.CANCEL, null);
        builder.show();
    }
}
