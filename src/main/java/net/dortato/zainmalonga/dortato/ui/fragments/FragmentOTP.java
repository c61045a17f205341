/*
 * Second step of phone sign-in: the user types the SMS code, which is sent with the phone and name
 * from the fragment arguments. On success the returned User is stored as the session and the host
 * activity is notified. A two-minute countdown starts when the view is created, and only its end
 * re-enables Resend. Pressing Resend asks for a new code for the same phone and restarts the
 * countdown. Any failed request switches the screen to the error panel, whose close button goes
 * back to the content panel. The host must implement OnFragmentInteractionListener, or attaching
 * fails.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiError;
import net.dortato.zainmalonga.dortato.model.api.ApiErrorUtils;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.pojos.User;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;
import net.dortato.zainmalonga.dortato.utils.ToastUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentOTP#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentOTP extends Fragment implements View.OnClickListener {

    /**
     * Constants
     */
    public static final String TAG = FragmentOTP.class.getName();


    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PHONE = "phone";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * key for each value.
     */
    private static final String ARG_NAME = "name";

    /**
     * Services
     */

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;


    /**
     * Extra fields
     */
    private String mPhone, mName;
    /**
     * Host activity, set in onAttach and cleared in onDetach. It is null outside that span, so
     * network callbacks that arrive late check it before calling.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * View binding fields
     */

    ProgressBar progressBar;

    /**
     * Three panels of which showLoading, showError and showContent each leave exactly one visible.
     */
    View linearLayoutError;
    View linearLayoutContent;

    TextView textViewErrorMessage;
    Button btnCloseError;

    EditText editTextSmsCode;
    Button btnResend, btnVerify;
    /**
     * Shows the remaining time as mm:ss and is updated on every timer tick.
     */
    TextView textViewCoundown;

    /**
     * Holds the timer most recently started by countDownTimer(); onDestroyView cancels that
     * instance.
     */
    CountDownTimer countDownTimer;


    /**
     * Android re-creates fragments through this no-argument constructor. Anything the fragment
     * needs must therefore come from the arguments Bundle, not from constructor parameters.
     */
    public FragmentOTP() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param phone
     * @param name
     * @return A new instance of fragment FragmentOTP.
     */
    public static FragmentOTP newInstance (String phone, String name) {
        // The arguments Bundle is kept by the framework across re-creation, so the phone and name
        // survive a configuration change.
        FragmentOTP fragment = new FragmentOTP();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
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

        // If the fragment was built without newInstance, there is no Bundle. mPhone and mName then
        // stay null and are passed as null to both API calls.
        if (getArguments() != null) {
            mPhone = getArguments().getString(ARG_PHONE);
            mName = getArguments().getString(ARG_NAME);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_otp, container, false);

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
        // All three buttons share this fragment as click listener; onClick tells them apart by
        // view id.
        btnCloseError.setOnClickListener(this);

        editTextSmsCode = v.findViewById(R.id.editTextSmsCode);
        textViewCoundown = v.findViewById(R.id.textViewCoundown);
        btnVerify         = v.findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(this);

        btnResend         = v.findViewById(R.id.btnResend);
        btnResend.setOnClickListener(this);

        // Starts the 120-second countdown as soon as the view exists. Resend is only ever enabled
        // again from the timer's onFinish.
        countDownTimer ();

        return v;
    }

    /**
     * Init Toolbar (Actually: AppBar)
     * @param view
     */
    private void initToolbar (View view) {
        // The title and subtitle come from the stored user name and phone. Layouts without a
        // toolbar id are skipped without error.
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
        // A host that does not implement the listener fails here at attach time, rather than later
        // when a callback would need it.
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

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        // The countdown writes to this view's widgets, so it ends with them.
        countDownTimer.cancel();
    }

    /**
     * Called once the verified user has been saved with openSession, so the host can move on to a
     * logged-in screen.
     */
    public interface OnFragmentInteractionListener {
        void onSMSCodeVerifyComplete();
    }

    /**
     * Events handling
     * @param view
     */

    @Override
    public void onClick (View view) {
        // Ids not listed fall through, and their clicks are ignored.
        switch (view.getId()) {

            case R.id.btnResend:
                doPhoneVerify();
                break;

            case R.id.btnVerify:
                doSMSCodeVerify();
                break;

            case R.id.btnCloseError:
                showContent();
                break;


        }
    }

    /*
     * Send OTP code (SMS Code)
     */
    public void doPhoneVerify () {

        // Resets the label to the full two minutes and disables Resend with an empty caption. The
        // timer's onFinish restores the caption and enables the button.
        textViewCoundown.setText("02:00");
        btnResend.setText("");
        btnResend.setEnabled (false);

        // Starts a fresh 120-second countdown and stores it in the countDownTimer field.
        countDownTimer ();

        ToastUtil.showToast(getActivity(), getString(R.string.sending_sms));

        // No loading panel is shown for a resend, so the content stays usable while the request
        // runs.
        apiService.verifyPhone(mPhone)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        // A successful resend changes nothing on screen; only an API error or a
                        // network failure switches to the error panel.
                        if (!response.isSuccessful()) {
                            /*
                             * Api error response
                             */
                            ApiError apiError = ApiErrorUtils.parseApiError(response);
                            // The message shown is whatever ApiError.toString() produces from the
                            // parsed error body.
                            textViewErrorMessage.setText(apiError.toString());
                            showError();

                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        /*
                         * Network error - display error message
                         */
                        textViewErrorMessage.setText(R.string.network_error);
                        showError();
                    }

                });
    }

    /**
     * Verify OTP code (SMS Code)
     */
    public void doSMSCodeVerify () {

        String SMSCode;
        // The only check is that the field is not empty. Setting the error to null clears a
        // message left from an earlier empty attempt.
        boolean valid = true;

        SMSCode = editTextSmsCode.getText().toString();
        if (SMSCode.isEmpty()) {
            editTextSmsCode.setError(getString(R.string.invalid_input));
            valid = false;
        } else {
            editTextSmsCode.setError(null);
        }

        if (valid) {

            /*
             * Display loading
             */
            showLoading();

            // Sends the phone and name from the arguments together with the typed code. The
            // loading panel stays up until one of the callbacks replaces it.
            apiService.verifySMSCode(mPhone, SMSCode, mName)
                    .enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {

                            if (response.isSuccessful()) {
                                /*
                                 * Open Session
                                 */
                                User user = response.body();

                                // The session is stored before the host is told. Whatever the host
                                // does next can therefore already read the logged-in user.
                                localStorageService.openSession(user);

                                if (mListener != null) {
                                    mListener.onSMSCodeVerifyComplete();
                                }

                            } else {
                                /*
                                 * Api error response
                                 */
                                ApiError apiError = ApiErrorUtils.parseApiError(response);
                                // On an API error the loading panel is replaced by the error
                                // panel, and its close button brings back the code field for
                                // another try.
                                textViewErrorMessage.setText(apiError.toString());
                                showError();

                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                            /*
                             * Network error - display error message
                             */
                            // The view resolves the text itself, so a failure after the user left
                            // this screen does not need the fragment to be attached.
                            textViewErrorMessage.setText(R.string.network_error);
                            showError();
                        }

                    });

        }
    }

    /**
     * Internal Methods
     */

    private void showLoading () {
        // Used while the code is being verified: the progress bar replaces both the form and any
        // error.
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    /**
     * Hides the form and the progress bar; btnCloseError is the way back to the content panel.
     */
    private void showError () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    private void showContent () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.VISIBLE);
    }


    /**
     * Countdown Timer (120 Seconds)
     */

    private void countDownTimer () {

        // 2 * 60 * 1000 = 120000 ms in total, with onTick called roughly every 1000 ms.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

            public void onTick (long millisUntilFinished) {


                // Example: 119000 ms left gives toMinutes 1 % 60 = 1 and toSeconds 119 % 60 = 59,
                // so the text is "01:59". For this 120-second timer the minute modulo never
                // changes the value.
                String text = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                textViewCoundown.setText(text);


            }

            public void onFinish() {
                try {

                    // Writes "00:00" directly. The final onTick can show a second or so left,
                    // because onTick is not called at zero.
                    textViewCoundown.setText("00:00");
                    // getString needs the fragment to be attached and throws IllegalStateException
                    // otherwise. In that case "00:00" is already set, but the Resend caption and
                    // enabled state stay unchanged.
                    btnResend.setText(getString(R.string.RESEND_CODE));
                    btnResend.setEnabled (true);

                } catch (IllegalStateException e) {
                    // fragment is no longer attached
                }
            }

        }.start();

    }

}
