/*
 * Checks the account screen built from the stored session. It shows the agent's name and phone,
 * shows a toast for the settings action, and logs out after a confirmation dialog. Without a
 * session it shows the no-session text. openSession stores the agent Awa with phone 0812345678,
 * which is what the first test reads back.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;

import static net.dortato.zainmalonga.dortato.AppTesting.openSession;
import static net.dortato.zainmalonga.dortato.AppTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void showsTheAgentSettingsToastsAndLogoutClosesAfterContinue() {
        openSession("token");
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);

        assertEquals("Awa", text(account, R.id.textViewName));
        assertEquals("0812345678", text(account, R.id.textViewPhoneNumber));
        Toolbar toolbar = account.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.actionSettings, 0);
        // The settings action only shows a toast with the SETTING string.
        assertEquals(account.getString(R.string.SETTING), ShadowToast.getTextOfLatestToast());

        toolbar.getMenu().performIdentifierAction(R.id.actionLogout, 0);
        // Logout first shows an AlertDialog instead of closing at once.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work the positive button posted runs before the finishing
        // and session checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(account.isFinishing());
        assertFalse(AppDelegate.getInstance().getLocalStorageService().isLoggedIn());
    }

    @Test
    public void withoutSessionShowsTheNoSessionText() {
        AccountActivity account = Robolectric.setupActivity(AccountActivity.class);

        // With no session, the name field falls back to the no_session_opened string and the phone
        // field stays empty.
        assertEquals(account.getString(R.string.no_session_opened), text(account, R.id.textViewName));
        assertEquals("", text(account, R.id.textViewPhoneNumber));
    }
}
