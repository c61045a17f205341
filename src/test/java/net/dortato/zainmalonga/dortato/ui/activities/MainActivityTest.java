/*
 * Checks how MainActivity starts. Without a session it hands over to LoginActivity. If a
 * permission is denied it closes without starting the sync service. With a session and permissions
 * it shows the FragmentMain dashboard and starts AppDataSyncService. Its logout goes through a
 * confirmation dialog. AppHost.launch drives the activity, and the variant given PERMISSION_DENIED
 * answers its permission requests with that result.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.services.AppDataSyncService;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentMain;
import net.dortato.zainmalonga.dortato.utils.PermissionsUtils;

import static net.dortato.zainmalonga.dortato.AppTesting.openSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutSessionOpensLoginAndFinishes() throws Exception {
        Activity main = AppHost.launch();

        // With no stored session the activity finishes itself and starts LoginActivity as its next
        // activity.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionClosesTheApp() throws Exception {
        openSession("token");
        // The permission requests are answered with PERMISSION_DENIED.
        Activity main = AppHost.launch(PackageManager.PERMISSION_DENIED);

        assertTrue(main.isFinishing());
        // A denied permission closes the app before the sync service is started.
        assertNull(shadowOf(main).getNextStartedService());
    }

    @Test
    public void withTheFileSystemAlreadyAllowedItStillAsksForLocation() throws Exception {
        // Only the file system pair is granted beforehand, so the app has to ask for location
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openSession("token");
        MainActivity main = (MainActivity) AppHost.launch();

        // Location was not granted before launch, so holding it now, together with the dashboard
        // fragment being present, shows the launch went on to the location request and did not
        // stop after the file system check.
        assertTrue(PermissionsUtils.appHasLocationServicesPermissions(main));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentMain.TAG));
    }

    @Test
    public void withSessionShowsDashboardAndStartsDataSync() throws Exception {
        openSession("token");
        MainActivity main = (MainActivity) AppHost.launch();

        assertFalse(main.isFinishing());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentMain.TAG));
        // With a session the activity starts AppDataSyncService.
        Intent sync = shadowOf(main).getNextStartedService();
        assertEquals(AppDataSyncService.class.getName(), sync.getComponent().getClassName());
    }

    @Test
    public void logoutAsksFirstThenContinueClearsTheSessionAndCloses() throws Exception {
        openSession("token");
        MainActivity main = (MainActivity) AppHost.launch();
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.actionLogout, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses the dialog, keeps the activity open and keeps the session.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(AppDelegate.getInstance().getLocalStorageService().isLoggedIn());

        toolbar.getMenu().performIdentifierAction(R.id.actionLogout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the work posted by the positive button runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertFalse(AppDelegate.getInstance().getLocalStorageService().isLoggedIn());
    }
}
