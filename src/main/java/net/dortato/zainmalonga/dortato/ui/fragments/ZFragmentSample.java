/*
 * Fragment that shows the stored user name, or a no-session message. It uses the same setup as the
 * other screens: services read from AppDelegate, a toolbar with the stored name and phone, and
 * three panels (loading, error, content) switched so that one is visible. Two string arguments are
 * read from the Bundle given by newInstance. The host activity must implement the empty
 * OnFragmentInteractionListener, or attaching fails.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ZFragmentSample#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ZFragmentSample extends Fragment implements View.OnClickListener {

    /**
     * Constants
     */
    public static final String TAG = ZFragmentSample.class.getName();


    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Services
     */

    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;


    /**
     * Extra fields
     */
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the interface declares no methods.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * View binding fields
     */

    ProgressBar progressBar;

    View linearLayoutError;
    View linearLayoutContent;

    TextView textViewErrorMessage;
    Button btnCloseError;

    /**
     * Receives either the stored user name or the no-session text in onCreateView.
     */
    TextView textView;


    /**
     * Required so the framework can re-create the fragment; arguments must come through
     * newInstance.
     */
    public ZFragmentSample() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ZFragmentSample.
     */
    public static ZFragmentSample newInstance (String param1, String param2) {
        // The arguments Bundle is kept across re-creation, so both values survive configuration
        // changes.
        ZFragmentSample fragment = new ZFragmentSample();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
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

        // With no Bundle, both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_zsample, container, false);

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
        // Only the error panel's close button is wired to the click listener.
        btnCloseError.setOnClickListener(this);

        textView         = v.findViewById(R.id.textView);

        // The text is read once from local storage when the view is built, so a later login or
        // logout shows only after the view is re-created.
        if (localStorageService.isLoggedIn()) {
            textView.setText(localStorageService.getUserName());
        } else {
            textView.setText(R.string.no_session_opened);
        }

        return v;
    }

    /**
     * Init Toolbar (Actually: AppBar)
     * @param view
     */
    private void initToolbar (View view) {
        // Title and subtitle come from local storage. A layout without a toolbar id is skipped.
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
        // Even though the interface is empty, a host that does not declare it fails here with a
        // RuntimeException.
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
     * Declares no callbacks; the host only has to declare that it implements it.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * Events handling
     * @param view
     */

    @Override
    public void onClick (View view) {
        // Other view ids fall through, and their clicks are ignored.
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
     * Restores the content panel and hides the other two; this is what btnCloseError triggers.
     */
    private void showContent () {
        progressBar.setVisibility(View.GONE);
        linearLayoutError.setVisibility(View.GONE);
        linearLayoutContent.setVisibility(View.VISIBLE);
    }


}
