package net.dortato.zainmalonga.dortato.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.model.api.ApiError;
import net.dortato.zainmalonga.dortato.model.api.ApiErrorUtils;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.pojos.AppDataSyncObject;
import net.dortato.zainmalonga.dortato.model.room.services.ChoiceDBService;

import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AppDataSyncService extends IntentService {

    /**
     * These collaborators come from AppDelegate when the service is constructed, so the shared
     * instances must exist before the service starts.
     */
    private LocalStorageService localStorageService;
    private ApiService apiService;
    private ChoiceDBService choiceDBService;

    /**
     * Receivers must register for exactly this action string to get sync results.
     */
    public static final String BACKGROUND_ACTIVITY_COMPLETED_INTENT_ACTION = "net.dortato.zainmalonga.dortato.receivers.intent.action.BACKGROUND_ACTIVITY_COMPLETED_INTENT_ACTION";

    /**
     * AppDataSyncService constructor
     */
    public AppDataSyncService() {
        // The name passed here names the worker thread of the IntentService.
        super("AppDataSyncService");
        this.localStorageService = AppDelegate.getInstance().getLocalStorageService();
        this.apiService = AppDelegate.getInstance().getApiService();
        this.choiceDBService = new ChoiceDBService();
    }

    /**
     * The call is enqueued rather than run inline, so the result arrives in a callback and is
     * reported only by broadcast. The service stops itself when this method returns, so it waits
     * for that callback first.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final CountDownLatch replied = new CountDownLatch(1);
        // Call back-end service to sync app data
        Call<AppDataSyncObject> call = apiService.syncAppData("Bearer " + localStorageService.getApiToken());
        call.enqueue(new Callback<AppDataSyncObject>() {
            @Override
            public void onResponse(@NonNull Call<AppDataSyncObject> call, @NonNull Response<AppDataSyncObject> response) {
                // Only a successful response is broadcast as success, with an empty message.
                if (response.isSuccessful()) {
                    AppDataSyncObject syncObject = response.body();
                    // Here we can send result to subscriber
                    broadcastResult(true, "");
                } else {
                    // Here we can send result to subscriber
                    ApiError apiError = ApiErrorUtils.parseApiError(response);
                    // On an error response, the parsed ApiError text becomes the broadcast
                    // message.
                    broadcastResult(false, apiError.toString());
                }
                replied.countDown();
            }

            // Transport failures, such as no connection, are reported with the localized network
            // error string.
            @Override
            public void onFailure(@NonNull Call<AppDataSyncObject> call, @NonNull Throwable t) {
                // Here we can send result to subscriber
                broadcastResult(false, getString(R.string.network_error));
                replied.countDown();
            }
        });
        try {
            replied.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Every outcome sends one broadcast carrying a boolean "status" extra and a String "message"
     * extra.
     */
    private void broadcastResult(boolean status, String message) {
        Intent returnIntent = new Intent();
        returnIntent.setAction(BACKGROUND_ACTIVITY_COMPLETED_INTENT_ACTION);
        returnIntent.putExtra("status", status);
        returnIntent.putExtra("message", message);
        sendBroadcast(returnIntent);
    }
}
