/*
 * Tests, under Robolectric, the screens that work without the server. The start screen shows the
 * note kept in shared preferences under "myText", and its save button writes the note back there.
 * Its account button also keeps the note and opens CnoteActivity, which leads on to reg and log.
 * Every screen must show the about dialog and close on exit. The Screens helpers find buttons by
 * the words they show, as a user would.
 */
package ir.norlarel.cnote;

import static ir.norlarel.cnote.Screens.click;
import static ir.norlarel.cnote.Screens.prefs;
import static ir.norlarel.cnote.Screens.start;
import static ir.norlarel.cnote.Screens.text;
import static ir.norlarel.cnote.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts whatever activity the manifest makes the launcher for this package, as tapping the
     * app's icon would, rather than naming the class.
     */
    private Activity launch() throws Exception {
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    @Test
    public void startShowsTheNoteKeptOnTheDevice() throws Exception {
        // commit() writes synchronously, so the note is stored before the activity reads it during
        // setup.
        prefs().edit().putString("myText", "خرید نان").commit();
        Activity screen = launch();
        assertTrue(screen instanceof first);
        assertEquals("خرید نان", text(screen, R.id.editText1));
        // No started intent means the start screen stays open instead of forwarding to another
        // screen, as it does when a login is remembered.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void saveKeepsTheNoteForTheNextStart() throws Exception {
        Activity screen = launch();
        type(screen, R.id.editText1, "قرار ساعت ۵");
        click(screen, "ذخیره");
        assertEquals("با موفقیت در حافظه دستگاه ذخیره شد", ShadowToast.getTextOfLatestToast());
        // A second, separate launch reads the note back from preferences, so the save must outlast
        // the first activity.
        assertEquals("قرار ساعت ۵", text(launch(), R.id.editText1));
    }

    @Test
    public void accountKeepsTheNoteAndOpensTheAccountScreen() throws Exception {
        Activity screen = launch();
        type(screen, R.id.editText1, "یادداشت");
        click(screen, "حساب");
        assertEquals("یادداشت", prefs().getString("myText", ""));
        // getNextStartedActivity removes the intent it returns, so each later call on the same
        // screen sees only the next screen that was started.
        Activity account = start(shadowOf(screen).getNextStartedActivity());
        assertTrue(account instanceof CnoteActivity);
        click(account, "ثبت نام");
        assertTrue(start(shadowOf(account).getNextStartedActivity()) instanceof reg);
        click(account, "ورود");
        assertTrue(start(shadowOf(account).getNextStartedActivity()) instanceof log);
    }

    @Test
    public void aboutShowsFromItsButtonAndTheMenuOnEveryScreen() {
        // Each screen is built fresh and must open the about dialog twice: once from its button
        // and once from menu item 0.
        for (Class<? extends Activity> type : java.util.List.of(first.class, CnoteActivity.class, log.class, reg.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            click(screen, "درباره");
            assertEquals("درباره سی نوت", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            // The dialog is dismissed first, so that isShowing being true below proves the menu
            // opened it again.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertTrue(shadowOf(screen).clickMenuItem(0));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }

    @Test
    public void exitClosesItsScreen() {
        for (Class<? extends Activity> type : java.util.List.of(CnoteActivity.class, log.class, reg.class)) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            click(screen, "خروج");
            // isFinishing turns true as soon as the screen calls finish(), without waiting for the
            // activity to be destroyed.
            assertTrue(screen.isFinishing());
        }
    }
}
