package co.belrotro.analyza.app.Helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.belrotro.analyza.app.R;

/**
 * One tab's host. Its pages replace each other in its own container, and each replacement kept
 * on the child back stack is popped by back (see BackStackFragment).
 */
public class HostFragment extends BackStackFragment {

    private Fragment fragment;

    /**
     * root is shown when the host's view is first created.
     */
    public static HostFragment newInstance(Fragment root) {
        HostFragment hostFragment = new HostFragment();
        hostFragment.fragment = root;
        return hostFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_host, container, false);
        if (fragment != null) {
            replaceFragment(fragment, false);
            fragment = null;
        }
        return view;
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.hosted_fragment, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The tabs' containers are hidden rather than their hosts, so a host in a hidden tab still
     * counts as visible: only the host on screen takes the press.
     */
    @Override
    protected boolean onBackPressed() {
        return getView() != null && getView().isShown() && super.onBackPressed();
    }
}
