/*
 * Serves a fixed set of tab pages with matching titles, each page being one of the given fragments
 * wrapped by HostFragment.newInstance.
 */
package co.belrotro.analyza.app.Helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FragmentAdaptor extends FragmentStatePagerAdapter {

  private String[] tabTitles = null;
  private Fragment[] tabs = null;

  public FragmentAdaptor(FragmentManager fragmentManager, Fragment[] tab_fragment, String[] tab_title) {
    super(fragmentManager);

      // Null arrays, different lengths or zero tabs leave tabs null, so the pager shows no pages.
      if(tab_fragment == null || tab_title == null || tab_fragment.length != tab_title.length || tab_fragment.length <= 0)
          return;

      tabs = new HostFragment[tab_fragment.length];
      for (int i = 0; i < tab_fragment.length; i++)
          tabs[i] =  HostFragment.newInstance(tab_fragment[i]);

      tabTitles = tab_title;
  }

  @Override
  public Fragment getItem(int position) {
      return  (tabs!=null) ? tabs[position] : null;
  }

  @Override
  public int getCount() {
     return (tabs!=null) ? tabs.length : 0;
  }

  @Override
  public CharSequence getPageTitle(int position) {
      // The "-1" title can only come back when tabs is null, and then getCount is 0.
      return (tabs!=null) ? tabTitles[position] : "-1";
  }

}
