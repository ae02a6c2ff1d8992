package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's reselection callback: told the id of the selected tab when
 * it is selected again.
 */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
