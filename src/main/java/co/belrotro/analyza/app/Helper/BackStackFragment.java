/*
 * Routes back presses down nested child fragment managers. A BackStackFragment first offers the
 * press to its visible child BackStackFragments, then pops its own child back stack, and reports
 * whether anything handled it. reset2Home clears a fragment's child back stack down to its root
 * page.
 */
package co.belrotro.analyza.app.Helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class BackStackFragment extends Fragment {

    /**
     * Returns true at the first visible BackStackFragment that takes the press; the fragments
     * after it are not asked.
     */
    public static boolean handleBackPressed(FragmentManager fm) {
        List<Fragment> fList = fm.getFragments();
        if (fList != null) {
            for (Fragment frag : fList) {
                if (frag != null && frag.isVisible()
                        && frag instanceof BackStackFragment)
                    if (((BackStackFragment) frag).onBackPressed())
                        return true;
            }
        }
        return false;
    }

    public static void reset2Home(BackStackFragment fragment){
        try {
            FragmentManager childFm = fragment.getChildFragmentManager();
            List<Fragment> fList = childFm.getFragments();
            if (fList!=null){
                // getFragments holds only the page on screen, so the pages stacked over the root
                // are counted on the back stack.
                int count = childFm.getBackStackEntryCount() + 1;
                // Example: with 3 entries, count is 4 and the loop pops 3 times. popBackStack is
                // queued, not run at once, and any exception is dropped.
                for (int i=1;i<count;i++)
                    childFm.popBackStack();
            }
        }catch (Exception e){}
    }

    protected boolean onBackPressed() {

        boolean result = true;
        FragmentManager fm = getChildFragmentManager();
        if (handleBackPressed(fm)) {
        } else if (getUserVisibleHint() && fm.getBackStackEntryCount() > 0){
            fm.popBackStack();
        }else
            result = false;
        return result;
    }
}
