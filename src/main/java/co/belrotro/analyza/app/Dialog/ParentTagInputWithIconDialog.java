/*
 * Shows a one-field text input dialog with a title, a hint and optional starting text, and returns
 * the typed text through an fCallback on submit. The two factory methods differ only in whether
 * the field starts empty or with a given default. Both turn a non-empty title into the analytics
 * screen name. onCreate reports that screen name, onStart widens the window, and onCreateView
 * fills the views and keeps the inflated root in mainView for the submit handler.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ParentTagInputWithIconDialog extends DialogFragment {
    private Tracker mTracker;

    /**
     * Set only by the newInstance methods. A re-creation by the framework through the empty
     * constructor leaves them null.
     */
    String text_title,ETHint, editTextdef;
    fCallback ret;
    View mainView;

    public ParentTagInputWithIconDialog() {
        // Required empty public constructor
    }

    /**
     * Eleven tag icon drawable ids, listed beside an initially empty tagIconsNames array.
     */
    int[] tagIconsResources={
            R.drawable.ic_tag_bill,
            R.drawable.ic_tag_clothes,
            R.drawable.ic_tag_education,
            R.drawable.ic_tag_entertainment,
            R.drawable.ic_tag_food,
            R.drawable.ic_tag_health,
            R.drawable.ic_tag_home,
            R.drawable.ic_tag_others,
            R.drawable.ic_tag_shopping,
            R.drawable.ic_tag_travel,
            R.drawable.ic_tag_transport
    };
    String[] tagIconsNames=new String[0];

    String screenName="Dialog ParentTagInputWithIcon";
    /**
     * text_title must be non-null because equals is called on it. An empty title keeps the default
     * screen name; otherwise a title such as "Tags" gives the screen name "Dialog: Tags".
     * editTextdef is set to empty, so the field starts blank.
     */
    public static ParentTagInputWithIconDialog newInstance(String text_title, String ETHint, fCallback ret) {
        ParentTagInputWithIconDialog fragment = new ParentTagInputWithIconDialog();
        fragment.text_title=text_title;
        fragment.ret=ret;
        fragment.ETHint=ETHint;
        fragment.editTextdef="";

        if(!text_title.equals("")){
            fragment.screenName= "Dialog: " + text_title;
        }

        return fragment;
    }
    /**
     * Same as the three-argument factory, except that the field is prefilled with editTextd and
     * the hint shows only when that text is empty.
     */
    public static ParentTagInputWithIconDialog newInstance(String text_title, String ETHint, String editTextd, fCallback ret) {
        ParentTagInputWithIconDialog fragment = new ParentTagInputWithIconDialog();
        fragment.text_title=text_title;
        fragment.ret=ret;
        fragment.ETHint=ETHint;
        fragment.editTextdef=editTextd;

        if(!text_title.equals("")){
            fragment.screenName= "Dialog: " + text_title;
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        // The screen name chosen in newInstance is applied before the hit is sent, so each titled
        // use of this dialog is reported separately.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Widens the window once it exists. The null checks skip this when the fragment has no
        // dialog.
        if (dialog != null && dialog.getWindow() != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_tag_with_icon, container);
        // Must come before the dialog's content is set, which DialogFragment does only after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Kept so the submit listener can read the field through the root view.
        mainView=view;

        ncUtils.setUpFont(view, 1, new int[]{R.id.hint_txt_title, R.id.input_one_text_outtext}, new int[]{
                R.id.btn_submit, R.id.btn_cancel
        }, null);

        ((TextView) view.findViewById(R.id.hint_txt_title)).setText(text_title);
        ((EditText) view.findViewById(R.id.input_one_text_outtext)).setText(editTextdef);
        ((EditText) view.findViewById(R.id.input_one_text_outtext)).setHint(ETHint);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf on the Editable gives its current text. An empty field yields "",
                // which is still delivered to ret.
                String out = String.valueOf(((EditText) mainView.findViewById(R.id.input_one_text_outtext)).getText());
                // The callback receives a new String copy of the text.
                if (ret != null) ret.Return(new String(out));
                // The dialog closes after the callback, whether or not ret was set.
                dismiss();
            }
        });

        return view;

    }

}
