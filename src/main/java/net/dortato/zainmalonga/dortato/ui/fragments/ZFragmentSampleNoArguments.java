/*
 * Shows the logged-in user's name and phone number on a screen, or a no-session message when
 * nobody is signed in. The services are fetched in onCreate, and onCreateView reads from local
 * storage, so it depends on that order. The host activity must implement
 * OnFragmentInteractionListener, or onAttach fails. Three helpers switch a progress bar, an error
 * panel and a content panel, and the close-error button switches back to content.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.content.Context;
import android.os.Bundle;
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
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;
import net.dortato.zainmalonga.dortato.services.LocalStorageService;

public class ZFragmentSampleNoArguments extends Fragment implements View.OnClickListener {

    public static final String TAG = "net.dortato.zainmalonga.dortato.ui.fragments.ZFragmentSampleNoArguments";
    private OnFragmentInteractionListener mListener;

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;

    ProgressBar progressBar;
    View linearLayoutError;
    View linearLayoutContent;
    TextView textView;
    TextView textViewErrorMessage;
    Button btnCloseError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are taken in onCreate because the lifecycle runs it before onCreateView, which
        // reads localStorageService straight away.
        localStorageService = AppDelegate.getInstance().getLocalStorageService();
        apiService = AppDelegate.getInstance().getApiService();
        choiceDBService = new ChoiceDBService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_zsample, container, false);

        // initToolbar also reads localStorageService, so it depends on onCreate having already
        // run.
        initToolbar(view);

        progressBar = view.findViewById(R.id.progressBar);
        linearLayoutError = view.findViewById(R.id.linearLayoutError);
        linearLayoutContent = view.findViewById(R.id.linearLayoutContent);

        textViewErrorMessage = view.findViewById(R.id.textViewErrorMessage);
        btnCloseError = view.findViewById(R.id.btnCloseError);
        // The fragment itself handles the click, and onClick picks the action by view id.
        btnCloseError.setOnClickListener(this);

        textView = view.findViewById(R.id.textView);

        // If a session exists the stored user name is shown; otherwise a string resource is shown
        // instead.
        if (localStorageService.isLoggedIn()) {
            textView.setText(localStorageService.getUserName());
        } else {
            textView.setText(R.string.no_session_opened);
        }

        return view;
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // A layout without a toolbar id is allowed; in that case the title and subtitle are simply
        // not set.
        if (null != toolbar) {
            toolbar.setTitle(localStorageService.getUserName());
            toolbar.setSubtitle(localStorageService.getUserPhone());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked when the fragment is attached, so a host that does not implement the
        // listener fails at once with a RuntimeException naming that host.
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
        // Clearing the reference means a detached fragment no longer points at its former
        // activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the close-error button has an action; clicks from any other id are ignored.
        if (v.getId() == R.id.btnCloseError) {
            showContent();
        }
    }

    /**
     * Each of the three show methods makes exactly one panel VISIBLE and sets the other two to
     * GONE, so only one state shows at a time. They need onCreateView to have run first, or the
     * view fields are still null.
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
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
    }
}
