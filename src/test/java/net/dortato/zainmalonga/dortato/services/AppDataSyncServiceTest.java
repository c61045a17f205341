/*
 * Runs the data sync service the way the app starts it. Each test stores a session and launches
 * the dashboard so that MainActivity starts the service. It then builds that service from the
 * started intent and reads the one completion broadcast the service sends. The success and refusal
 * cases use a BackendStub on the proxy port. The network case starts no server, and the last case
 * holds a silent socket open to show that the service outlives a pending request.
 */
package net.dortato.zainmalonga.dortato.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;
import host.AppHost;
import net.dortato.zainmalonga.dortato.R;

import static net.dortato.zainmalonga.dortato.AppTesting.openSession;
import static net.dortato.zainmalonga.dortato.AppTesting.signIn;
import static net.dortato.zainmalonga.dortato.AppTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDataSyncServiceTest {
    private BackendStub backend;
    /**
     * JUnit makes a new instance for each test, so this list starts empty and gathers only the
     * current test's broadcasts.
     */
    private final List<Intent> results = new ArrayList<>();

    /**
     * Stops the stub after each test so the next one can bind the proxy port again; tests that
     * start no stub leave the field null.
     */
    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Opens the dashboard, then starts the sync service that MainActivity started, as the system would. */
    private AppDataSyncService start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the service starts, so the completion broadcast cannot
        // be sent before anyone listens; RECEIVER_NOT_EXPORTED limits it to the app's own
        // broadcasts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(AppDataSyncService.BACKGROUND_ACTIVITY_COMPLETED_INTENT_ACTION), Context.RECEIVER_NOT_EXPORTED);
        Activity main = AppHost.launch();
        // The intent MainActivity passed to startService, so the service gets exactly what the app
        // sent.
        Intent started = shadowOf(main).getNextStartedService();
        // create() then startCommand with flags 0 and start id 1, the first start a system would
        // deliver.
        return Robolectric.buildService(AppDataSyncService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * After the first broadcast it waits another 100 ms and drains the main looper, so a second
     * broadcast would land in the list and fail the single-result assertion.
     */
    private Intent result() throws Exception {
        waitUntil(() -> !results.isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        return results.get(0);
    }

    private Intent sync() throws Exception {
        start();
        return result();
    }

    @Test
    public void aSyncWithTheSessionsTokenBroadcastsSuccess() throws Exception {
        backend = BackendStub.startOnProxyPort();
        signIn(backend, "Awa", "0812345678");

        Intent result = sync();
        // The default is false, so a broadcast without a status extra fails here instead of
        // passing.
        assertTrue(result.getBooleanExtra("status", false));
        assertEquals("", result.getStringExtra("message"));
    }

    @Test
    public void aRefusedTokenBroadcastsTheServersMessage() throws Exception {
        backend = BackendStub.startOnProxyPort();
        openSession("unknown-token");

        Intent result = sync();
        // The default is true here, so only an explicit false status passes.
        assertFalse(result.getBooleanExtra("status", true));
        // The refusal text from the stub's error body must reach the broadcast unchanged.
        assertEquals("Session expirée : reconnectez-vous", result.getStringExtra("message"));
    }

    @Test
    public void anUnreachableServerBroadcastsNetworkError() throws Exception {
        // No stub is started, so nothing listens on the proxy port and the request fails to
        // connect.
        openSession("token");

        Intent result = sync();
        assertFalse(result.getBooleanExtra("status", true));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error), result.getStringExtra("message"));
    }

    @Test
    public void theServiceStopsOnlyAfterTheReplyArrives() throws Exception {
        openSession("token");
        AppDataSyncService service;
        // A server on the proxy port that takes the request and never answers, until it closes.
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("http.proxyPort"))) {
            service = start();
            Thread.sleep(300);
            // After 300 ms with the request still unanswered, the service must not have stopped
            // itself.
            assertFalse(shadowOf(service).isStoppedBySelf());
        }

        // Leaving the try block closes the socket, which makes the pending request fail and sends
        // the failure broadcast.
        assertFalse(result().getBooleanExtra("status", true));
        // Only once that reply has come back does the service stop itself.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }
}
