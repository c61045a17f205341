/*
 * Shows a dashboard of the signed-in user's counters: balance, referred clients, cards, orders and
 * withdrawals. When the view is created, the toolbar is filled from the locally stored user name
 * and phone, the views are bound, and loadDashboardData sends an authenticated request whose
 * callback fills the counters or shows the error panel. The screen sits in one of three states,
 * loading, error or content, switched by showLoading, showError and showContent. Logout and
 * new-client actions are forwarded to the hosting activity through OnFragmentInteractionListener,
 * which onAttach requires.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiError;
import net.dortato.zainmalonga.dortato.model.api.ApiErrorUtils;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.pojos.DashboardDataObject;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentMain.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragmentMain extends Fragment implements View.OnClickListener {

    /**
     * Canonical class name, usable as a tag when adding or finding this fragment.
     */
    public static final String TAG = FragmentMain.class.getCanonicalName();

    /**
     * progressBar, linearLayoutError and linearLayoutContent are the three state panels; after any
     * show method runs, exactly one of them is visible.
     */
    ProgressBar progressBar;
    Button btnCloseError;
    TextView textViewErrorMessage;
    View linearLayoutError;
    View linearLayoutContent;
    FloatingActionButton btnNewClient;
    TextView textViewBalance;
    TextView textViewWithdraw;
    TextView textViewCards;
    TextView textViewCustomer;
    TextView textViewOrders;
    TextView textViewClientCount;

    private ChoiceDBService choiceDBService;
    private LocalStorageService localStorageService;
    private ApiService apiService;
    /**
     * Set in onAttach and cleared in onDetach, so every use is null-checked.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Services come from the application-wide AppDelegate and are fetched here, before
        // onCreateView, which needs localStorageService for the toolbar and apiService for the
        // first load.
        localStorageService = AppDelegate.getInstance().getLocalStorageService();
        apiService = AppDelegate.getInstance().getApiService();
        choiceDBService = new ChoiceDBService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        initToolbar(v);
        progressBar = v.findViewById(R.id.progressBar);
        linearLayoutError = v.findViewById(R.id.linearLayoutError);
        linearLayoutContent = v.findViewById(R.id.linearLayoutContent);
        textViewErrorMessage = v.findViewById(R.id.textViewErrorMessage);
        btnCloseError = v.findViewById(R.id.btnCloseError);
        btnCloseError.setOnClickListener(this);

        textViewBalance = v.findViewById(R.id.textViewBalance);
        textViewClientCount = v.findViewById(R.id.textViewClientCount);
        textViewCards = v.findViewById(R.id.textViewCards);
        textViewCustomer = v.findViewById(R.id.textViewCustomer);
        textViewOrders = v.findViewById(R.id.textViewOrders);
        textViewWithdraw = v.findViewById(R.id.textViewWithdraw);

        btnNewClient = v.findViewById(R.id.btnNewClient);
        btnNewClient.setOnClickListener(this);

        // Loading starts only after every view used by the callbacks and the show methods is
        // bound, because those methods touch the fields directly.
        loadDashboardData();

        return v;
    }

    private void initToolbar(View v){
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The layout may lack a toolbar; then no title, menu or actions are set up.
        if (toolbar != null) {
            toolbar.setTitle(localStorageService.getUserName());
            toolbar.setSubtitle(localStorageService.getUserPhone());
            toolbar.inflateMenu(R.menu.menu_main);
            // Logout is forwarded to the activity and refresh repeats the dashboard request;
            // returning false reports the click as not handled by this listener.
            toolbar.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.actionLogout:
                        if (mListener != null) {
                            mListener.onActionLogout();
                        }
                        break;
                    case R.id.actionRefresh:
                        loadDashboardData();
                        break;
                }
                return false;
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface; any other host fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps later button or menu taps from reaching a detached
        // activity, since each use checks for null.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNewClient:
                if (mListener != null) {
                    mListener.onActionNewCustomer();
                }
                break;
            case R.id.btnCloseError:
                // Closing the error panel retries: showContent runs first, then loadDashboardData
                // switches straight to the loading state.
                showContent();
                loadDashboardData();
                break;
        }
    }

    /**
     * Switches to the loading state, then fills the counters or shows the error panel when the
     * request completes; the callback touches only the views, which stay usable after detach.
     */
    public void loadDashboardData() {
        // The loading state hides both panels until the callback picks content or error.
        showLoading();

        // The token from local storage is sent as a Bearer authorization value; Retrofit runs the
        // call in the background and delivers the callback on the main thread.
        apiService.getDashboardData("Bearer " + localStorageService.getApiToken())
                .enqueue(new Callback<DashboardDataObject>() {
                    @Override
                    public void onResponse(@NonNull Call<DashboardDataObject> call, @NonNull Response<DashboardDataObject> response) {
                        if (response.isSuccessful()) {
                            // A successful response can still carry a null body; each counter then
                            // falls back to 0, so the content panel shows zeros rather than
                            // failing.
                            DashboardDataObject dashboardDataObject = response.body();
                            // For example, a balance of 2500 is shown as "2500 FCFA".
                            textViewBalance.setText(String.format("%s FCFA", String.valueOf(dashboardDataObject != null ? dashboardDataObject.getBalance() : 0)));
                            // The clients count fills two views: with the suffix here and bare in
                            // textViewCustomer below.
                            textViewClientCount.setText(String.format("%s Parrain\u00e9s", String.valueOf(dashboardDataObject != null ? dashboardDataObject.getClients_count() : 0)));
                            textViewCards.setText(String.valueOf(dashboardDataObject != null ? dashboardDataObject.getCards_count() : 0));
                            textViewCustomer.setText(String.valueOf(dashboardDataObject != null ? dashboardDataObject.getClients_count() : 0));
                            textViewOrders.setText(String.valueOf(dashboardDataObject != null ? dashboardDataObject.getOrders_count() : 0));
                            textViewWithdraw.setText(String.valueOf(dashboardDataObject != null ? dashboardDataObject.getWithdrawals_count() : 0));
                            showContent();
                        } else {
                            // For a non-2xx response the error body is parsed into an ApiError,
                            // and its toString text is shown in the error panel.
                            ApiError apiError = ApiErrorUtils.parseApiError(response);
                            textViewErrorMessage.setText(apiError.toString());
                            showError();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<DashboardDataObject> call, @NonNull Throwable t) {
                        // The view resolves the text itself, so a failure arriving after detach
                        // does not need the fragment to be attached.
                        textViewErrorMessage.setText(R.string.network_error);
                        showError();
                    }
                });
    }

    /**
     * Each show method sets all three panels, so the previous state never leaves two of them
     * visible at once.
     */
    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.VISIBLE);
        linearLayoutContent.setVisibility(View.GONE);
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.VISIBLE);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the new-client floating button is tapped.
         */
        void onActionNewCustomer();

        /**
         * Called from the toolbar's logout item.
         */
        void onActionLogout();
    }
}
