/*
 * Account screen that shows the stored user name and phone number, or a no-session message when
 * nobody is logged in. The toolbar carries the same name and phone plus an account menu. Its
 * Settings and Logout items are passed to the host activity through OnFragmentInteractionListener.
 * All data is read from LocalStorageService when the view is created, so values stored later
 * appear only after the view is rebuilt.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;

public class FragmentUserProfile extends Fragment implements View.OnClickListener {

    /**
     * Constants
     */
    public static final String TAG = FragmentUserProfile.class.getName();


    /**
     * Services
     */

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;


    /**
     * Host activity, set in onAttach and cleared in onDetach; the menu handler checks it for null
     * before calling.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * View binding fields
     */

    ProgressBar progressBar;

    /**
     * Three panels for loading, error and content; the show* methods keep exactly one visible.
     */
    View linearLayoutError;
    View linearLayoutContent;

    TextView textViewErrorMessage;
    Button btnCloseError;

    /**
     * Filled once in onCreateView from local storage.
     */
    TextView textViewName, textViewPhoneNumber;
    Button btnVerify, btnCancel;


    /**
     * Required so the framework can re-create the fragment; it takes no arguments.
     */
    public FragmentUserProfile() {
        // Required empty public constructor

    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * initialize services
         */
        localStorageService = AppDelegate.getInstance().getLocalStorageService();
        apiService = AppDelegate.getInstance().getApiService();
        choiceDBService = new ChoiceDBService();

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_user_profile, container, false);

        /**
         * Init toolbar here
         */
        initToolbar(v);

        /*
         * Progress bar etc.
         */
        progressBar = v.findViewById(R.id.progressBar);

        linearLayoutError = v.findViewById(R.id.linearLayoutError);

        linearLayoutContent = v.findViewById(R.id.linearLayoutContent);

        textViewErrorMessage = v.findViewById(R.id.textViewErrorMessage);
        btnCloseError = v.findViewById(R.id.btnCloseError);
        btnCloseError.setOnClickListener(this);

        textViewName = v.findViewById(R.id.textViewName);
        textViewPhoneNumber = v.findViewById(R.id.textViewPhoneNumber);

        /**
         * Show user's name / phone number if logged in
         */
        if (localStorageService.isLoggedIn()) {
            // The name and phone come from the stored session, so the screen reflects whoever
            // openSession last saved.
            textViewName.     setText (localStorageService.getUserName());
            textViewPhoneNumber.setText(localStorageService.getUserPhone());
        } else {
            // When logged out, only the name view gets text, and the phone view keeps whatever the
            // layout gives it.
            textViewName.setText(R.string.no_session_opened);
        }


        return v;
    }

    /**
     * Init Toolbar (Actually: AppBar)
     * @param view
     */
    private void initToolbar (View view) {
        // Title and subtitle come from local storage. A layout without a toolbar gets neither
        // these nor the account menu.
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        /**
         * Note: Init toolbar only if exists
         */
        if (toolbar != null) {
            toolbar.setTitle(localStorageService.getUserName());
            toolbar.setSubtitle(localStorageService.getUserPhone());

            // The menu items are created from menu_account; the ids handled below must exist in
            // that menu.
            toolbar.inflateMenu(R.menu.menu_account);

            toolbar.setOnMenuItemClickListener((MenuItem item) -> {
                // Settings and Logout are forwarded to the host; any other item id does nothing
                // here.
                switch (item.getItemId()) {

                    case R.id.actionSettings:

                        if (mListener != null) {
                            mListener.onActionSettings();
                        }

                        break;

                    case R.id.actionLogout:

                        if (mListener != null) {
                            mListener.onActionLogout();
                        }

                        break;

                }

                // The listener returns false for every item, including the two it forwards.
                return false;
            });
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();
        mListener = null;
    }

    /**
     * Both callbacks come only from the toolbar menu and carry no data.
     */
    public interface OnFragmentInteractionListener {
        void onActionSettings ();

        void onActionLogout ();
    }

    /**
     * Events handling
     * @param view
     */

    @Override
    public void onClick (View view) {
        // Only the error panel's close button is wired to this listener; it brings back the
        // content panel.
        switch (view.getId()) {


            case R.id.btnCloseError:
                showContent();
                break;


        }
    }


    /**
     * Internal Methods
     */

    private void showLoading () {
        // Shows only the progress bar, hiding both the content and the error panels.
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    /**
     * Hides content and progress, leaving the error panel for btnCloseError to dismiss.
     */
    private void showError () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    /**
     * Restores the content panel and hides the other two.
     */
    private void showContent () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.VISIBLE);
    }

}
