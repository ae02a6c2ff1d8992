package co.belrotro.nlengine;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.belrotro.analyza.app.AppMAn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * NLEngine with the bundled rule data (res/values/nl_data.xml) reads bank SMS into
 * account, type, amount, date, clock and balance, and gives nothing for what it cannot read.
 */
@RunWith(RobolectricTestRunner.class)
public class NLEngineTest {

    private static final String DEPOSIT = "بانک صادرات\nواریز: 2,500,000 ریال\nحساب: 0101234567001\n"
            + "مانده: 12,750,000\n1402/07/15\nساعت 10:25";

    /** The fields of AnalyzeSms: account, type (1 withdrawal, 2 deposit), amount, day, month, year, clock, balance. */
    private static void assertFields(String[] sms, String... expected) {
        assertArrayEquals(expected, new String[]{sms[0], sms[1], sms[2], sms[3], sms[4], sms[5], sms[6], sms[7]});
    }

    @Test
    public void readsUsualBankSms() {
        NLEngine engine = new NLEngine(RuntimeEnvironment.getApplication());

        // a type word before the amount; date and clock apart
        assertFields(engine.AnalyzeSms(DEPOSIT),
                "0101234567001", "2", "2500000", "15", "07", "1402", "10:25", "12750000");
        // a signed amount; date and clock joined in one token
        assertFields(engine.AnalyzeSms("بانک ملی ایران\nبرداشت:1,200,000-\nحساب:0311234567008\n"
                        + "مانده:8,450,000\n1402/07/16-18:05"),
                "0311234567008", "1", "1200000", "16", "07", "1402", "18:05", "8450000");
        // Persian digits, the month by its name
        assertFields(engine.AnalyzeSms("بانک ملت\nحساب ۱۲۳۴۵۶۷۸۹۰\nخرید ۳۵۰,۰۰۰ ریال\n"
                        + "موجودی ۲,۱۰۰,۰۰۰\n۲۰ مهر ۱۴۰۲\nساعت ۱۴:۴۲"),
                "1234567890", "1", "350000", "20", "07", "1402", "14:42", "2100000");
    }

    @Test
    public void givesNothingForWhatItCannotRead() {
        Context context = RuntimeEnvironment.getApplication();
        NLEngine engine = new NLEngine(context);

        // an amount whose separators are misplaced, and one too small to be an amount
        assertNull(engine.AnalyzeSms(DEPOSIT.replace("2,500,000", "2,50,000")));
        assertNull(engine.AnalyzeSms(DEPOSIT.replace("2,500,000", "100")));
        // an SMS that is no bank's
        assertNull(engine.AnalyzeSms("کد تایید شما 4521 است. این کد را در اختیار دیگران قرار ندهید."));

        // the bank comes from the sender: an unknown sender has none, whatever the text
        AppMAn app = new AppMAn(context);
        app.getNLEngineVersion();
        assertEquals("صادرات ایران", app.ProcessSMS("b3", DEPOSIT)[0]);
        assertNull(app.ProcessSMS("+989121234567", DEPOSIT)[0]);
    }
}
