/*
 * Checks the dashboard fragment inside MainActivity: the agent header and counters, refresh,
 * opening the new-client form, and the error panel whose close button loads again. openDashboard
 * launches MainActivity and waits until the progress bar hides, which marks the end of the first
 * load. Tests with a BackendStub sign in or store a session against it. The others have no server,
 * so their loads fail with the network error.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.Manifest;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStub;
import host.AppHost;
import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.pojos.User;
import net.dortato.zainmalonga.dortato.ui.activities.MainActivity;

import static net.dortato.zainmalonga.dortato.AppTesting.openSession;
import static net.dortato.zainmalonga.dortato.AppTesting.shows;
import static net.dortato.zainmalonga.dortato.AppTesting.signIn;
import static net.dortato.zainmalonga.dortato.AppTesting.text;
import static net.dortato.zainmalonga.dortato.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMainTest {
    private BackendStub backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    private static AppCompatActivity openDashboard() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AppHost.launch();
        // The progress bar is hidden only once the load has finished, with either data or an
        // error.
        waitUntil(() -> !shows(main, R.id.progressBar));
        return main;
    }

    @Test
    public void showsTheAgentAndCountersRefreshesAndOpensTheNewClientForm() throws Exception {
        backend = BackendStub.startOnProxyPort();
        // signIn goes through the real SMS code exchange with the stub and stores the returned
        // agent, whose token the dashboard then uses.
        User agent = signIn(backend, "Awa Diallo", "0812345678");
        AppCompatActivity main = openDashboard();

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Awa Diallo", toolbar.getTitle());
        assertEquals("0812345678", toolbar.getSubtitle());
        assertEquals("0 FCFA", text(main, R.id.textViewBalance));
        // A new agent starts at 0 FCFA and 0 clients.
        assertEquals("0 Parrainés", text(main, R.id.textViewClientCount));

        // Registers a client directly through the ApiService with the agent's token in a Bearer
        // header and the amount 5000, so the refresh has new data to show.
        AppDelegate.getInstance().getApiService().registerClient("Bearer " + agent.getApi_token(),
                "1234567812345678", "5000", "Jean", "0899999999", "1 avenue du Port", "1").execute();
        toolbar.getMenu().performIdentifierAction(R.id.actionRefresh, 0);
        // The refresh hides the content while it loads, so seeing it again means the new data has
        // arrived.
        waitUntil(() -> shows(main, R.id.linearLayoutContent));
        assertEquals("5000 FCFA", text(main, R.id.textViewBalance));
        // After one client with 5000: balance 5000 FCFA, 1 client, 1 card and 1 customer, while
        // orders and withdrawals stay at 0.
        assertEquals("1 Parrainés", text(main, R.id.textViewClientCount));
        assertEquals("1", text(main, R.id.textViewCards));
        assertEquals("1", text(main, R.id.textViewCustomer));
        assertEquals("0", text(main, R.id.textViewOrders));
        assertEquals("0", text(main, R.id.textViewWithdraw));

        main.findViewById(R.id.btnNewClient).performClick();
        // The button replaces the dashboard with FragmentNewClient, found by its tag once the
        // transaction has run.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(FragmentNewClient.TAG) != null);
    }

    @Test
    public void aRefusedTokenShowsTheErrorPanelWhoseCloseButtonRetries() throws Exception {
        backend = BackendStub.startOnProxyPort();
        openSession("unknown-token");
        AppCompatActivity main = openDashboard();

        assertEquals("Session expirée : reconnectez-vous", text(main, R.id.textViewErrorMessage));
        // The stub refuses the unknown token, so its message fills the error panel and the content
        // stays hidden.
        assertFalse(shows(main, R.id.linearLayoutContent));

        // Signing in now stores a token the stub accepts, so the retry that follows can succeed.
        signIn(backend, "Awa", "0812345678");
        // The close button loads again instead of only hiding the panel.
        main.findViewById(R.id.btnCloseError).performClick();
        waitUntil(() -> !shows(main, R.id.progressBar));
        assertEquals("0 FCFA", text(main, R.id.textViewBalance));
        // The retry succeeds with a zero balance and hides the error panel.
        assertFalse(shows(main, R.id.linearLayoutError));
    }

    @Test
    public void aNetworkFailureShowsNetworkError() throws Exception {
        openSession("token");
        AppCompatActivity main = openDashboard();

        // Even when the load fails the dashboard fragment stays attached and shows the
        // network_error string.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentMain.TAG));
        assertEquals(main.getString(R.string.network_error), text(main, R.id.textViewErrorMessage));
    }

    @Test
    public void leavingBeforeAFailedRetryDoesNotCrash() throws Exception {
        openSession("token");
        // All four permissions are granted so that setup reaches the dashboard without stopping at
        // permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The panel is held before the activity is destroyed, so it can still be checked
        // afterwards.
        View errorPanel = controller.get().findViewById(R.id.linearLayoutError);
        // With no server, the first load fails and shows the panel.
        waitUntil(() -> shows(errorPanel));

        controller.get().findViewById(R.id.btnCloseError).performClick();
        // The activity is destroyed while the retry started by the close button is still in
        // flight.
        controller.pause().stop().destroy();
        // The retry's failure shows the panel again on the destroyed screen's view; reaching here
        // without an exception is the check.
        waitUntil(() -> shows(errorPanel));
    }
}
