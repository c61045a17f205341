/*
 * Checks the sample screens, which show the stored user's name or the no-session text. Host places
 * ZFragmentSampleNoArguments in the shared base layout, so that fragment can be checked with the
 * same helper as ZSampleActivity. A separate test checks that recreating ZSampleActivity leaves
 * exactly one ZFragmentSample.
 */
package net.dortato.zainmalonga.dortato.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.dortato.zainmalonga.dortato.R;
import net.dortato.zainmalonga.dortato.ui.fragments.ZFragmentSample;
import net.dortato.zainmalonga.dortato.ui.fragments.ZFragmentSampleNoArguments;

import static net.dortato.zainmalonga.dortato.AppTesting.openSession;
import static net.dortato.zainmalonga.dortato.AppTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZSampleActivityTest {

    /** A host of the fragment without arguments, which no screen of the app holds yet. */
    public static class Host extends AppCompatActivity implements ZFragmentSampleNoArguments.OnFragmentInteractionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the AppCompat views in the layout are
            // built with the app theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_base);
            // commitNow adds the fragment synchronously, so its view exists as soon as onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayoutFragmentContainer, new ZFragmentSampleNoArguments(), ZFragmentSampleNoArguments.TAG)
                    .commitNow();
        }
    }

    /** The screen's sample fragment shows the no-session text, then, once a session is open, the user's name. */
    private static void showsTheUsersNameOrTheNoSessionText(Class<? extends Activity> screen) {
        Activity activity = Robolectric.setupActivity(screen);
        // No session is stored yet, so the text view shows the no_session_opened string.
        assertEquals(activity.getString(R.string.no_session_opened), text(activity, R.id.textView));

        openSession("token");
        // A new activity is needed because the text is read when the screen is built; openSession
        // stores the name Awa.
        assertEquals("Awa", text(Robolectric.setupActivity(screen), R.id.textView));
    }

    @Test
    public void showsTheUsersNameOrTheNoSessionText() {
        showsTheUsersNameOrTheNoSessionText(ZSampleActivity.class);
    }

    @Test
    public void aConfigurationChangeKeepsOneSampleFragment() {
        ZSampleActivity sample = Robolectric.buildActivity(ZSampleActivity.class).setup().recreate().get();

        // Recreation must restore the saved fragment without adding a second one.
        assertEquals(1, sample.getSupportFragmentManager().getFragments().size());
        assertTrue(sample.getSupportFragmentManager().getFragments().get(0) instanceof ZFragmentSample);
    }

    @Test
    public void theFragmentWithoutArgumentsShowsTheUsersNameOrTheNoSessionText() {
        showsTheUsersNameOrTheNoSessionText(Host.class);
    }
}
