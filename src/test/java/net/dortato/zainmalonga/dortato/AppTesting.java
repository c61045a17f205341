package net.dortato.zainmalonga.dortato;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.pojos.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the answers that Retrofit posts to the main looper, and a session
 * opened with the back end's stand-in.
 */
public final class AppTesting {

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in by SMS code through the app's ApiService and stores the session, as FragmentOTP does. */
    public static User signIn(BackendStub backend, String name, String phone) throws IOException {
        ApiService api = AppDelegate.getInstance().getApiService();
        api.verifyPhone(phone).execute();
        User user = api.verifySMSCode(phone, backend.lastSmsCode(phone), name).execute().body();
        AppDelegate.getInstance().getLocalStorageService().openSession(user);
        return user;
    }
}
