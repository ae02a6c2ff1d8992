package co.belrotro.analyza.app.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.TestInbox;
import co.belrotro.syncstub.SyncServer;

/**
 * The app's start as its user makes it: LauncherPage on a fresh install, through the first-run
 * explanation dialogs and the inbox import, to MainPage's home tab. Also the README's start
 * command: it writes a screenshot of the main screen and prints where it is. -Dserver_url=host:port
 * points the app at a running sync stand-in; without it the test starts one of its own on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    /** Runs LauncherPage until it starts MainPage, answering the first-run dialogs; returns that intent. */
    public static Intent launch() throws InterruptedException {
        // frames follow the clock, so the logo's endlessly restarted animation advances with idleFor
        ShadowChoreographer.setPaused(true);
        return launch(Robolectric.buildActivity(LauncherPage.class).setup());
    }

    /** Runs a started LauncherPage (say, past its password gate) until it starts MainPage; returns that intent. */
    public static Intent launch(ActivityController<LauncherPage> controller) throws InterruptedException {
        LauncherPage launcher = controller.get();
        long end = System.currentTimeMillis() + 60000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (Fragment f : launcher.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(R.id.txt_permission_close) != null)
                    f.getView().findViewById(R.id.txt_permission_close).performClick();
            }
            next = shadowOf(launcher).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("LauncherPage never opened MainPage", next);
        // it has finished itself: Android takes it through the rest of its life, which stops its logo's animation
        controller.pause().stop().destroy();
        return next;
    }

    private SyncServer server;

    /** The app talks to the sync stand-in on this machine: the one -Dserver_url names, else its own. */
    @Before
    public void pointAtServer() throws Exception {
        AppMAn.current_dbstore = null;
        AppMAn.server_url = System.getProperty("server_url");
        if (AppMAn.server_url == null)
            server = startServer();
    }

    /** A sync stand-in on loopback, the app's server settings pointed at it, and no database open yet. */
    public static SyncServer startServer() throws Exception {
        SyncServer server = new SyncServer("ADMIN_PASS_PLACEHOLDER");
        server.start(0, 0);
        AppMAn.server_url = "127.0.0.1:" + server.port();
        AppMAn.hiddenAdmin_url = "127.0.0.1:" + server.adminPort();
        AppMAn.current_dbstore = null;
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void launcherOpensMainPageOnHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestInbox.install().add("b3", "واریز: 2,500,000 ریال / حساب: 0101234567001 / مانده: 12,750,000 / 1402/07/15 / ساعت 10:25", System.currentTimeMillis());
        Intent next = launch();
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromLauncher", 0));

        // the first run made the tables, the tag tree of the defTag strings (group N's _0 the parent
        // of its others), the cash wallet, and imported the SMS
        AppMAn app = AnalyzaAPP.getAppMAn(RuntimeEnvironment.getApplication());
        Cursor tables = app.getDbStore().getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name LIKE 'tbl_%' ORDER BY name", null);
        StringBuilder names = new StringBuilder();
        while (tables.moveToNext())
            names.append(tables.getString(0)).append(' ');
        assertEquals("tbl_acc tbl_tag tbl_transaction tbl_users ", names.toString());
        HashMap<String, String[]> tags = new HashMap<>();
        for (String[] t : app.getDbStore().new TagDb().getTagAll())
            tags.put(t[1], t);
        int defTags = 0;
        for (Field f : R.string.class.getFields())
            if (f.getName().startsWith("defTag")) {
                defTags++;
                String head = f.getName().replaceAll("_\\d+$", "_0");
                String parent = head.equals(f.getName()) ? "-1" : tags.get(app.getContext().getString(R.string.class.getField(head).getInt(null)))[0];
                assertEquals(f.getName(), parent, tags.get(app.getContext().getString(f.getInt(null)))[2]);
            }
        // beside them only the tag of the wallet's opening transaction
        assertEquals(defTags + 1, tags.size());
        assertEquals("-1", tags.get("افتتاح حساب")[2]);
        String[][] accounts = app.getDbStore().new AccountDB().getAccAll();
        assertEquals(Arrays.asList("b3", "0101234567001"), Arrays.asList(accounts[0][9], accounts[0][2]));
        assertEquals(Arrays.asList("manacc", "نقدی"), Arrays.asList(accounts[1][9], accounts[1][3]));
        assertEquals("100000", app.getDbStore().new TransactionDb().getTransACCnc(Integer.parseInt(accounts[1][0]))[0][7]);

        MainPage main = Robolectric.buildActivity(MainPage.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_P3).getVisibility());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("f_p3"));
        // home shows both accounts, the imported one with its number and balance
        for (String shown : new String[]{"نقدی", "0101234567001", "1,275,000"}) {
            ArrayList<View> found = new ArrayList<>();
            main.findViewById(R.id.frag_P3).findViewsWithText(found, shown, View.FIND_VIEWS_WITH_TEXT);
            assertFalse(shown, found.isEmpty());
        }

        View v = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File shot = new File(System.getProperty("buildDir", "target"), "launch.png").getAbsoluteFile();
        try (FileOutputStream o = new FileOutputStream(shot)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Main screen screenshot: " + shot);
    }
}
