package net.dortato.zainmalonga.dortato.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.model.pojos.User;
import net.dortato.zainmalonga.dortato.services.AppDataSyncService;
import net.dortato.zainmalonga.dortato.ui.fragments.FragmentMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutSessionOpensLoginAndFinishes() throws Exception {
        Activity main = AppHost.launch();

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withSessionShowsDashboardAndStartsDataSync() throws Exception {
        User user = new Gson().fromJson("{\"name\": \"Awa\", \"phone\": \"0812345678\", \"api_token\": \"t\"}", User.class);
        AppDelegate.getInstance().getLocalStorageService().openSession(user);
        MainActivity main = (MainActivity) AppHost.launch();

        assertFalse(main.isFinishing());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FragmentMain.TAG));
        Intent sync = shadowOf(main).getNextStartedService();
        assertEquals(AppDataSyncService.class.getName(), sync.getComponent().getClassName());
    }
}
