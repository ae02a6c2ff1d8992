/*
 * Checks that with fresh app storage the key store reports no update version, hands back the
 * supplied default pattern, and serves the bundled bank info. Saving an update labelled 2.1a
 * leaves that info in place, and only the 2.2a update replaces it.
 */
package co.belrotro.nlengine;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bundled sheets stay in use until the server sends an update of version 2.2 or later.
 */
@RunWith(RobolectricTestRunner.class)
public class nlKeyStoreTest {

    @Test
    public void bundledSheetsUntilAServerUpdateIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", nlKeyStore.load_UpVersion(context));
        assertEquals("bundled", nlKeyStore.load_nlPattern(context, "bundled"));
        assertEquals(context.getString(R.string.info), NLEngine.loadBankInfo(context));

        String bankInfo = "{\"banks\":[]}";
        String patterns = context.getString(R.string.patterns);
        String actionsheet = context.getString(R.string.actionsheet);
        // The bundled patterns and action sheet are reused, so only the bank info tells the two
        // updates apart.
        new NLEngine(context).updateNLEngine(bankInfo, patterns, actionsheet, "2.1a");
        assertEquals(context.getString(R.string.info), NLEngine.loadBankInfo(context));
        new NLEngine(context).updateNLEngine(bankInfo, patterns, actionsheet, "2.2a");
        assertEquals(bankInfo, NLEngine.loadBankInfo(context));
    }
}
