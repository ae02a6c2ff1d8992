/*
 * Each test starts a SyncServer and an NCEngine pointed at the server's loopback port, and
 * tearDown stops both. The engine's callbacks arrive on the main looper, which Robolectric holds
 * paused, so the tests poll their conditions through await, which runs that looper between checks.
 * Each test's assertions follow the server's replies: the code it stores, the user id it builds,
 * and requests it leaves unanswered.
 */
package co.belrotro.ncengine;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import co.belrotro.syncstub.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine against the server stand-in on loopback: sign-in with the printed code, a
 * request answered, and one left unanswered ending in failed by the timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class NCEngineWorkerTest {

    private SyncServer server;
    private NCEngine engine;

    /**
     * Uses a default limit of 10 seconds.
     */
    static void await(Callable<Boolean> done) throws Exception {
        await(10000, done);
    }

    /**
     * Runs the main looper, where the engine delivers, until done holds, keeping the loopers'
     * clock in step with real time (Syncdesk's runner posts itself with a delay).
     */
    public static void await(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            // The condition is checked before any pumping, so one that already holds returns at
            // once; otherwise this fails once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused looper's clock ahead by 20 ms and runs what is due, and the
            // sleep gives worker threads the same 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Records only outcomes, and ignores delivered, so the size of ends counts responses and
     * failures and can show that a callback ended exactly once.
     */
    static class Recorder implements RespCallback {
        final List<String> ends = new ArrayList<>();

        public void failed(String message) {
            ends.add("failed " + message);
        }

        public void delivered() {
        }

        public void response(JSONArray respItem) {
            ends.add(respItem.toString());
        }
    }

    @Before
    public void setUp() throws Exception {
        // With an empty admin password, the server's admin endpoints answer [["0"]] to every
        // request.
        server = new SyncServer("");
        // Port 0 makes the OS pick free ports, which port() then reads back for the engine's
        // address.
        server.start(0, 0);
        engine = new NCEngine(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.port(), "1.0");
        engine.Start(null);
    }

    @After
    public void tearDown() {
        engine.Stop();
        server.stop();
        // request_timeout is static, so the lower value one test sets would otherwise carry over
        // into later tests.
        NCEngineWorker.request_timeout = 30000;
    }

    @Test
    public void signsInWithThePrintedCode() throws Exception {
        final String tel = "989120000001";
        // The server stores a 4-digit code per contact, which lastCode reads; the request travels
        // through the worker, so the test waits for the code to appear.
        engine.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel);
        await(() -> server.lastCode(tel) != null);
        final String code = server.lastCode(tel);
        final List<String> answers = new ArrayList<>();
        // This picks a code that surely differs from the stored one. The server answers "0" to a
        // mismatch and keeps the code, so the right code still works afterwards.
        engine.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, code.equals("0000") ? "1111" : "0000", answers::add);
        await(() -> answers.size() == 1);
        assertEquals("0", answers.get(0));
        assertFalse(engine.isJoint());
        assertEquals("-1", engine.getUserID());

        engine.setActivationForm(NCEngine.ACTIVATION_VIA_SMS, tel, code, answers::add);
        await(() -> answers.size() == 2);
        assertEquals("1", answers.get(1));
        assertTrue(engine.isJoint());
        // The server numbers users from 1000000000000000 + count + 1, so the first user is
        // 1000000000000001, with 16 digits.
        assertEquals(16, engine.getUserID().length());

        // a new engine on this device signs in again with the stored credential
        engine.Stop();
        // The fresh engine has to rejoin through the server's hello, which accepts only a user and
        // device pair that activation registered.
        engine = new NCEngine(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.port(), "1.0");
        engine.Start(null);
        await(() -> engine.isJoint());
    }

    @Test
    public void answeredRequestAndUnansweredOneTimingOut() throws Exception {
        // A 1.5 s timeout makes the unanswered request fail well within await's 10 s.
        NCEngineWorker.request_timeout = 1500;
        Recorder answered = new Recorder(), unanswered = new Recorder();
        // With no sheets set, the server replies ["1"] to this request.
        engine.sendRequest(new JSONArray().put("updates").put("nlEngineSheets").put("1"), answered);
        // The server matches no command "no such", so it sends no resp frame and only the timeout
        // can end this request.
        engine.sendRequest(new JSONArray().put("no").put("such"), unanswered);
        await(() -> answered.ends.size() == 1);
        assertEquals("[\"1\"]", answered.ends.get(0));
        // An answered callback is dropped, while the pending one stays registered until its
        // timeout.
        assertFalse(engine.isCallbackAlive(answered));
        assertTrue(engine.isCallbackAlive(unanswered));

        await(() -> unanswered.ends.size() == 1);
        assertEquals("failed timeout", unanswered.ends.get(0));
        assertFalse(engine.isCallbackAlive(unanswered));
        // After waiting and pumping again, neither callback has received a second outcome.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unanswered.ends.size());
        assertEquals(1, answered.ends.size());
    }
}
