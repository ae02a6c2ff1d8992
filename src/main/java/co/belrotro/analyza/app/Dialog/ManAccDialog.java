/*
 * Shows a dialog that collects an account name and a starting amount, and hands both back through
 * an fCallbackA as a two-element string array. onCreate reports a screen view to the analytics
 * tracker, onStart stretches the window to full width, and onCreateView inflates the layout, sets
 * fonts and wires both buttons. The amount field starts with a formatted zero and is reformatted
 * as the user types. The edHandlerAZ flag is shared between the text watcher and the watcher's own
 * setText call.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallbackA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ManAccDialog extends DialogFragment {
    fCallbackA result;
    private Tracker mTracker;
    /**
     * Starts false, so the first edit of the amount only sets it to true. Each later user edit
     * sees true, clears it and reformats. The nested onTextChanged fired by that setText then sees
     * false and sets it back to true without reformatting, so the reformat cannot recurse.
     */
    boolean edHandlerAZ=false;
    String screenName="Dialog ManAcc";


    public ManAccDialog() {
        // Required empty public constructor
    }

    /**
     * result is lost when the fragment is re-created; submit then only dismisses.
     */
    public static ManAccDialog newInstance(fCallbackA result) {
        ManAccDialog fragment = new ManAccDialog();
        fragment.result=result;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen name is set before the hit is sent, so the screen view is reported under
        // screenName.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Runs once the dialog window exists; the null checks cover a fragment shown without a
        // dialog. The window becomes full width and wraps its content height.
        if (dialog != null && dialog.getWindow() != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_acc_add, container);
        // Removing the title bar works here because DialogFragment sets the dialog's content only
        // after onCreateView returns, and requestFeature must come before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ncUtils.setUpFont(view, 1, new int[]{
                        R.id.textView59, R.id.textView57, R.id.textView58, R.id.textView62},
                new int[]{R.id.btn_submit, R.id.btn_cancel}, new int[]{
                        R.id.editText7, R.id.editText8});

        ((TextView)view.findViewById(R.id.textView62)).setText(ncUtils.getCurrencyTitle(getContext()));

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ((EditText)view.findViewById(R.id.editText7)).getText().toString();
                // Removes every occurrence of the fixed prefix word plus its trailing space, so
                // the stored name keeps only what follows that word.
                if(s.contains("حساب ")){s = s.replace("حساب ", "");}
                // The amount is converted from the displayed toman form back to rials and then
                // stripped of money formatting, so the callback receives [name, plain rial
                // amount].
                if (result != null) result.Return(new String[] {
                        s,
                        ncUtils.getIntFromMoney(ncUtils.getRialFromToman(((EditText) view.findViewById(R.id.editText8)).getText().toString(),ManAccDialog.this.getContext()))
                });

                // Dismisses even when result is null, so submit always closes the dialog.
                dismiss();
            }
        });

        String min_money_s;
        // Zero is converted to toman and money-formatted. The field therefore opens with the
        // formatted zero, which select-all-on-focus lets the user type straight over.
        min_money_s = ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(0),getContext()));
        final EditText ed_money_az = (EditText) view.findViewById(R.id.editText8);
        ed_money_az.setText(min_money_s);
        ed_money_az.setSelectAllOnFocus(true);
        ed_money_az.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (edHandlerAZ) {
                    edHandlerAZ = false;
                    // The digits are pulled out of the current text, and the Long.valueOf round
                    // trip normalises them before money formatting; for example "00500" becomes
                    // "500".
                    ed_money_az.setText(ncUtils.getMoneyFromInt(String.valueOf(Long.valueOf(ncUtils.getIntFromMoney(ed_money_az.getText().toString())))));
                    // Replacing the text moves the cursor, so it is put back after the last
                    // character and typing continues at the end.
                    ed_money_az.setSelection(ed_money_az.getText().toString().length());
                } else { edHandlerAZ = true; }
            }
            @Override public void afterTextChanged(Editable s) { }
        });

        return view;

    }

}
