/*
 * Hosts the sample fragment in the shared base layout and receives its callbacks. Setup follows
 * the other activities: the services from AppDelegate, a new ChoiceDBService and the fragment
 * manager, then the fragment is added only on a fresh start.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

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
import net.dortato.zainmalonga.dortato.ui.fragments.ZFragmentSample;

/**
 * Sample activity that hosts the sample fragment
 */
public class ZSampleActivity extends AppCompatActivity implements ZFragmentSample.OnFragmentInteractionListener {

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;
    public static final String TAG = "net.dortato.zainmalonga.dortato.ui.activities.ZSampleActivity";
    FrameLayout frameLayoutFragmentContainer;
    /**
     * Must be assigned before loadFragment runs; onCreate sets it just before the call.
     */
    FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        this.localStorageService = AppDelegate.getInstance().getLocalStorageService();
        this.apiService = AppDelegate.getInstance().getApiService();
        // Each activity builds its own ChoiceDBService, and each instance looks up the repository
        // from the application database.
        this.choiceDBService = new ChoiceDBService();
        frameLayoutFragmentContainer = findViewById(R.id.frameLayoutFragmentContainer);
        fragmentManager = getSupportFragmentManager();

        // After a configuration change the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            loadFragment();
        }
    }

    // Loads the activity fragment
    private void loadFragment() {
        // add puts a new fragment in the container, which starts empty on a first onCreate.
        ZFragmentSample fragmentSample = new ZFragmentSample();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The tag lets the fragment manager find this fragment again by ZFragmentSample.TAG once
        // it has been restored.
        fragmentTransaction.add(R.id.frameLayoutFragmentContainer, fragmentSample, ZFragmentSample.TAG);
        // commit schedules the transaction rather than running it at once, so the fragment is
        // attached after onCreate returns.
        fragmentTransaction.commit();
    }
}
