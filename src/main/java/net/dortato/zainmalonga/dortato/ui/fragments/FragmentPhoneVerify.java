/*
 * First step of phone sign-in: the user enters a name and a phone number, and both are checked to
 * be non-empty. The app then asks the API to send a verification code to that phone. A successful
 * request hands the phone and name to the host activity through onPhoneVerifyComplete; Cancel
 * calls onPhoneVerifyCanceled. While the request runs only the progress bar is visible. An API or
 * network failure shows the error panel until its close button restores the form.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiError;
import net.dortato.zainmalonga.dortato.model.api.ApiErrorUtils;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentPhoneVerify extends Fragment implements View.OnClickListener {

    /**
     * Constants
     */
    public static final String TAG = FragmentPhoneVerify.class.getName();


    /**
     * Services
     */

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;


    /**
     * Extra fields
     */
    String phone, name;

    /**
     * Host activity, set in onAttach and cleared in onDetach; callbacks check it for null before
     * use.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * View binding fields
     */

    ProgressBar progressBar;

    /**
     * Three panels switched by showLoading, showError and showContent so that one at a time is
     * visible.
     */
    View linearLayoutError;
    View linearLayoutContent;

    TextView textViewErrorMessage;
    Button btnCloseError;

    /**
     * The two inputs are read only when Verify is pressed.
     */
    EditText editTextName, editTextPhone;
    Button btnVerify, btnCancel;


    /**
     * Required so the framework can re-create the fragment. This fragment takes no arguments, and
     * its inputs come from the form.
     */
    public FragmentPhoneVerify() {
        // Required empty public constructor
    }


    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * Init services
         */
        localStorageService = AppDelegate.getInstance().getLocalStorageService();
        apiService = AppDelegate.getInstance().getApiService();
        choiceDBService = new ChoiceDBService();

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_phone_verify, container, false);

        /**
         * Plug toolbar (AppBar)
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

        editTextName      = v.findViewById(R.id.editTextName);
        editTextPhone     = v.findViewById(R.id.editTextPhone);

        btnVerify         = v.findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(this);

        btnCancel         = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        return v;
    }

    /**
     * Init Toolbar (Actually: AppBar)
     * @param view
     */
    private void initToolbar (View view) {
        // Title and subtitle come from whatever name and phone are already stored locally. Layouts
        // without a toolbar are skipped.
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        /**
         * Note: Init toolbar only if exists
         */
        if (toolbar != null) {
            toolbar.setTitle(localStorageService.getUserName());
            toolbar.setSubtitle(localStorageService.getUserPhone());
        }
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        // A host without the listener fails here at attach time with a RuntimeException naming
        // that host.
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
     * onPhoneVerifyComplete passes the same phone and name that were sent to verifyPhone;
     * onPhoneVerifyCanceled carries no data.
     */
    public interface OnFragmentInteractionListener {
        void onPhoneVerifyComplete (String phone, String name);

        void onPhoneVerifyCanceled ();
    }

    /**
     * Events handling
     * @param view
     */

    @Override
    public void onClick (View view) {
        switch (view.getId()) {

            case R.id.btnCancel:

                // Cancel only reaches the host; the fragment itself does not change its views.
                if (mListener != null) {
                    mListener.onPhoneVerifyCanceled();
                }

                break;

            case R.id.btnVerify:
                doPhoneVerify();
                break;

            case R.id.btnCloseError:
                showContent();
                break;


        }
    }

    /**
     * Validate the input and request the verification code
     */
    private void doPhoneVerify () {

        // Both fields are checked, not stopping at the first empty one, so each empty field gets
        // its own error marker in the same pass.
        boolean valid = true ;// Do we-have all the data ?


        /*
         * Do we have the phone number ?
         */
        phone = editTextPhone.getText().toString();
        // An empty phone field marks the field and blocks the request. Otherwise, any earlier
        // error marker is cleared.
        if (phone.isEmpty()) {
            editTextPhone.setError(getString(R.string.invalid_input));
            valid = false;
        } else {
            editTextPhone.setError(null);
        }

        /*
         * Do we have the name ?
         */
        name = editTextName.getText().toString();
        // The same empty-field rule is applied to the name field.
        if (name.isEmpty()) {
            editTextName.setError(getString(R.string.invalid_input));
            valid = false;
        } else {
            editTextName.setError(null);
        }

        /*
         * Send the verification code (OTP)
         */
        if (valid) {

            /*
             * Display loading
             */
            showLoading();

            // Only the phone goes to the API here; the name is kept in a field and passed on to
            // the host when the request succeeds.
            apiService.verifyPhone(phone)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                            if (response.isSuccessful()) {

                                if (mListener != null) {
                                    // The callback reads the phone and name fields as they are
                                    // when the response arrives.
                                    mListener.onPhoneVerifyComplete(phone, name);
                                }

                            } else {
                                /*
                                 * Api error response
                                 */
                                ApiError apiError = ApiErrorUtils.parseApiError(response);
                                // The message shown is whatever ApiError.toString() produces from
                                // the parsed error body.
                                textViewErrorMessage.setText(apiError.toString());
                                showError();

                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            /*
                             * Network error - display error message
                             */
                            // The view resolves the text itself, so a failure after the user left
                            // this screen does not need the fragment to be attached.
                            textViewErrorMessage.setText(R.string.network_error);
                            showError();
                        }

                    });

        } // (valid)

    }


    /**
     * Internal Methods
     */

    private void showLoading () {
        // Covers the form and any old error with the progress bar while verifyPhone runs.
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    private void showError () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    /**
     * Brings the form back with the previously typed values still in place.
     */
    private void showContent () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.VISIBLE);
    }

}
