/*
 * Shows a full-width yes/no dialog with no system title bar, with the title and message given to
 * newInstance, and passes the choice to the fCallbackA as a one-element array. newInstance fills
 * the fields before the fragment is shown. onCreate reports a screen view under screenName,
 * onStart widens the window, and onCreateView fills the layout and wires both buttons. A subclass
 * reuses this flow by setting its own screenName in its factory, as AreUSureToRmvDialog does.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallbackA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Yes/no question with a title and a message. Yes returns {"yes"} and no returns {"no"}; closing
 * any other way returns nothing.
 */
public class AreUSureMessage extends DialogFragment {
    fCallbackA ret;
    String title;
    String message;

    private Tracker mTracker;
    /**
     * Subclass factories overwrite this before onCreate reads it, so each dialog reports under its
     * own screen name.
     */
    String screenName = "Dialog AreYouSure";

    /**
     * ret may be null; then either button only dismisses the dialog.
     */
    public static AreUSureMessage newInstance(fCallbackA ret, String title, String message) {
        AreUSureMessage frag = new AreUSureMessage();
        frag.ret = ret;
        frag.title = title;
        frag.message = message;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        // The screen name is set before the hit is sent, so the screen view is tagged with this
        // dialog.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Runs in onStart because the dialog's window exists by then; MATCH_PARENT widens it
            // to the screen, and the height still wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_are_you_sure, container);

        // requestFeature has to come before the window's content is set, which the dialog does
        // after onCreateView returns; the layout shows its own title instead.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ncUtils.setUpFont(view, 1, new int[]{R.id.hint_txt_title, R.id.hint_txt_body}, new int[]{R.id.btn_yes, R.id.btn_no}, null);

        ((TextView) view.findViewById(R.id.hint_txt_title)).setText(title);
        ((TextView) view.findViewById(R.id.hint_txt_body)).setText(message);

        view.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback runs before dismiss, so the caller gets the answer while the dialog
                // is still attached.
                if (ret != null) ret.Return(new String[]{"yes"});
                dismiss();
            }
        });
        view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ret != null) ret.Return(new String[]{"no"});
                dismiss();
            }
        });
        return view;
    }
}
