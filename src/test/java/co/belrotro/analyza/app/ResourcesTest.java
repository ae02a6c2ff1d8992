package co.belrotro.analyza.app;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import co.belrotro.nlengine.BankInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every layout of the app inflates, and the hand-held R classes of the SMS engine find
 * their resources under the ids that res/values/public.xml pins.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static AppCompatActivity themedActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        AppCompatActivity activity = themedActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        Field[] layouts = R.layout.class.getFields();
        for (Field f : layouts) {
            try {
                // attached to a parent, so that a <merge> root inflates as well
                assertNotNull(inflater.inflate(f.getInt(null), new FrameLayout(activity), true));
            } catch (Throwable e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue(layouts.length > 0);
        assertEquals("layouts that fail to inflate", new ArrayList<String>(), failed);
    }

    @Test
    public void engineResourcesLoadThroughPinnedIds() throws Exception {
        AppCompatActivity activity = themedActivity();
        Resources res = activity.getResources();

        // every name of the engines' own R classes stands under the id they hold
        Class<?>[] pinned = {co.belrotro.nlengine.R.drawable.class, co.belrotro.nlengine.R.array.class,
                co.belrotro.nlengine.R.string.class, co.belrotro.ncengine.R.string.class};
        for (Class<?> type : pinned) {
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                assertEquals(f.getName(), type.getSimpleName() + "/" + f.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
            }
        }

        // NLEngine reads ten Persian digits and, at index 10, the Arabic-Indic four
        String[] digits = res.getStringArray(co.belrotro.nlengine.R.array.fa_numbers);
        assertArrayEquals(new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹", "٤"}, digits);

        assertNotNull(res.getDrawable(co.belrotro.nlengine.R.drawable.b01));
        assertNotNull(BankInfo.getImage(activity, "b1"));
    }
}
