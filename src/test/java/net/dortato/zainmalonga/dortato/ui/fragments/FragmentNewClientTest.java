/*
 * Drives the new-client form end to end under Robolectric against a BackendStub HTTP server.
 * Before each test, the server starts on the port named by the http.proxyPort system property, an
 * agent signs in, the app launches and the form is opened from the dashboard. Helpers fill the
 * five text fields, pick a zone through the dialog's expandable list, and fire the toolbar's save
 * and cancel items, so each test reads as a series of user steps. The server is stopped after
 * every test, and each test gets a new instance, so cards and clients it registered are unknown to
 * the next test.
 */
package net.dortato.zainmalonga.dortato.ui.fragments;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;
import host.AppHost;
import net.dortato.zainmalonga.dortato.R;

import static net.dortato.zainmalonga.dortato.AppTesting.error;
import static net.dortato.zainmalonga.dortato.AppTesting.shows;
import static net.dortato.zainmalonga.dortato.AppTesting.signIn;
import static net.dortato.zainmalonga.dortato.AppTesting.text;
import static net.dortato.zainmalonga.dortato.AppTesting.type;
import static net.dortato.zainmalonga.dortato.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentNewClientTest {
    /**
     * A new instance per test. Its registered cards and agent balances live in instance fields, so
     * the dashboard totals each test checks start from an empty server.
     */
    private BackendStub backend;
    private AppCompatActivity main;

    @Before
    public void openNewClientForm() throws Exception {
        // startOnProxyPort parses the http.proxyPort system property with Integer.parseInt, so the
        // run must set it or this fails with NumberFormatException.
        backend = BackendStub.startOnProxyPort();
        signIn(backend, "Awa", "0812345678");
        main = (AppCompatActivity) AppHost.launch();
        // Every test therefore begins on a loaded form, which is why some tests start by calling
        // leave().
        openForm();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Fills the fields in this fixed order; passing "" is how tests leave a field blank.
     */
    private void fill(String cardNumber, String amount, String name, String phone, String address) {
        type(main, R.id.editTextCardNumber, cardNumber);
        type(main, R.id.editTextCardAmount, amount);
        type(main, R.id.editTextName, name);
        type(main, R.id.editTextPhone, phone);
        type(main, R.id.editTextAddressLine, address);
    }

    /**
     * Finds the group row whose text is "location > cluster", expands it and clicks the matching
     * zone row. A group label that is not in the list makes the loop run past the last child,
     * where getChildAt gives null and the cast call throws NullPointerException.
     */
    private void pickZone(String location, String cluster, String zone) throws Exception {
        main.findViewById(R.id.btnZoneSelect).performClick();
        // getLatestDialog returns the dialog shown most recently, which is the one the button
        // click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView list = dialog.findViewById(R.id.expandableListView);
        // Group rows appear only after the dialog is up, so the search waits for at least one
        // child.
        waitUntil(() -> list.getChildCount() > 0);
        int group = 0;
        // The expected label joins the names with " > ", for example "Kinshasa > Limete" for the
        // Limete cluster under Kinshasa in BackendStub's AREAS.
        while (!(location + " > " + cluster).equals(((TextView) list.getChildAt(group)).getText().toString())) {
            group++;
        }
        list.expandGroup(group);
        // Zone rows are laid out only after the group is expanded. find scans every visible row,
        // groups included, so a zone name equal to a group label would match the group.
        waitUntil(() -> find(list, zone) != null);
        find(list, zone).performClick();
        // Picking a zone must close the dialog; the first test then checks that the button reads
        // "cluster > zone".
        assertFalse(dialog.isShowing());
    }

    /**
     * Scans the rows the list currently has as children and returns the first whose text matches
     * exactly, or null when none does.
     */
    private static View find(ExpandableListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Fires the toolbar menu item by its id, without a touch event.
     */
    private void save() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionSave, 0);
    }

    private boolean dashboardShows() {
        // Both conditions must hold: the balance view must be in the hierarchy, and
        // linearLayoutContent must show.
        return main.findViewById(R.id.textViewBalance) != null && shows(main, R.id.linearLayoutContent);
    }

    /** Opens the form from the dashboard and waits until its data has loaded. */
    private void openForm() throws Exception {
        waitUntil(this::dashboardShows);
        main.findViewById(R.id.btnNewClient).performClick();
        waitUntil(() -> main.findViewById(R.id.editTextCardNumber) != null && shows(main, R.id.linearLayoutContent));
    }

    /** Cancels the form and lets the dashboard take its place at once, before any reply is handled. */
    private void leave() {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionCancel, 0);
        // Runs the pending fragment transaction now, so the dashboard replaces the form
        // synchronously, before any queued server reply can reach the form.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Opens the form from the dashboard and leaves it while its data is loading. */
    private FragmentNewClient openAndLeave() throws Exception {
        waitUntil(this::dashboardShows);
        main.findViewById(R.id.btnNewClient).performClick();
        // Commits the transaction at once, so the fragment can be found by its TAG while its load
        // is still in flight.
        main.getSupportFragmentManager().executePendingTransactions();
        // The reference is kept so the test can still read the left form's fields after it is gone
        // from the screen.
        FragmentNewClient form = (FragmentNewClient) main.getSupportFragmentManager().findFragmentByTag(FragmentNewClient.TAG);
        leave();
        return form;
    }

    @Test
    public void aClientRegisteredInAPickedZoneComesBackOnTheDashboard() throws Exception {
        // A 16-digit card and an amount of 5000 pass the form's checks. The next test shows that
        // 15 or 17 digits and an amount of 999 do not.
        fill("1234567812345678", "5000", "Jean Mbala", "0899999999", "1 avenue du Port");
        pickZone("Kinshasa", "Limete", "Résidentiel");
        assertEquals("Limete > Résidentiel", ((Button) main.findViewById(R.id.btnZoneSelect)).getText().toString());

        save();
        waitUntil(this::dashboardShows);

        // BackendStub adds the card amount to the agent's balance and counts one client and one
        // card per registration. One save therefore shows 5000 FCFA, 1 client and 1 card.
        assertEquals("5000 FCFA", text(main, R.id.textViewBalance));
        assertEquals("1 Parrainés", text(main, R.id.textViewClientCount));
        assertEquals("1", text(main, R.id.textViewCards));
    }

    @Test
    public void saveMarksEachBadFieldAndSendsNothing() throws Exception {
        // The card has 15 digits, the amount is 999, the name and address are blank and no zone is
        // picked. Each of these is flagged, while the valid phone is not.
        fill("123456781234567", "999", "", "0899999999", "");
        save();
        assertNotNull(error(main, R.id.editTextCardNumber));
        assertNotNull(error(main, R.id.editTextCardAmount));
        assertNotNull(error(main, R.id.editTextName));
        assertNull(error(main, R.id.editTextPhone));
        assertNotNull(error(main, R.id.editTextAddressLine));
        assertNotNull(error(main, R.id.btnZoneSelect));

        // In the second pass, 17 digits still fail and the now-blank phone fails. The amount of
        // 1000, the name and the picked zone clear their earlier errors.
        fill("12345678123456789", "1000", "Jean", "", "Rue 2");
        pickZone("Lubumbashi", "Kampemba", "Bel-Air");
        save();
        assertNotNull(error(main, R.id.editTextCardNumber));
        assertNull(error(main, R.id.editTextCardAmount));
        assertNull(error(main, R.id.editTextName));
        assertNotNull(error(main, R.id.editTextPhone));
        assertNull(error(main, R.id.btnZoneSelect));
        // The app is still on the form, where a successful save would have returned to the
        // dashboard.
        assertTrue(shows(main, R.id.linearLayoutContent));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentNewClient.TAG));
    }

    @Test
    public void leavingWhileTheFormLoadsDoesNotCrash() throws Exception {
        // First leaves the form that @Before opened. Then it opens and leaves the form again, so
        // that its load completes after the fragment is gone.
        leave();
        FragmentNewClient loaded = openAndLeave();
        // A filled clusters list shows that the reply was handled by the detached form.
        waitUntil(() -> !loaded.clusters.isEmpty() && dashboardShows());

        // With the server down, the next load fails, and the left form must still bring up its
        // error panel.
        backend.stop();
        FragmentNewClient failed = openAndLeave();
        waitUntil(() -> shows(failed.linearLayoutError));
    }

    @Test
    public void leavingWhileASaveFailsDoesNotCrash() throws Exception {
        fill("1234567812345678", "5000", "Jean", "0899999999", "Rue 2");
        pickZone("Kinshasa", "Gombe", "Kingabwa");
        // Taken while the form is on screen, because the test checks it after leave() has replaced
        // the form.
        View errorPanel = main.findViewById(R.id.linearLayoutError);
        backend.stop();

        save();
        // Cancels right after the request goes out, so the failure arrives after the form has been
        // left.
        leave();
        waitUntil(() -> shows(errorPanel));
    }

    @Test
    public void aSecondSaveWhileTheFirstIsSentSendsNothing() throws Exception {
        fill("1234567812345678", "5000", "Jean", "0899999999", "Rue 2");
        pickZone("Kinshasa", "Gombe", "Kingabwa");
        TextView message = main.findViewById(R.id.textViewErrorMessage);

        // Saves twice in a row. BackendStub would answer a second request for the same card with
        // 422 and its "déjà enregistrée" message, which would leave the balance at 5000. The empty
        // message is therefore what shows that no second request was made.
        save();
        save();
        waitUntil(this::dashboardShows);
        // Gives a late second reply time to arrive, then runs the main looper's queued tasks, so
        // any error text it set would be visible in message.
        Thread.sleep(200);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("", message.getText().toString());
        assertEquals("5000 FCFA", text(main, R.id.textViewBalance));
    }

    @Test
    public void aCardRegisteredTwiceShowsTheServersMessageAndCancelReturnsToTheDashboard() throws Exception {
        // Attempt 0 registers card 1111222233334444 and returns to the dashboard. Attempt 1
        // reopens the form and sends the same card, which BackendStub rejects with a 422 carrying
        // that card's message.
        for (int attempt = 0; attempt < 2; attempt++) {
            if (attempt == 1) {
                openForm();
            }
            fill("1111222233334444", "2000", "Jean", "0899999999", "Rue 2");
            pickZone("Kinshasa", "Gombe", "Kingabwa");
            save();
        }
        // The progress bar going away marks the reply as handled.
        waitUntil(() -> !shows(main, R.id.progressBar));
        assertEquals("La carte 1111222233334444 est déjà enregistrée", text(main, R.id.textViewErrorMessage));

        main.findViewById(R.id.btnCloseError).performClick();
        // Closing the error keeps what was typed into the form.
        assertEquals("1111222233334444", text(main, R.id.editTextCardNumber));
        leave();
        waitUntil(this::dashboardShows);
        // The balance is 2000 because only the first registration counted.
        assertEquals("2000 FCFA", text(main, R.id.textViewBalance));
    }
}
