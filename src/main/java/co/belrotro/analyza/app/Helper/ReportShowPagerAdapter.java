/*
 * Feeds a pager from a caller-supplied fragment list and titles each page from the rep_acc entry
 * at the same index. Both lists are held as given, not copied.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportShowPagerAdapter extends FragmentStatePagerAdapter {

    Context ctx;
    private List<Fragment> fragments;
    ArrayList<String> rep_acc;
    public ReportShowPagerAdapter(Context ctx , FragmentManager fm , List<Fragment> fragments , ArrayList<String> rep_acc) {
        super(fm);
        this.ctx = ctx;
        this.fragments = fragments;
        this.rep_acc = rep_acc;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 uses its entry as is. Later pages inside rep_acc go through ncUtils.AccPersianAdd
        // with ctx, and pages past the end of rep_acc get an empty title.
        return position == 0 ? rep_acc.get(position) : (position < rep_acc.size() ? ncUtils.AccPersianAdd(ctx,rep_acc.get(position)) : "");
    }

}
