package co.belrotro.analyza.app.Helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.belrotro.analyza.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two tab hosts in two containers, as MainPage holds them: back pops only in the tab on screen,
 * and reset2Home pops a tab back to its root.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFragmentTest {

    @Test
    public void backPopsInTheTabOnScreenAndResetReturnsHome() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        FrameLayout homeTab = new FrameLayout(activity);
        FrameLayout reportTab = new FrameLayout(activity);
        homeTab.setId(View.generateViewId());
        reportTab.setId(View.generateViewId());
        content.addView(homeTab);
        content.addView(reportTab);
        activity.setContentView(content);

        Fragment homeRoot = new Fragment();
        HostFragment home = HostFragment.newInstance(homeRoot);
        HostFragment report = HostFragment.newInstance(new Fragment());
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(homeTab.getId(), home).add(reportTab.getId(), report).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        home.replaceFragment(new Fragment(), true);
        home.replaceFragment(new Fragment(), true);
        report.replaceFragment(new Fragment(), true);
        shadowOf(Looper.getMainLooper()).idle();

        // The report tab is on screen: its page is popped and the hidden home tab keeps its own.
        homeTab.setVisibility(View.GONE);
        assertTrue(BackStackFragment.handleBackPressed(fm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, report.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(2, home.getChildFragmentManager().getBackStackEntryCount());
        // Nothing left to pop on screen: MainPage then asks whether to exit.
        assertFalse(BackStackFragment.handleBackPressed(fm));

        BackStackFragment.reset2Home(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.getChildFragmentManager().getBackStackEntryCount());
        assertSame(homeRoot, home.getChildFragmentManager().findFragmentById(R.id.hosted_fragment));
    }
}
