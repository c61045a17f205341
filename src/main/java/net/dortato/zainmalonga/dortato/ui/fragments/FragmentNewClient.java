/*
 * Collects a new client's card number, card amount, name, phone, address line and zone, and
 * submits them to the API. On view creation, loadClientRegistrationData fetches the clusters,
 * which are kept in clusters and fed to a zone picker dialog; a zone tapped in that dialog comes
 * back through onZoneItemSelected and is stored in selectedZone. The toolbar's save item runs
 * doClientRegistration, which checks every field and only then posts the registration; success is
 * reported to the host activity through OnFragmentInteractionListener. A progress bar, an error
 * panel and the form panel are switched by showLoading, showError and showContent.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiError;
import net.dortato.zainmalonga.dortato.model.api.ApiErrorUtils;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.pojos.ClientRegistrationDataObject;
import net.dortato.zainmalonga.dortato.model.pojos.Cluster;
import net.dortato.zainmalonga.dortato.model.pojos.Zone;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;
import net.dortato.zainmalonga.dortato.ui.adapters.AdapterExpandableListview;
import net.dortato.zainmalonga.dortato.utils.ToolbarUtil;
import net.dortato.zainmalonga.dortato.utils.Tools;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link FragmentNewClient.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class FragmentNewClient extends Fragment implements View.OnClickListener, AdapterExpandableListview.OnItemSelectedListener {

    public static final String TAG = FragmentNewClient.class.getCanonicalName();

    Button btnCloseError;
    TextView textViewErrorMessage;
    View linearLayoutError;
    View linearLayoutContent;
    ProgressBar progressBar;

    EditText editTextCardNumber;
    EditText editTextCardAmount;

    EditText editTextName;
    EditText editTextPhone;
    EditText editTextAddressLine;
    Button btnZoneSelect;

    /**
     * Snapshots of the form fields, taken at the start of each save attempt and sent in the
     * request.
     */
    String cardNumber;
    String cardAmount;
    String name;
    String phone;
    String addressLine;
    /**
     * Starts empty so the field is never null before the registration data arrives; the response
     * replaces the whole list.
     */
    List<Cluster> clusters = new ArrayList<>();
    /**
     * Null until a zone is tapped in the dialog; validation rejects the form while it is null.
     */
    Zone selectedZone;
    /**
     * Built only after a successful load while the fragment is added, and null before that.
     */
    AlertDialog zoneSelectDialog;

    private ChoiceDBService choiceDBService;
    private LocalStorageService localStorageService;
    private ApiService apiService;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Services are fetched here so onCreateView can use them for the toolbar and the first
        // request.
        localStorageService = AppDelegate.getInstance().getLocalStorageService();
        apiService = AppDelegate.getInstance().getApiService();
        choiceDBService = new ChoiceDBService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_client, container, false);

        initToolbar(v);

        progressBar = v.findViewById(R.id.progressBar);
        linearLayoutError = v.findViewById(R.id.linearLayoutError);
        linearLayoutContent = v.findViewById(R.id.linearLayoutContent);
        textViewErrorMessage = v.findViewById(R.id.textViewErrorMessage);
        btnCloseError = v.findViewById(R.id.btnCloseError);
        btnCloseError.setOnClickListener(this);

        editTextCardNumber = v.findViewById(R.id.editTextCardNumber);
        editTextCardAmount = v.findViewById(R.id.editTextCardAmount);

        editTextName = v.findViewById(R.id.editTextName);
        editTextPhone = v.findViewById(R.id.editTextPhone);
        editTextAddressLine = v.findViewById(R.id.editTextAddressLine);
        btnZoneSelect = v.findViewById(R.id.btnZoneSelect);
        btnZoneSelect.setOnClickListener(this);

        // Runs after every view is bound, since the callbacks and show methods use those fields
        // directly.
        loadClientRegistrationData();

        return v;
    }

    private void initToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(localStorageService.getUserName());
            toolbar.setSubtitle(localStorageService.getUserPhone());

            // Besides the title and subtitle, the toolbar gets its elevation set, and the system
            // bar colour is set through getActivity, so an activity must be present here.
            ToolbarUtil.setElevation(toolbar);
            Tools.setSystemBarColor(getActivity(), R.color.colorPrimaryDark);

            toolbar.inflateMenu(R.menu.menu_new_client);
            toolbar.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    // Cancel is only forwarded to the host; no request in flight is cancelled
                    // here.
                    case R.id.actionCancel:
                        if (mListener != null) {
                            mListener.onAdClientCancelled();
                        }
                        break;
                    case R.id.actionSave:
                        // Saving validates the form first; nothing is sent while any field is
                        // invalid, nor while a request is still loading.
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            doClientRegistration();
                        }
                        break;
                }
                // Returning false reports the item as not handled by this listener.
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
        // Cleared so the later registration callback skips onClientAdded once the activity is
        // gone.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnZoneSelect:
                // The dialog only exists once the registration data has loaded
                if (zoneSelectDialog != null) {
                    zoneSelectDialog.show();
                }
                break;
            case R.id.btnCloseError:
                // Closing the error panel only returns to the form, with its entries kept; it
                // neither reloads the clusters nor resends the registration.
                showContent();
                break;
        }
    }

    public void loadClientRegistrationData() {
        showLoading();

        apiService.getClientRegistrationData("Bearer " + localStorageService.getApiToken())
                .enqueue(new Callback<ClientRegistrationDataObject>() {
                    @Override
                    public void onResponse(@NonNull Call<ClientRegistrationDataObject> call, @NonNull Response<ClientRegistrationDataObject> response) {
                        if (response.isSuccessful()) {
                            ClientRegistrationDataObject registrationDataObject = response.body();
                            // A null body falls back to an empty list, so the dialog still builds
                            // but lists no clusters.
                            clusters = registrationDataObject != null ? registrationDataObject.getClusters() : new ArrayList<>();
                            // The dialog needs the activity, which is gone once the user has left
                            // this screen.
                            if (isAdded()) {
                                zoneSelectDialog = initializeZoneSelectDialog();
                            }
                            // The form is shown even when the dialog was not built; the zone
                            // button then does nothing.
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
                    public void onFailure(@NonNull Call<ClientRegistrationDataObject> call, @NonNull Throwable t) {
                        // The view resolves the text itself, so a failure after the user left
                        // this screen does not need the fragment to be attached.
                        textViewErrorMessage.setText(R.string.network_error);
                        showError();
                    }
                });
    }

    private void doClientRegistration() {
        // Every field is read and checked in turn with no early return, so a single tap marks each
        // invalid field with its own error.
        cardNumber = editTextCardNumber.getText().toString();
        cardAmount = editTextCardAmount.getText().toString();
        phone = editTextPhone.getText().toString();
        name = editTextName.getText().toString();
        addressLine = editTextAddressLine.getText().toString();
        boolean formIsOk = true;
        // The card number must be exactly 16 characters; 15 or 17 characters both fail.
        if (cardNumber.isEmpty() || cardNumber.length() != 16) {
            editTextCardNumber.setError(getString(R.string.invalid_input));
            formIsOk = false;
        } else {
            // Clearing the error on a valid field removes a marker left by an earlier failed
            // attempt.
            editTextCardNumber.setError(null);
        }
        // The amount is checked by length only, at least 4 characters, so "1000" passes and "999"
        // fails; its numeric value is not checked here.
        if (cardAmount.isEmpty() || cardAmount.length() < 4) {
            editTextCardAmount.setError(getString(R.string.invalid_input));
            formIsOk = false;
        } else {
            editTextCardAmount.setError(null);
        }
        if (phone.isEmpty()) {
            editTextPhone.setError(getString(R.string.invalid_input));
            formIsOk = false;
        } else {
            editTextPhone.setError(null);
        }
        if (name.isEmpty()) {
            editTextName.setError(getString(R.string.invalid_input));
            formIsOk = false;
        } else {
            editTextName.setError(null);
        }
        if (addressLine.isEmpty()) {
            editTextAddressLine.setError(getString(R.string.invalid_input));
            formIsOk = false;
        } else {
            editTextAddressLine.setError(null);
        }

        // The zone button carries the error marker because the zone is picked from the dialog, not
        // typed.
        if(selectedZone==null){
            btnZoneSelect.setError(getString(R.string.invalid_input));
            formIsOk = false;
        } else {
            btnZoneSelect.setError(null);
        }
        if(formIsOk) {
            // The loading state also blocks further saves, through the progress bar check in the
            // toolbar handler.
            showLoading();

            // The zone is sent as the string form of its id; every other value is sent exactly as
            // typed.
            apiService.registerClient("Bearer " + localStorageService.getApiToken(),
                    cardNumber, cardAmount, name, phone, addressLine, String.valueOf(selectedZone.getId()))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                            // On success only the host is notified; this fragment stays in the
                            // loading state and does not show the form again.
                            if (response.isSuccessful()) {
                                if (mListener != null) {
                                    mListener.onClientAdded();
                                }
                            } else {
                                // On a rejected registration the form is hidden but not cleared,
                                // so closing the error panel brings back the same entries.
                                ApiError apiError = ApiErrorUtils.parseApiError(response);
                                textViewErrorMessage.setText(apiError.toString());
                                showError();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            textViewErrorMessage.setText(R.string.network_error);
                            showError();
                        }
                    });
        }
    }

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
     * Builds the zone picker from the activity, so it must run while the fragment is added. The
     * adapter gets the clusters list held at this moment and this fragment as listener, so a
     * tapped zone comes back to onZoneItemSelected. The dialog is created but not shown; the zone
     * button shows it.
     */
    private AlertDialog initializeZoneSelectDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(R.string.title_select_location);
        View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.expandable_listview_base, null);
        ExpandableListView listView = inflatedView.findViewById(R.id.expandableListView);
        AdapterExpandableListview adapter = new AdapterExpandableListview(getActivity(), clusters, this);
        listView.setAdapter(adapter);
        builderSingle.setView(inflatedView);
        return builderSingle.create();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from the toolbar's cancel item.
         */
        void onAdClientCancelled();

        /**
         * Called after the API accepts the registration.
         */
        void onClientAdded();
    }

    @Override
    public void onZoneItemSelected(Zone zone) {
        // A later pick overwrites the earlier one, so only the last zone chosen is sent.
        selectedZone = zone;
        // The label is the cluster name then the zone name, for example cluster "A" and zone "Z3"
        // give "A > Z3".
        btnZoneSelect.setText(String.format("%s > %s", selectedZone.getCluster().getName(), selectedZone.getName()));
        // The dialog is non-null here because this callback only comes from the adapter inside it.
        zoneSelectDialog.dismiss();
    }
}
