package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the BottomBar library's tab bar. The views declared inside it in the layout are
 * its tabs, each known by its id; a tap selects that tab. The selected tab is drawn fully opaque,
 * the others faded.
 */
public class BottomBar extends LinearLayout {
    private int currentTabId = View.NO_ID;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Until a default is set, the first tab is the current one.
        if (currentTabId == View.NO_ID)
            currentTabId = child.getId();
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabWithId(v.getId());
            }
        });
        showSelection();
    }

    /**
     * Makes tabId the current tab without telling any listener.
     */
    public void setDefaultTab(int tabId) {
        currentTabId = getTab(tabId).getId();
        showSelection();
    }

    /**
     * The current tab is reported at once, so the listener can show it.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentTabId != View.NO_ID)
            listener.onTabSelected(currentTabId);
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    /**
     * Selecting another tab reports a selection, the current one a reselection. An id that is no
     * tab of this bar throws IllegalArgumentException.
     */
    public void selectTabWithId(int tabId) {
        getTab(tabId);
        if (tabId == currentTabId) {
            if (onTabReselectListener != null)
                onTabReselectListener.onTabReSelected(tabId);
            return;
        }
        currentTabId = tabId;
        showSelection();
        if (onTabSelectListener != null)
            onTabSelectListener.onTabSelected(tabId);
    }

    private View getTab(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId)
                return getChildAt(i);
        }
        throw new IllegalArgumentException("No tab with id " + tabId);
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(tab.getId() == currentTabId);
            tab.setAlpha(tab.getId() == currentTabId ? 1f : 0.5f);
        }
    }
}
