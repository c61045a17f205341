package net.dortato.zainmalonga.dortato;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.BackendStub;
import net.dortato.zainmalonga.dortato.model.api.ApiService;
import net.dortato.zainmalonga.dortato.model.pojos.User;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the answers that Retrofit posts to the main looper, sessions, and
 * reading and typing on a screen.
 */
public final class AppTesting {

    /**
     * Polls every 5 ms for up to 10 s, draining the main looper each time so posted callbacks run.
     * Throws AssertionError when time runs out.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Drains once before the first check, so an answer that is already posted counts without a
        // sleep.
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
        // Uses the code the stub recorded for this phone; verifyPhone must run first for a code to
        // exist.
        User user = api.verifySMSCode(phone, backend.lastSmsCode(phone), name).execute().body();
        AppDelegate.getInstance().getLocalStorageService().openSession(user);
        return user;
    }

    /** Stores a session with this token, as FragmentOTP does with the User that the server returns. */
    public static void openSession(String token) {
        // The token is pasted into the JSON as is, so it must hold no quote or backslash. Tests
        // assert this name and phone.
        User user = new Gson().fromJson("{\"name\": \"Awa\", \"phone\": \"0812345678\", \"api_token\": \"" + token + "\"}", User.class);
        AppDelegate.getInstance().getLocalStorageService().openSession(user);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    public static boolean shows(Activity activity, int id) {
        return shows(activity.findViewById(id));
    }

    /** For a view held on to, as after its screen was left. */
    public static boolean shows(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
