/*
 * Tests registration, login and the note screen (panel) against NoteServer, an in-memory HTTP
 * server that is made anew for each test. The JVM's proxy properties send the app's HTTP requests
 * to it. The app's AsyncTasks are held on a paused executor, so a test decides when requests go
 * out. run() sends them and then drains the main looper, so their results reach the UI. The
 * helpers fill and submit the forms, open the note screen with the login in the "str1" extra, and
 * wait for the toast that a save ends with. The assertions read toasts, dialogs, started intents,
 * shared preferences and the server's maps.
 */
package ir.norlarel.cnote;

import static ir.norlarel.cnote.Screens.click;
import static ir.norlarel.cnote.Screens.prefs;
import static ir.norlarel.cnote.Screens.start;
import static ir.norlarel.cnote.Screens.text;
import static ir.norlarel.cnote.Screens.type;
import static ir.norlarel.cnote.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.NoteServer;

/** The jobs that talk to the server, against its stand-in, which the JVM's proxy setting reaches. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {
    /** An address with a plus, as many have: a query or form that is not encoded hands the server a space. */
    private static final String EMAIL = "sara+notes@example.com";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds each task it is given until runAll, so requests never reach the server while a test is
     * still filling a form.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private NoteServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the OS choose a free port, which port() then reads back for the proxy
        // setting.
        server = new NoteServer(0);
        // The http.proxyHost and http.proxyPort properties route plain-HTTP URL connections
        // through the given host and port. The app's requests therefore reach this server whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Sends the AsyncTasks that the app starts to the paused executor instead of running them
        // at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stop() {
        // Closes the listener after each test, so every test gets its own server and its own empty
        // maps.
        server.stop();
    }

    /** Runs the requests that the screens started, then their answers on the main thread. */
    private int run() {
        // runAll returns how many tasks it ran. Tests assert 0 to prove that a form was rejected
        // before any request, and 1 for a single request.
        int requests = background.runAll();
        // Lets onPostExecute and any work posted to the main thread run, so toasts and new intents
        // exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return requests;
    }

    private void account(String note) {
        // Seeds an account directly in the server's maps, skipping registration. The note "\n"
        // matches what /appsign.php stores for a new account.
        server.passwords.put(EMAIL, "secret1");
        server.notes.put(EMAIL, note);
    }

    private Activity register(String email, String pass, String again) {
        Activity screen = Robolectric.buildActivity(reg.class).setup().get();
        type(screen, R.id.editText1, email);
        type(screen, R.id.editText2, pass);
        type(screen, R.id.editText3, again);
        click(screen, "ثبت نام");
        return screen;
    }

    private Activity logIn(String email, String pass, boolean remember) {
        Activity screen = Robolectric.buildActivity(log.class).setup().get();
        type(screen, R.id.editText1, email);
        type(screen, R.id.editText2, pass);
        ((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(remember);
        click(screen, "ورود");
        return screen;
    }

    private Activity openNote() throws Exception {
        // "str1" carries the email, the password and the remember flag, in that order. run() lets
        // the note download finish before the screen is returned.
        Intent intent = new Intent(context, panel.class).putExtra("str1", new String[] {EMAIL, "secret1", "yes"});
        Activity screen = start(intent);
        run();
        return screen;
    }

    private String toastAfterSave(Activity screen) throws Exception {
        // The toast count is taken before the click, so the wait can tell the save's toast from
        // earlier ones.
        int toasts = ShadowToast.shownToastCount();
        click(screen, "ذخیره");
        // The progress dialog must already be up right after the click, before any answer from the
        // server.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Polls with waitFor rather than run(): it sleeps 10 ms and idles the main looper up to
        // 500 times. The outcome must therefore arrive within about five seconds.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // By the time the outcome toast shows, the progress dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerOpensTheNoteWithTheLoginRemembered() throws Exception {
        Activity screen = register(EMAIL, "secret1", "secret1");
        // A valid form makes exactly one request.
        assertEquals(1, run());
        Activity note = start(shadowOf(screen).getNextStartedActivity());
        assertTrue(note instanceof panel);
        // Registering stores "yes" under editTextPref, the same flag a login with the box checked
        // sets.
        assertEquals("yes", prefs().getString("editTextPref", ""));
        assertEquals("secret1", server.passwords.get(EMAIL));

        // The same email again makes putIfAbsent on the server find an entry, so it answers "0".
        // The first password stays in place.
        register(EMAIL, "other12", "other12");
        run();
        assertEquals("ایمیل تکراری است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecksTheFormBeforeAnyRequest() {
        // Each row is the email, the password, the repeat and the toast expected. The first email
        // has no "@", and "short" has five characters, one below the minimum of six.
        String[][] forms = {
            {"sara.example.com", "secret1", "secret1", "ایمیل صحیح نیست"},
            {EMAIL, "secret1", "secret2", "رمز عبور و تکرار آن یکسان نیست"},
            {EMAIL, "short", "short", "رمز عبور از شش کاراکتر کمتر است"}};
        for (String[] form : forms) {
            register(form[0], form[1], form[2]);
            // Zero requests proves that each check runs on the device before anything is sent.
            assertEquals(0, run());
            assertEquals(form[3], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void logInOpensTheNoteRememberedAsTheBoxSays() throws Exception {
        account("\n");
        // "no" runs first, so its check that the start screen forwards nowhere cannot see a login
        // remembered by the "yes" pass.
        for (String remember : new String[] {"no", "yes"}) {
            Activity screen = logIn(EMAIL, "secret1", remember.equals("yes"));
            run();
            assertEquals("با موفقیت وارد شدید", ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertArrayEquals(new String[] {EMAIL, "secret1", remember}, next.getStringArrayExtra("str1"));
            start(next);
            run();
            // A freshly built start screen reads preferences during setup. It starts the note
            // screen only when the login was remembered.
            Intent atStart = shadowOf(Robolectric.buildActivity(first.class).setup().get()).getNextStartedActivity();
            if (remember.equals("no")) {
                assertNull(atStart);
            } else {
                assertArrayEquals(new String[] {EMAIL, "secret1", "yes"}, atStart.getStringArrayExtra("str1"));
            }
        }
    }

    @Test
    public void logInTellsWhatWentWrong() {
        account("\n");
        // "sara" fails the email check and "short" fails the length check, so neither sends a
        // request. Only the wrong password reaches the server, which answers "0".
        logIn("sara", "secret1", false);
        assertEquals(0, run());
        assertEquals("ایمیل صحیح نیست", ShadowToast.getTextOfLatestToast());
        logIn(EMAIL, "short", false);
        assertEquals(0, run());
        assertEquals("رمز عبور از شش کاراکتر کمتر است", ShadowToast.getTextOfLatestToast());
        logIn(EMAIL, "secret2", false);
        run();
        assertEquals("ایمیل یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        // With the listener closed the connection is refused, which gives the toast for an
        // unreachable server.
        server.stop();
        logIn(EMAIL, "secret1", false);
        run();
        assertEquals("ارتباط با سرور برقرار نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingTheNoteDownloadsItAndSavesTheDeviceNoteOnline() throws Exception {
        // The server keeps "¿" and "¡" where the screen shows "&" and "+". So "نان ¿ شیر ¡ چای"
        // must appear as "نان & شیر + چای".
        account("نان ¿ شیر ¡ چای");
        // The device note is appended after a newline and saved online, and then "myText" is
        // emptied.
        prefs().edit().putString("myText", "از گوشی").commit();
        Activity screen = openNote();
        assertEquals(EMAIL, text(screen, R.id.textView1));
        assertEquals("نان & شیر + چای\nاز گوشی", text(screen, R.id.editText1));
        assertEquals("نان ¿ شیر ¡ چای\nاز گوشی", server.notes.get(EMAIL));
        // The default of null makes the assert fail if the key was removed rather than set to "".
        assertEquals("", prefs().getString("myText", null));
        assertEquals("yes", prefs().getString("editTextPref", ""));
    }

    @Test
    public void openingTheNoteWithNoServerShowsTheErrorThatClosesTheScreen() throws Exception {
        server.stop();
        Activity screen = openNote();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("خطا در اتصال به سرور", shadowOf(error).getTitle());
        // Pressing the error dialog's positive button must finish the screen once the main looper
        // has run.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveStoresTheNoteOnlineAndTellsTheOutcome() throws Exception {
        account("\n");
        Activity screen = openNote();
        // Typed as "a & b + c", the note must reach the server as "a ¿ b ¡ c", the reverse of the
        // mapping on download.
        type(screen, R.id.editText1, "a & b + c");
        assertEquals("با موفقیت ذخیره شد", toastAfterSave(screen));
        assertEquals("a ¿ b ¡ c", server.notes.get(EMAIL));

        // LIMIT + 1 = 20001 characters makes the server answer "0", which gives the full-storage
        // toast.
        type(screen, R.id.editText1, "x".repeat(NoteServer.LIMIT + 1));
        assertEquals("حافظه اکانت شما پر شده است", toastAfterSave(screen));
        // A changed password fails the server's login check, which answers "2". The note stored
        // earlier must stay unchanged.
        server.passwords.put(EMAIL, "changed");
        assertEquals("مشکل دیتا بیس سمت سرور", toastAfterSave(screen));
        assertEquals("a ¿ b ¡ c", server.notes.get(EMAIL));
        server.stop();
        assertEquals("ارتباط با سرور برقرار نشد", toastAfterSave(screen));
    }

    @Test
    public void refreshDownloadsTheNoteAgain() throws Exception {
        account("\n");
        Activity screen = openNote();
        // The note changes on the server after the screen opened. Refresh must make one request
        // and show "¡" as "+".
        server.notes.put(EMAIL, "از جای دیگر ¡ تازه");
        click(screen, "بازخوانی");
        assertEquals(1, run());
        assertEquals("از جای دیگر + تازه", text(screen, R.id.editText1));
    }

    @Test
    public void theNoteScreenShowsAboutAndCloses() throws Exception {
        account("\n");
        Activity screen = openNote();
        click(screen, "درباره");
        assertEquals("درباره سی نوت", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(shadowOf(screen).clickMenuItem(0));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(screen, "خروج");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signOutForgetsTheLoginAndCancelKeepsIt() throws Exception {
        account("\n");
        Activity screen = openNote();
        click(screen, "حساب");
        // The positive button keeps the login: editTextPref stays "yes" and no screen is started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run();
        assertEquals("yes", prefs().getString("editTextPref", ""));
        assertNull(shadowOf(screen).getNextStartedActivity());

        click(screen, "حساب");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run();
        assertEquals("no", prefs().getString("editTextPref", ""));
        assertEquals("با موفقیت خارج شدید", ShadowToast.getTextOfLatestToast());
        // The class name is compared because the started intent names its target by component.
        assertEquals(CnoteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(Robolectric.buildActivity(first.class).setup().get()).getNextStartedActivity());
    }
}
