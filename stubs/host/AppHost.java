/*
 * Stand-in for the device that runs the app: Robolectric is the host here. It starts the back end's
 * stand-in, starts the Application and the launcher activity that the manifest names, answers the
 * permission requests as a user tapping Allow would, follows the activity that the launcher opens, prints
 * the texts that the screen shows and writes a PNG of it to target/screen.png.
 * Run it with: mvn test -Dtest=AppHost
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Arrays;

import backend.BackendStub;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.startOnProxyPort();
        try {
            Activity screen = follow(launch());
            System.out.println("=== " + screen.getClass().getSimpleName());
            printTexts(screen.getWindow().getDecorView());
            writePng(screen.getWindow().getDecorView(), "target/screen.png");
            System.out.println("=== screen written to target/screen.png");
        } finally {
            backend.stop();
        }
    }

    /** Starts the launcher activity of the manifest and allows each permission that it asks for. */
    public static Activity launch() throws ClassNotFoundException {
        return launch(PackageManager.PERMISSION_GRANTED);
    }

    /** Starts the launcher activity of the manifest and gives this answer to each permission request. */
    public static Activity launch(int answer) throws ClassNotFoundException {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = packageManager.resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = start(intent);
        ShadowActivity.IntentForResult asked;
        // Each permission request is answered at once, with the same answer for every name in it.
        // A device instead shows a dialog and lets the user choose for each permission.
        while ((asked = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction())) {
            shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).getNextStartedActivity();
            String[] permissions = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            }
            int[] granted = new int[permissions.length];
            Arrays.fill(granted, answer);
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity that this one started, started in its turn; else this one. */
    public static Activity follow(Activity activity) throws ClassNotFoundException {
        // Only one step is followed. Further activities that either one starts are never run here,
        // unlike on a device, which starts each of them.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? activity : start(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (view instanceof Button) {
                System.out.println("[" + text + "]");
            } else if (view instanceof EditText) {
                System.out.println(textView.getHint() + ": " + text + "_");
            } else if (!text.isEmpty()) {
                System.out.println(text);
            }
        }
    }

    private static void writePng(View view, String path) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
