/*
 * Asks for the amount to split off, prefilled with suggested in the display unit, and converts the
 * typed amount back before it reaches the caller. newInstance wraps ret so that only the
 * one-string Return is converted, and the View form is passed on as it is. onCreate sets the title
 * and default text before the parent's onCreate runs, and onCreateView limits the field to digits.
 */
package co.belrotro.analyza.app.Dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

/**
 * Asks how much to split off a transaction. The amount is shown and typed in the unit the
 * settings choose, and handed back as plain rial digits.
 */
public class splitDialog extends InputOneTextWithTitleDialog {
    long suggested;

    /**
     * suggested is in rial.
     */
    public static splitDialog newInstance(long suggested, final fCallback ret) {
        final splitDialog frag = new splitDialog();
        frag.suggested = suggested;
        frag.ETHint = "";
        frag.screenName = "Dialog Split";
        // frag is final so the wrapper can read its context when the answer comes, while the
        // fragment is attached.
        frag.ret = new fCallback() {
            @Override
            public void Return(String s) {
                ret.Return(ncUtils.getRialFromToman(s, frag.getContext()));
            }

            @Override
            public void Return(View v, String s) {
                ret.Return(v, s);
            }
        };
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        text_title = getString(R.string.split_dialog_title) + " (" + ncUtils.getCurrencyTitle(getContext()) + ")";
        // suggested is turned into a decimal string, since this converter takes text and returns
        // text.
        editTextdef = ncUtils.getTomanFromRial(String.valueOf(suggested), getContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((EditText) view.findViewById(R.id.input_one_text_outtext)).setInputType(InputType.TYPE_CLASS_NUMBER);
        return view;
    }
}
