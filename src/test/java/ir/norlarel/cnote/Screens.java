package ir.norlarel.cnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do on a screen as a user would. */
class Screens {
    /** Starts the activity that the intent names, as the system does. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component, as launcher and explicit intents do; an implicit one
        // fails here.
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent keeps its extras, such as "str1", for the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The preferences that the app keeps its note and login in. */
    static SharedPreferences prefs() {
        // Named as Android names a package's default preferences.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("ir.norlarel.cnote_preferences", Context.MODE_PRIVATE);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String words) {
        ((TextView) screen.findViewById(id)).setText(words);
    }

    /** Clicks the view showing the given words. */
    static void click(Activity screen, String words) {
        // Only the screen's own window is searched; dialogs have their own, so their buttons are
        // clicked through the dialog.
        View view = find(screen.getWindow().getDecorView(), words);
        if (view == null) throw new AssertionError("no " + words + " on " + screen);
        view.performClick();
    }

    private static View find(View view, String words) {
        // The whole text must match; the first match in depth-first order wins.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        return null;
    }

    /** Runs the main thread until the condition holds, for work done on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 × 10 ms, about five seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
