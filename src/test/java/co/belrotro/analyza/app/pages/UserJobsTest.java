/*
 * Robolectric tests that drive MainPage the way its user would: they edit the profile, sign in by
 * phone with a code, add or change verified contacts, and check the weekly sign-in reminder.
 * Before each test, setUp starts a local SyncServer, points AppMAn.server_url at it, installs the
 * test inbox and grants SMS and location permissions; tearDown stops the server. The tests read
 * the codes the server issued through server.lastCode and type them back into the app. Helpers
 * share the single main activity field, so start (or a test's own buildActivity) must run before
 * view, click or openProfile. Each click is followed by idle so that posted UI work runs before
 * the next assertion.
 */
package co.belrotro.analyza.app.pages;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Dialog.PermissionSmsDialog;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.analyza.app.backprocesses.ImportJobsTest;
import co.belrotro.analyza.app.backprocesses.smsProcessor;
import co.belrotro.analyza.app.pages.fragments.pageUser;
import co.belrotro.analyza.app.structures.UserItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.ncengine.NCEngineWorkerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's jobs from MainPage: profile, sign-in, a verified contact added
 * or changed, the weekly reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    private SyncServer server;
    private TestInbox inbox;
    private MainPage main;

    @Before
    public void setUp() throws Exception {
        server = new SyncServer("");
        server.start(0, 0);
        // The port is read only after start, so the app's requests and code lookups all go to this
        // test server.
        AppMAn.server_url = "127.0.0.1:" + server.port();
        AppMAn.current_dbstore = null;
        inbox = TestInbox.install();
        // Permissions are granted up front so the profile and import paths run without stopping at
        // system prompts; the reminder test later denies READ_SMS on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AppMAn app() {
        return AnalyzaAPP.getAppMAn(RuntimeEnvironment.getApplication());
    }

    /** The app started as its user starts it, on its home tab. */
    private void start() throws Exception {
        main = Robolectric.buildActivity(MainPage.class, LaunchTest.launch()).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the main looper's pending tasks and any delayed task due within 300 ms of virtual
        // time; work that finishes later is waited for with await instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    private void click(int id) {
        // The result type is inferred from the caller, and a missing id gives a
        // NullPointerException here instead of a silent no-op.
        view(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** page1's user row opens the profile tab's page. */
    private pageUser openProfile() {
        click(R.id.lay_page1_user);
        // The profile lives in the child fragments of the fragment tagged f_p3, and the first
        // pageUser there is returned; a missing tag fails with a NullPointerException before the
        // AssertionError is reached.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("f_p3").getChildFragmentManager().getFragments())
            if (f instanceof pageUser)
                return (pageUser) f;
        throw new AssertionError("no profile page");
    }

    private static <T> T shown(Fragment host, Class<T> type) {
        // The scan does not stop at the first match, so with several matching fragments the last
        // one in the manager's list is returned, and null if there is none.
        T found = null;
        for (Fragment f : host.getFragmentManager().getFragments())
            if (type.isInstance(f))
                found = type.cast(f);
        return found;
    }

    /** Every view under root of the given class. */
    private static <T extends View> List<T> all(View root, Class<T> type, List<T> into) {
        // Walks the tree depth first, root before children, so the list comes out in layout order;
        // the date test relies on that order to index the picker's wheels as 0, 1 and 2.
        if (type.isInstance(root))
            into.add(type.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            all(((ViewGroup) root).getChildAt(i), type, into);
        return into;
    }

    /** Shown text, such as a snackbar's, anywhere on the page. */
    private boolean showing(String text) {
        // isShown is true only when the view and every ancestor are visible, so a text that exists
        // but is hidden does not count.
        for (TextView t : all(main.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
            if (t.getText().toString().equals(text) && t.isShown())
                return true;
        return false;
    }

    private void nameDialog(pageUser page, String name) {
        click(R.id.textView52);
        // The name dialog is found through the page's fragment manager, the same one shown
        // searches.
        View d = shown(page, DialogFragment.class).getView();
        ((EditText) d.findViewById(R.id.input_one_text_outtext)).setText(name);
        d.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    @Test
    public void profileNameGenderBirthdayAreStoredAndShownAgain() throws Exception {
        start();
        pageUser page = openProfile();

        // refused names: too short, a refused character
        nameDialog(page, "ab");
        assertEquals("نام کاربری حداقل باید سه حرف داشته باشد", ShadowToast.getTextOfLatestToast());
        nameDialog(page, "ali;reza");
        assertEquals("خطا به خاطر استفاده از کاراکتر غیرمجاز !!!", ShadowToast.getTextOfLatestToast());
        // Neither refused name reaches the stored user, so its first name is still the empty
        // string.
        assertEquals("", app().getMe().fname);
        nameDialog(page, "Ali Reza");
        assertEquals("Ali Reza", ((TextView) view(R.id.textView52)).getText().toString());

        // The second radio button is the one checked as gender "f" below.
        click(R.id.radioButton2);
        click(R.id.button5);
        AlertDialog picker = (AlertDialog) shown(page, DialogFragment.class).getDialog();
        List<NumberPicker> wheels = all(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>());
        // With the wheels set to 1370, 5 and 9, the stored birthday is "1370/05/09", so month and
        // day are zero-padded to two digits.
        wheels.get(0).setValue(1370);
        wheels.get(1).setValue(5);
        wheels.get(2).setValue(9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        UserItem me = app().getMe();
        assertEquals("Ali Reza", me.fname);
        assertEquals("f", me.gender);
        assertEquals("1370/05/09", me.birthday);

        // opened again, the page shows what was stored
        main.onBackPressed();
        idle();
        openProfile();
        assertEquals("Ali Reza", ((TextView) view(R.id.textView52)).getText().toString());
        assertTrue(((RadioButton) view(R.id.radioButton2)).isChecked());
        assertEquals("تاریخ تولد: 1370/05/09", ((TextView) view(R.id.button5)).getText().toString());
    }

    private boolean visible(int id) {
        return view(id) != null && view(id).isShown();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The app started for a named user (the activation buttons ask for a name). */
    private void startNamed() throws Exception {
        start();
        // The name is written straight into the user row, and setupMe(true) then reloads the
        // in-memory user from it.
        app().getDbStore().new UserDb().setUserNC(app().getMe().ncid, "", "Sara", "", "", "", "", "", "", "");
        app().setupMe(true);
    }

    /** In the activation panes: the terms accepted, the contact entered and its code asked for. */
    private void askCode(int field, String contact) throws Exception {
        click(R.id.btn_agree);
        // await polls the condition for up to 10000 ms, so the pane switch may happen
        // asynchronously.
        await(10000, () -> visible(R.id.lay_uacc_activating_P2));
        type(field, contact);
        click(R.id.btn_sending_act_request);
        await(10000, () -> visible(R.id.lay_uacc_activating_P3));
    }

    @Test
    public void signInByPhoneRefusesAWrongCodeAndTakesTheRightOneFromAnSms() throws Exception {
        startNamed();
        openProfile();
        click(R.id.btn_uacc_login);
        click(R.id.lay_btn_activation_tel);
        askCode(R.id.ed_activation_tel, "09120000041");
        // The number typed with a leading 0 is looked up with 98 in place of that 0, which is the
        // form the server stored it under.
        String code = server.lastCode("989120000041");

        // The wrong code is always different from the real one: 2222 if the server issued 1111,
        // otherwise 1111.
        type(R.id.ed_activation_code, code.equals("1111") ? "2222" : "1111");
        click(R.id.btn_activation_code_send);
        await(10000, () -> "خطا در تأیید کد ،دوباره تلاش کنید.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visible(R.id.lay_uacc_activating_P4));
        assertFalse(app().serverJoint());

        // an import while the inbox is still empty finds no code
        assertEquals("", ImportJobsTest.processInbox(app()));
        // the code's SMS arrives: the import reads it and fills it in
        inbox.add("98300001", "به آنالیزا خوش آمدید. کد فعال سازی شما: " + code + " می باشد.", System.currentTimeMillis());
        // The IntentService runs synchronously on the test thread with an empty intent, reading
        // the SMS just added to the test inbox.
        Robolectric.buildIntentService(smsProcessor.class, new Intent()).create().handleIntent();
        await(30000, () -> visible(R.id.lay_uacc_activated));
        assertTrue(app().serverJoint());
        // After the sign-in from the SMS code, the user's nsid holds 16 characters.
        assertEquals(16, app().getMe().nsid.length());
        assertEquals("989120000041", app().getMe().tel);
        assertEquals("989120000041", text(R.id.txt_activated_tel));
    }

    /** Signs the device in by phone with the printed code, then loads the user's row, as pageUser does after sign-in. */
    private void signIn(String tel) throws Exception {
        // A one-element array lets the lambdas write the result. It is reused for both callbacks
        // and reset to null between them, so the second await cannot match the first result.
        final String[] done = {null};
        // The call with an empty code asks for one; the second call sends the code the server
        // recorded and reports through the callback.
        app().setActivationForm("t", tel, "", null);
        await(10000, () -> server.lastCode(tel) != null);
        app().setActivationForm("t", tel, server.lastCode(tel), s -> done[0] = s);
        await(10000, () -> done[0] != null);
        done[0] = null;
        app().setupMe();
        app().DownloadUser(app().getMe().nsid, new fCallback() {
            public void Return(String s) {
                done[0] = s;
            }

            public void Return(View v, String s) {
            }
        });
        // "1" is the result the download reports when it succeeds; setupMe then reloads the user
        // with the downloaded row.
        await(10000, () -> "1".equals(done[0]));
        app().setupMe();
    }

    @Test
    public void verifiedContactsAreAddedAndChangedWithTheirCodes() throws Exception {
        startNamed();
        signIn("989120000051");
        openProfile();
        assertEquals("989120000051", text(R.id.txt_activated_tel));

        // an email added: asked, its code entered, shown as verified
        click(R.id.lay_uacc_activated_email_none);
        await(10000, () -> visible(R.id.lay_uacc_activating_P1));
        askCode(R.id.ed_activation_email, "sara@example.com");
        type(R.id.ed_activation_code, server.lastCode("sara@example.com"));
        click(R.id.btn_activation_code_send);
        await(30000, () -> visible(R.id.lay_uacc_activated_via_email));
        assertEquals("sara@example.com", text(R.id.txt_activated_email));

        // a phone change asked for and left at its code: the email can't change meanwhile
        click(R.id.btn_activated_tel_edit);
        await(10000, () -> visible(R.id.lay_uacc_activating_P1));
        // The phone change is left at the code pane on purpose, so the email edit below meets an
        // unfinished SMS activation.
        askCode(R.id.ed_activation_tel, "09120000052");
        main.onBackPressed();
        idle();
        openProfile();
        click(R.id.btn_activated_email_edit);
        await(10000, () -> showing("شما هنوز فعال سازی پیامکی را به پایان نرساندید"));

        // a state request that fails (the server holds it past the timeout) asks the user to wait
        Field timeout = Class.forName("co.belrotro.ncengine.NCEngineWorker").getDeclaredField("request_timeout");
        timeout.setAccessible(true);
        // request_timeout is a static field, set by reflection to 1000 ms here and put back to
        // 30000 ms once the failing request has been seen.
        timeout.set(null, 1000L);
        // Holding the server's monitor keeps it from answering, as the comment above says, so the
        // app's request outlasts the 1 s timeout and fails.
        synchronized (server) {
            click(R.id.btn_activated_tel_edit);
            await(10000, () -> showing("لطفا ۱۰ دقیقه دیگر، دوباره تلاش کنید"));
        }
        timeout.set(null, 30000L);

        // the phone's pending code is entered: the new phone shows as verified
        click(R.id.btn_activated_tel_edit);
        await(10000, () -> visible(R.id.lay_uacc_activating_P3));
        type(R.id.ed_activation_code, server.lastCode("989120000052"));
        click(R.id.btn_activation_code_send);
        await(30000, () -> visible(R.id.lay_uacc_activated) && text(R.id.txt_activated_tel).equals("989120000052"));
        assertEquals("989120000052", app().getMe().tel);
        // Changing the phone leaves the verified email unchanged.
        assertEquals("sara@example.com", app().getMe().email);
    }

    private boolean asks(Class<?> dialog) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (dialog.isInstance(f))
                return true;
        return false;
    }

    @Test
    public void weeklyReminderOffersSignInOrAsksForSmsAtMostOnceAWeek() throws Exception {
        // The same launch intent is reused for all three starts, so only the stored reminder time
        // and the permissions differ between them.
        Intent again = LaunchTest.launch();
        main = Robolectric.buildActivity(MainPage.class, again).setup().get();
        idle();
        // not signed in: sign-in is offered; its button opens the profile
        DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FirstYouShouldActivateYourUser");
        offer.getView().findViewById(R.id.hint_info_dialog_intent_button).performClick();
        idle();
        assertTrue(visible(R.id.lay_uacc_login));

        // started again in the same week: nothing is asked
        main = Robolectric.buildActivity(MainPage.class, again).setup().get();
        idle();
        // Any DialogFragment in the activity's manager counts, so nothing at all may be asked on a
        // second start within the week.
        assertFalse(asks(DialogFragment.class));

        // a week later, without SMS permission: the permission is asked for
        nKeyStore.save_lastActivationAlert(main, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        // Only READ_SMS is denied; the location permissions granted in setUp stay in place.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        main = Robolectric.buildActivity(MainPage.class, again).setup().get();
        idle();
        assertTrue(asks(PermissionSmsDialog.class));
    }
}
