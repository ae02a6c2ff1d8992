package co.belrotro.analyza.app.Dialog;

import android.os.Bundle;

import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

/**
 * InputOneTextWithTitleDialog prefilled with a text to edit, under a fixed title. Submit passes
 * the edited text to ret.
 */
public class InputDialog extends InputOneTextWithTitleDialog {

    public static InputDialog newInstance(String text, fCallback ret) {
        InputDialog frag = new InputDialog();
        frag.ret = ret;
        frag.ETHint = "";
        frag.editTextdef = text;
        frag.screenName = "Dialog Input";
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        text_title = getString(R.string.input_dialog_title);
        super.onCreate(savedInstanceState);
    }
}
