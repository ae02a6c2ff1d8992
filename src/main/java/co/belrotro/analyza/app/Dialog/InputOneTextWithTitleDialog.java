/*
 * Asks for one line of text under a title, with a hint and an optional pre-filled value. Submit
 * passes the text to the callback and closes; cancel closes without calling it. Both factories
 * store values directly on fields and may replace screenName with the title. onCreate logs that
 * name, and onCreateView fills the views and wires the two buttons.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InputOneTextWithTitleDialog extends DialogFragment {
    String text_title;
    /**
     * May be null; submit then just closes the dialog.
     */
    fCallback ret;
    String ETHint;
    /**
     * Kept so the submit listener can read the text field when it is tapped.
     */
    View mainView;
    /**
     * Pre-filled text for the field; the first factory sets it to empty.
     */
    String editTextdef;

    private Tracker mTracker;
    String screenName = "Dialog InputOneTextWithTitle";

    /**
     * The title must be non-null, since equals is called on it. With title "Name" the screen name
     * becomes "DialogInput: Name"; an empty title keeps the default name.
     */
    public static InputOneTextWithTitleDialog newInstance(String title, String editTextHint, fCallback ret) {
        InputOneTextWithTitleDialog frag = new InputOneTextWithTitleDialog();

        frag.text_title = title;
        frag.ret = ret;
        frag.ETHint = editTextHint;
        frag.editTextdef = "";

        if (!title.equals(""))
            frag.screenName = "DialogInput: " + title;


        return frag;
    }

    /**
     * Same as the other factory, with defaultText placed in the field.
     */
    public static InputOneTextWithTitleDialog newInstance(String title, String editTextHint, String defaultText, fCallback ret) {
        InputOneTextWithTitleDialog frag = new InputOneTextWithTitleDialog();

        frag.text_title = title;
        frag.ret = ret;
        frag.ETHint = editTextHint;
        frag.editTextdef = defaultText;

        if (!title.equals(""))
            frag.screenName = "DialogInput: " + title;

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends whatever screenName the factory left, once per creation.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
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
        final View view = inflater.inflate(R.layout.dialog_input_one_text, container);

        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // onCreateView sets this before the submit listener can fire.
        mainView = view;

        // set fonts

        ncUtils.setUpFont(view, 1, new int[]{R.id.hint_txt_title, R.id.input_one_text_outtext}, new int[]{R.id.btn_submit, R.id.btn_cancel}, null);

        ((TextView) view.findViewById(R.id.hint_txt_title)).setText(text_title);
        ((EditText) view.findViewById(R.id.input_one_text_outtext)).setText(editTextdef);
        ((EditText) view.findViewById(R.id.input_one_text_outtext)).setHint(ETHint);


        // close button
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // submit button
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read at tap time and converted with String.valueOf, so an empty
                // field gives "".
                String out = String.valueOf(((EditText) mainView.findViewById(R.id.input_one_text_outtext)).getText());
                if (ret != null)
                    ret.Return(new String(out));

                // Dismiss comes after the callback, so the callback runs while the dialog is still
                // shown.
                dismiss();
            }
        });
        return view;
    }
}
