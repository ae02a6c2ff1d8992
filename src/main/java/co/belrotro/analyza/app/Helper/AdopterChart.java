/*
 * Pages through a fixed array of prebuilt views, one page per element. resetData swaps the array,
 * and because getItemPosition returns POSITION_NONE, the pager drops and rebuilds every page on
 * the next notifyDataSetChanged.
 */
package co.belrotro.analyza.app.Helper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class AdopterChart extends PagerAdapter {

    View[] view_list;

    public AdopterChart(View[] view_list) {
        this.view_list = view_list;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // Returns the view at the requested position, adding it to the pager only when it has no
        // parent so it is never attached twice. A null array or an out-of-range position returns
        // null.
        for (int i=0; view_list!= null && i < view_list.length; i++ ) {
            if ( position==i) {
                if (view_list[i].getParent() == null)
                    collection.addView(view_list[i]);
                return view_list[i];
            }
        }

        return null;
    }

    /**
     * Only replaces the array; the caller has to notify the pager for the change to show.
     */
    public void resetData(View[] view_list){
        this.view_list = view_list;

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == ((View) arg1);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return (view_list!=null) ? view_list.length : 0;
    }
}
