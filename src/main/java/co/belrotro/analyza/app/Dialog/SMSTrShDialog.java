/*
 * Shows a full-width dialog with no title bar. It displays an SMS sender number and, below it, the
 * body after ncUtils.turnNumbersTo1, with cancel and submit buttons. newInstance stores both
 * values in the fragment arguments, and onCreate reads them back into fields and logs a screen
 * view to the analytics tracker. onCreateView then binds them to the layout. Submit logs an event
 * and, only when serverJoint() is true, sends the number and converted body through
 * AppMAn.Save_ReportSMSError; in every case it dismisses the dialog.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Dialog that shows an SMS sender and body and lets the user report them. number and body are set
 * by newInstance and read back from its arguments in onCreate.
 */
public class SMSTrShDialog extends DialogFragment {

    /**
     * Set only from the arguments in onCreate; both stay null when the fragment was created
     * without arguments.
     */
    String number;
    String body;
    private Tracker mTracker;
    String screenName = "Dialog SMSErrorReport";
    /**
     * The values travel in a Bundle rather than a constructor because fragment arguments are kept
     * when the framework recreates the fragment.
     */
    public static SMSTrShDialog newInstance(String number, String body) {
        SMSTrShDialog sts = new SMSTrShDialog();
        Bundle args = new Bundle();
        args.putString("number", number);
        args.putString("body", body);
        sts.setArguments(args);
        return sts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            number = getArguments().getString("number");
            body = getArguments().getString("body");
        }
        // The tracker is kept in a field because the submit handler reuses it to send the report
        // event.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() can be null when the fragment is shown as an ordinary view, so the width is
        // widened to match the parent only when a dialog window exists.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sms_error_report, container);
        // The title feature is requested while the view is still being created, before the dialog
        // sets its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ncUtils.setUpFont(view, 1, new int[]{R.id.textViewSMSErrorReport}, new int[]{R.id.btn_error_cancel, R.id.btn_error_submit}, null);
        ((TextView) view.findViewById(R.id.textViewSMSErrorReport)).setText(number + "\n" + ncUtils.turnNumbersTo1(body));
        view.findViewById(R.id.btn_error_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.btn_error_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTracker.send(new HitBuilders.EventBuilder().setCategory("SMSErrorReport").setAction("Report Button Pressed.").build());
                AppMAn app = AnalyzaAPP.getAppMAn(getContext());
                // The application context is captured now because the callback may run after
                // dismiss(), when the fragment no longer has a context.
                final Context appContext = getContext().getApplicationContext();
                // When serverJoint() is false, nothing is sent and no message appears, but the
                // dialog still closes below.
                if (app.serverJoint()) {
                    ncUtils.ShowLittleMessageLong(getContext(), "در حال ارسال");
                    app.Save_ReportSMSError(number, ncUtils.turnNumbersTo1(body), new fCallback() {
                        @Override
                        public void Return(String str) {
                            // Only a reply of exactly "1" produces the success toast; any other
                            // reply is dropped without feedback.
                            if (str.equals("1")) {
                                ncUtils.ShowLittleMessageLong(appContext, "گزارش شما با موفقیت ارسال شد");
                            }
                        }

                        @Override
                        public void Return(View v, String str) {

                        }
                    });
                }
                // Dismissal does not wait for the server reply; the result is reported by the
                // callback through appContext.
                dismiss();
            }
        });
        return view;
    }
}
