/*
 * Asks the user whether to allow SMS access, reporting the choice through an fCallback: "1" for
 * the ok control and "0" for close. onCreate reports a screen view, onStart widens the window, and
 * onCreateView sets fonts and wires the two controls.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PermissionSmsDialog extends DialogFragment {
    fCallback f_return;

    private Tracker mTracker;
    /**
     * The same screen name as PermissionDescDialog, so the two dialogs appear as one screen in
     * analytics.
     */
    String screenName="Dialog Permission Show";

    public PermissionSmsDialog() {
        // Required empty public constructor
    }

    /**
     * f_return is lost when the fragment is re-created; the buttons then only dismiss.
     */
    public static PermissionSmsDialog newInstance(fCallback f_return_in) {
        PermissionSmsDialog fragment = new PermissionSmsDialog();
        fragment.f_return=f_return_in;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission_sms, container);

        ncUtils.setUpFont(view, 1, new int[]{R.id.txt_permission_close,R.id.txt_permission_desc}, null,null);
        ncUtils.setUpFont(view, 2, new int[]{R.id.txt_permission_ok}, null,null);

        // Must come before the dialog's content is set, which happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.txt_permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so f_return sees the choice while the dialog
                // is still attached.
                if (f_return != null) f_return.Return("0");
                dismiss();
            }
        });
        view.findViewById(R.id.txt_permission_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports acceptance as "1", then closes the dialog.
                if (f_return != null) f_return.Return("1");
                dismiss();
            }
        });

        return view;
    }

}
