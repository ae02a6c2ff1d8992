/*
 * Collects a subject and a message from two text fields, checks their lengths, and sends them
 * through app.contactUS. The send button's listener does the check, shows a message, then calls
 * contactUS with a callback. That callback shows a second message for the outcome and closes the
 * dialog. Apart from that, onCreate logs a screen view and onStart stretches the window to full
 * width.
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
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Dialog that takes a subject and a message body and hands them to app.contactUS. Its fields are
 * set directly by newInstance; onCreate finds app again after re-creation.
 */
public class ContactUsDialog extends DialogFragment {
    /**
     * Sends the message and supplies the context for the reply messages. The framework re-creates
     * fragments through the no-arg constructor, so this field starts null after re-creation.
     */
    AppMAn app;

    /**
     * Both are overwritten from the text fields on each send tap. The empty strings set by
     * newInstance are never read before that.
     */
    String msgTitle, msgBody;
    private Tracker mTracker;
    String screenName = "Dialog ContactUs";

    /**
     * The framework re-instantiates fragments through this constructor, which is why newInstance
     * sets fields on an instance instead of taking constructor arguments.
     */
    public ContactUsDialog() {
        // required
    }

    public static ContactUsDialog newInstance(AppMAn app) {
        ContactUsDialog frag = new ContactUsDialog();
        frag.msgTitle = "";
        frag.msgBody = "";
        frag.app = app;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global instance is fetched only when the field is empty, so an instance passed to
        // newInstance takes priority.
        if (app == null) app = AnalyzaAPP.getAppMAn(getContext());

        // Each creation of the fragment, re-creation included, sends one screen-view hit named by
        // screenName.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // This runs on every start, once the dialog window exists. Width is set to fill the screen
        // while height follows the content.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    // inflate UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_contactus, container);

        // Fonts go to the two labels, the send button and the two input fields, passed as separate
        // id arrays.
        ncUtils.setUpFont(view, 1, new int[]{
                        R.id.textViewDialogContactUsBodyTitle,
                        R.id.textViewDialogContactUsSubjectTitle},
                new int[]{R.id
                        .btn_send}, new
                        int[]{R.id.contactus_title, R.id.contactus_body});


        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so edits made up to the moment of sending are
                // included.
                msgTitle = String.valueOf(((TextView)view.findViewById
                        (R.id.contactus_title)).getText());
                msgBody = String.valueOf(((TextView)view.findViewById
                        (R.id.contactus_body)).getText());
                // A subject under 5 characters or a body under 10 rejects the send. For example,
                // subject "Help" (4) fails even with a long body, while "Hello" (5) with a
                // 10-character body passes. Lengths count UTF-16 chars. Since both operands are
                // boolean, `|` gives the same result as `||`.
                if (msgTitle.length() < 5 |  msgBody.length() < 10)
                    ncUtils.ShowLittleMessageLong(getContext(),
                            "\u0637\u0648\u0644 \u0645\u0648\u0636\u0648\u0639 \u06cc\u0627 \u0645\u062a\u0646 \u0646\u0648\u0634\u062a\u0647 \u0634\u062f\u0647\u060c \u06a9\u0645\u062a\u0631 \u0627\u0632 \u0645\u0642\u062f\u0627\u0631 \u0645\u062c\u0627\u0632 \u0627\u0633\u062a.");
                else {
                    // A message is shown before the request goes out. The dialog stays open until
                    // the callback runs.
                    ncUtils.ShowLittleMessageLong(getContext(),
                            "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u0634\u0645\u0627");

                    // Only the one-argument Return receives the reply here.
                    app.contactUS(msgTitle, msgBody, new fCallback() {
                        @Override
                        public void Return(String s) {
                            // Only the exact reply "1" counts as success. Any other string shows
                            // the second message. The app's context is used, as the dialog may be
                            // closed before the reply comes.
                            if(s.equals("1"))
                                ncUtils.ShowLittleMessageLong(app.getContext(),
                                        "\u067e\u06cc\u0627\u0645 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f");
                            else
                                ncUtils.ShowLittleMessageLong(app.getContext(),
                                        "\u062e\u0637\u0627 \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645");

                            // The dialog closes after either outcome, if it is still there.
                            if (isAdded())
                                dismissAllowingStateLoss();
                        }

                        // This dialog does nothing for the two-argument form.
                        @Override
                        public void Return(View v, String s) {
                        }
                    });
                }

            }
        });

        return view;
    }

}
