/*
 * Tests Syncdesk between two devices signed in with the same phone number, reusing the helpers
 * from ServerJobsTest. setUp starts a SyncServer and points the static AppMAn.server_url at its
 * loopback port; unlike ServerJobsTest it leaves the HTTPS socket factory alone. Each test signs
 * in one or two devices with runOn and signIn, writes rows through DataStore's inner classes,
 * calls loadSyncdesk, waits for server ids and settle, then switches device with back and checks
 * what arrived. Blocks that hold the server's monitor keep its replies waiting, which is how the
 * tests watch a sync in flight or force timeouts.
 */
package co.belrotro.analyza.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.syncstub.SyncServer;

import static co.belrotro.analyza.app.ServerJobsTest.device;
import static co.belrotro.analyza.app.ServerJobsTest.runOn;
import static co.belrotro.analyza.app.ServerJobsTest.settle;
import static co.belrotro.analyza.app.ServerJobsTest.signIn;
import static co.belrotro.analyza.app.ServerJobsTest.stop;
import static co.belrotro.ncengine.NCEngineWorkerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Syncdesk between the devices of one user, its scode states, its full comparison
 * and its failed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * One number for all devices, so every device is a device of the same user.
     */
    private static final String TEL = "989120000061";
    private SyncServer server;
    private final List<AppMAn> devices = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SyncServer("");
        server.start(0, 0);
        // The URL is set as host and port without a scheme, before any AppMAn starts, since
        // devices read this static field.
        AppMAn.server_url = "127.0.0.1:" + server.port();
        AppMAn.current_dbstore = null;
    }

    @After
    public void tearDown() {
        for (AppMAn app : devices)
            stop(app);
        server.stop();
        AppMAn.current_dbstore = null;
    }

    /** The device back on: its first sync done. */
    private void back(AppMAn app, Context ctx) throws Exception {
        // runOn stops the other device, so the two devices never sync at the same time.
        settle(runOn(devices, app, ctx));
    }

    @Test
    public void tagAndRenameReachTheUsersOtherDeviceWhileTheProgressBarShowsTheSync() throws Exception {
        // the user's phone: a wallet with a payment, uploaded
        Context ctxX = device("x_"), ctxY = device("y_");
        AppMAn x = signIn(server, runOn(devices, new AppMAn(ctxX), ctxX), TEL);
        int acc = x.getDbStore().new AccountDB().createMAnAcc("Wallet", "");
        int tr = x.getDbStore().new TransactionDb().createTransCSnc(acc, "1", 5000, 0, "10:00", "1402/01/01", "a payment", null);
        x.loadSyncdesk();
        await(30000, () -> x.getDbStore().new TransactionDb().getNSID(tr) > 0);
        settle(x);

        // the user's second device signs in and loads them
        AppMAn y = signIn(server, runOn(devices, new AppMAn(ctxY), ctxY), TEL);
        // getNCID answers "-1" while no row with that text exists, so this waits until y's first
        // sync has brought the payment.
        await(30000, () -> !y.getDbStore().new TransactionDb().getNCID("a payment").equals("-1"));
        settle(y);

        // on the phone, with MainPage on screen: the payment tagged, the wallet renamed
        back(x, ctxX);
        MainPage main = Robolectric.buildActivity(MainPage.class,
                new Intent(RuntimeEnvironment.getApplication(), MainPage.class).putExtra("fromLauncher", 1)).setup().get();
        View bar = main.findViewById(R.id.syncdesc_pregressbar);
        x.getDbStore().new TransactionDb().setTagCS(tr, "food");
        x.getDbStore().new AccountDB().setAccNC(acc, "", "", "Travel wallet", "", "", "", -1);
        // While the test holds the server's monitor the sync cannot finish, so the progress bar
        // can be seen VISIBLE; once the lock is released the run ends and the bar goes GONE.
        synchronized (server) {
            x.loadSyncdesk();
            await(10000, () -> bar.getVisibility() == View.VISIBLE);
        }
        await(30000, () -> bar.getVisibility() == View.GONE);
        settle(x);

        // the second device, after its sync
        back(y, ctxY);
        DataStore.TransactionDb tDb = y.getDbStore().new TransactionDb();
        // Column 8 of a transaction row holds what setTagCS wrote and column 3 of an account row
        // its name, both now received from x.
        assertEquals("food", tDb.getTransTID(Integer.valueOf(tDb.getNCID("a payment")))[0][8]);
        assertEquals("Travel wallet", y.getDbStore().new AccountDB().getAccAll()[0][3]);
    }

    private static boolean hidden(DataStore.TransactionDb tDb, String sms) {
        // A payment deleted on this device yields null from getTransTID, even when it can still be
        // found by its text.
        return tDb.getTransTID(Integer.valueOf(tDb.getNCID(sms))) == null;
    }

    private static String[] row(AppMAn app, int tr) {
        return app.getDbStore().new TransactionDb().getTransTID(tr)[0];
    }

    /** The user's phone, signed in, with a wallet and payments uploaded; returns the payments' local ids. */
    private int[] uploaded(AppMAn x, String... payments) throws Exception {
        DataStore.TransactionDb tDb = x.getDbStore().new TransactionDb();
        int acc = x.getDbStore().new AccountDB().createMAnAcc("Wallet", "");
        int[] trs = new int[payments.length];
        for (int i = 0; i < trs.length; i++) {
            // Amounts grow as 100, 200, 300 by position, and each description is set to "from the
            // phone", the text later checks expect to come back.
            trs[i] = tDb.createTransCSnc(acc, "1", 100 * (i + 1), 0, "10:00", "1402/01/01", payments[i], null);
            tDb.setDescCS(trs[i], "from the phone");
        }
        x.loadSyncdesk();
        // Only the last payment's server id is awaited before settle.
        await(30000, () -> tDb.getNSID(trs[trs.length - 1]) > 0);
        settle(x);
        return trs;
    }

    @Test
    public void aDeletionLeavesItsDeviceOnceAndReachesTheUsersOtherDevice() throws Exception {
        // the phone's wallet with two payments and an old wallet with one, all on both devices
        Context ctxX = device("x_"), ctxY = device("y_");
        AppMAn x = signIn(server, runOn(devices, new AppMAn(ctxX), ctxX), TEL);
        int[] trs = uploaded(x, "kept", "deleted");
        DataStore.TransactionDb tDb = x.getDbStore().new TransactionDb();
        DataStore.AccountDB aDb = x.getDbStore().new AccountDB();
        int old = aDb.createMAnAcc("Old wallet", "");
        int oldTr = tDb.createTransCSnc(old, "1", 700, 0, "10:00", "1402/01/02", "old payment", null);
        x.loadSyncdesk();
        await(30000, () -> tDb.getNSID(oldTr) > 0);
        settle(x);
        AppMAn y = signIn(server, runOn(devices, new AppMAn(ctxY), ctxY), TEL);
        DataStore.TransactionDb yDb = y.getDbStore().new TransactionDb();
        await(30000, () -> !yDb.getNCID("deleted").equals("-1") && !yDb.getNCID("old payment").equals("-1"));
        settle(y);

        // deleted on the phone as the list's button and the account list do: hidden at once
        back(x, ctxX);
        // configAccList is called before each size read, so the count reflects the account list as
        // it is then.
        x.configAccList();
        int accounts = x.getAllAccList().size();
        // These three calls remove the data as the list button and the account list do; the old
        // account's payments go along with it.
        tDb.RemoveTrCS(trs[1]);
        aDb.removeAcc(old);
        tDb.removeTransWithAcc(old);
        assertEquals(null, tDb.getTransTID(trs[1]));
        x.configAccList();
        assertEquals(accounts - 1, x.getAllAccList().size());
        x.loadSyncdesk();
        // The kept row has to survive, and no transaction or account may still be waiting under
        // scode type "r" once the deletions are sent.
        await(30000, () -> row(x, trs[0]) != null && tDb.getTransTypeScode("r", 50) == null && aDb.getAccTypeScode("r", -1) == null);
        settle(x);

        // the second device, after its sync, holds neither; the phone has nothing more to send
        back(y, ctxY);
        await(30000, () -> hidden(yDb, "deleted") && hidden(yDb, "old payment"));
        settle(y);
        assertFalse(hidden(yDb, "kept"));
        y.configAccList();
        assertEquals(accounts - 1, y.getAllAccList().size());
        // tDb and aDb still belong to x's store, so these checks show that x has nothing left to
        // send after y's sync.
        assertEquals(null, tDb.getTransTypeScode("r", 50));
        assertEquals(null, aDb.getAccTypeScode("r", -1));
    }

    @Test
    public void scodeStatesDecideWhatIsSentAndWhatIsFetched() throws Exception {
        Context ctx = device("x_");
        AppMAn x = signIn(server, runOn(devices, new AppMAn(ctx), ctx), TEL);
        int[] trs = uploaded(x, "tagged", "fetched", "unknown");
        DataStore.TransactionDb tDb = x.getDbStore().new TransactionDb();
        DataStore.AccountDB aDb = x.getDbStore().new AccountDB();
        // w000 (new) rows hold their server id and the server's scode
        assertTrue(tDb.getNSID(trs[0]) > 0 && !row(x, trs[0])[11].equals("w000"));
        int gone = aDb.createMAnAcc("Old wallet", "");
        x.loadSyncdesk();
        await(30000, () -> aDb.getNSID(gone) > 0);
        settle(x);

        // e000: a tag to send; tttt: a row to fetch again; an edit of a row the server doesn't
        // know, which it leaves unconfirmed; a payment of a removed (r1111) account
        tDb.setTagCS(trs[0], "food");
        // The description is changed by server id on this device only; marking the row tttt has
        // Syncdesk fetch it again, so column 9 returns to "from the phone".
        tDb.setDescSS(tDb.getNSID(trs[1]), "changed here only");
        tDb.setScode(trs[1], "tttt");
        tDb.setScode(trs[2], "e000", 99999);
        aDb.removeAcc(gone);
        // A payment created under the removed account has to get no server id, and its scode must
        // not stay w000.
        int orphan = tDb.createTransCSnc(gone, "1", 400, 0, "10:00", "1402/01/04", "orphan", null);
        x.loadSyncdesk();
        await(30000, () -> !row(x, trs[0])[11].equals("e000") && !row(x, trs[1])[11].equals("tttt"));
        settle(x);
        assertEquals("from the phone", row(x, trs[1])[9]);
        assertFalse(row(x, trs[2])[11].equals("e000"));
        assertEquals(-1, tDb.getNSID(orphan));
        assertFalse(row(x, orphan)[11].equals("w000"));
    }

    @Test
    public void aRunCutShortIsFollowedByAFullComparison() throws Exception {
        Context ctx = device("x_");
        AppMAn x = signIn(server, runOn(devices, new AppMAn(ctx), ctx), TEL);
        int tr = uploaded(x, "kept")[0];
        DataStore.TransactionDb tDb = x.getDbStore().new TransactionDb();
        DataStore.AccountDB aDb = x.getDbStore().new AccountDB();

        // changed behind Syncdesk's back: a payment (another scode), and an account shared by
        // another user that the server no longer lists
        tDb.setDescSS(tDb.getNSID(tr), "changed here only");
        tDb.setScode(tr, "abcd");
        // An account with owners of another user and of x, which the server does not list, is
        // stored locally; the full comparison should mark it r1111.
        aDb.createAccSS(99998, "0101999", "b3", "Theirs", "", "[\"1000000000000099\",\"" + x.getMe().nsid + "\"]", "abcd");
        // Storing "unstable" makes the next loadSyncdesk run the full comparison; afterwards the
        // state reads "stable" and the change-code state reads 1.
        nKeyStore.save_lastSyncdeskState(ctx, "unstable");
        x.loadSyncdesk();
        await(30000, () -> row(x, tr)[9].equals("from the phone"));
        settle(x);
        assertEquals("r1111", aDb.getAccScode(new int[]{99998})[0][1]);
        assertEquals("stable", nKeyStore.load_lastSyncdeskState(ctx));
        assertEquals(1, nKeyStore.load_lastSyncdeskChCodeState(ctx));
    }

    @Test
    public void failedOrTimedOutRequestsLeaveLocalDataAsItWas() throws Exception {
        Context ctx = device("x_");
        AppMAn x = signIn(server, runOn(devices, new AppMAn(ctx), ctx), TEL);
        int tr = uploaded(x, "a payment")[0];
        x.getDbStore().new TransactionDb().setTagCS(tr, "food");
        x.getDbStore().new UserDb().setUserNC(x.getMe().ncid, "", "Sara", "", "", "", "", "", "", "");
        // NCEngineWorker's private static request timeout is lowered to 1000 ms so that requests
        // fail within the awaits, and is set back to 30000 ms before the last await, which needs
        // requests to succeed.
        Field timeout = Class.forName("co.belrotro.ncengine.NCEngineWorker").getDeclaredField("request_timeout");
        timeout.setAccessible(true);
        timeout.set(null, 1000L);
        final String[] downloaded = {null};
        // the server holds its replies past the requests' timeout
        synchronized (server) {
            x.loadSyncdesk();
            // sync_state 2 is seen while the run is in flight, and 1 once its requests have timed
            // out.
            await(10000, () -> x.syncd.sync_state == 2);
            await(10000, () -> x.syncd.sync_state == 1);
            x.DownloadUser(x.getMe().nsid, ServerJobsTest.into(downloaded));
            await(10000, () -> downloaded[0] != null);
        }
        timeout.set(null, 30000L);
        // DownloadUser answers "0" when its request fails; the tag, the pending e000 scode and the
        // local user name are all still as they were before.
        assertEquals("0", downloaded[0]);
        assertEquals("food", row(x, tr)[8]);
        assertEquals("e000", row(x, tr)[11]);
        assertEquals("Sara", x.getDbStore().new UserDb().getAllUsers()[0][2]);
        // the next run sends the edit
        await(30000, () -> !row(x, tr)[11].equals("e000"));
    }
}
