/*
 * Shows a hint with a title and body, plus an optional action button and an optional OK button.
 * Each newInstance overload sets flags that choose the action button's behaviour: start an Intent,
 * call a callback with "1", or switch MainPage to a fragment. onCreateView reads those flags in
 * sequence, hiding the action button unless one branch makes it visible. Every action closes the
 * dialog first.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.structures.fCallback;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HintInfoDialog extends DialogFragment {
    String hint_text_body;
    String hint_text_title;
    Intent buttonIntent;
    String buttonText;
    /**
     * hasIntent, hasCallBack and hasFragment pick the action button's mode. No factory here sets
     * more than one of them.
     */
    boolean hasIntent;
    fCallback callback;
    boolean hasCallBack;
    boolean hasFragment;
    Fragment fragment;

    private Tracker mTracker;
    boolean withOk;
    String screenName = "Dialog HintInformation";

    /**
     * With every flag false, the plain factories show neither the action button nor the OK button.
     */
    public HintInfoDialog() {
        hasCallBack = hasIntent = hasFragment = false;
        withOk = false;
    }

    /**
     * The only factory that can turn on the OK button.
     */
    public static HintInfoDialog newInstance(String title, String body, Intent buttonIntent, String buttonText, boolean withOk) {
        HintInfoDialog frag = new HintInfoDialog();
        frag.hint_text_body = body;
        frag.hint_text_title = title;
        frag.hasIntent = true;
        frag.buttonIntent = buttonIntent;
        frag.buttonText = buttonText;
        frag.withOk = withOk;
        return frag;
    }

    /**
     * withOk keeps its false default, so the action button is the only button shown.
     */
    public static HintInfoDialog newInstance(String title, String body, fCallback callback, String buttonText) {
        HintInfoDialog frag = new HintInfoDialog();
        frag.hint_text_body = body;
        frag.hint_text_title = title;
        frag.hasIntent = false;
        frag.hasCallBack = true;
        frag.hasFragment = false;
        frag.callback = callback;
        frag.buttonText = buttonText;
        return frag;
    }


    /**
     * Both other flags are false here, so the two hiding branches in onCreateView hide the button
     * before the fragment branch shows it again.
     */
    public static HintInfoDialog newInstance(String title, String body, Fragment fragment, String buttonText) {
        HintInfoDialog frag = new HintInfoDialog();
        frag.hint_text_body = body;
        frag.hint_text_title = title;
        frag.hasIntent = false;
        frag.hasFragment = true;
        frag.fragment = fragment;
        frag.buttonText = buttonText;
        return frag;
    }

    /**
     * Same as the withOk overload, with withOk left false.
     */
    public static HintInfoDialog newInstance(String title, String body, Intent buttonIntent, String buttonText) {
        HintInfoDialog frag = new HintInfoDialog();
        frag.hint_text_body = body;
        frag.hint_text_title = title;
        frag.hasIntent = true;
        frag.buttonIntent = buttonIntent;
        frag.buttonText = buttonText;
        return frag;
    }


    /**
     * No action flags are set, so only the title and body appear.
     */
    public static HintInfoDialog newInstance(String title, String body) {
        HintInfoDialog frag = new HintInfoDialog();
        frag.hint_text_body = body;
        frag.hint_text_title = title;
        return frag;
    }

    /**
     * Uses a fixed default title.
     */
    public static HintInfoDialog newInstance(String body) {
        HintInfoDialog frag = new HintInfoDialog();
        frag.hint_text_body = body;
        frag.hint_text_title = "\u0631\u0627\u0647\u0646\u0645\u0627\u06cc\u06cc";
        return frag;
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
        final View view = inflater.inflate(R.layout.dialog_hint_info, container);

        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // button intent
        if (hasCallBack && !hasIntent) {
            ((Button) view.findViewById(R.id.hint_info_dialog_intent_button)).setText(buttonText);
            // Callback mode.
            ncUtils.setUpFont(view, 1, null, new int[]{R.id.hint_info_dialog_intent_button}, null);
            view.findViewById(R.id.hint_info_dialog_intent_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hint_info_dialog_intent_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The callback always receives the fixed string "1", sent after dismiss is
                    // requested.
                    callback.Return("1");
                }
            });
        } else if (!hasIntent)
            view.findViewById(R.id.hint_info_dialog_intent_button).setVisibility(View.GONE);


        // Intent mode. It needs hasCallBack false; otherwise the else branch above would decide
        // the button's visibility.
        if (hasIntent && !hasCallBack) {
            ((Button) view.findViewById(R.id.hint_info_dialog_intent_button)).setText(buttonText);
            ncUtils.setUpFont(view, 1, null, new int[]{R.id.hint_info_dialog_intent_button}, null);
            view.findViewById(R.id.hint_info_dialog_intent_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hint_info_dialog_intent_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The Intent is started through this fragment's host.
                    startActivity(buttonIntent);
                }
            });
        } else if (!hasCallBack)
            view.findViewById(R.id.hint_info_dialog_intent_button).setVisibility(View.GONE);

        // ok button set up
        if (withOk) {
            // Only withOk decides whether the OK button shows, independent of the action mode.
            view.findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
        } else
            view.findViewById(R.id.btn_ok).setVisibility(View.GONE);

        //fragment button
        if (hasFragment) {
            ((Button) view.findViewById(R.id.hint_info_dialog_intent_button)).setText(buttonText);
            // This must stay after the two branches above, which both hide the button in fragment
            // mode. Here it is made visible again.
            ncUtils.setUpFont(view, 1, null, new int[]{R.id.hint_info_dialog_intent_button}, null);
            view.findViewById(R.id.hint_info_dialog_intent_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.hint_info_dialog_intent_button).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The host activity is cast to MainPage, so this mode needs the dialog to be
                    // shown from that activity.
                    dismiss();
                    ((MainPage) getActivity()).setPage(fragment);
                }
            });
        }

        // set fonts
        ncUtils.setUpFont(view, 1, new int[]{R.id.hint_txt_title, R.id.hint_txt_body}, new int[]{R.id.btn_ok}, null);


        ((TextView) view.findViewById(R.id.hint_txt_body)).setText(hint_text_body);
        ((TextView) view.findViewById(R.id.hint_txt_title)).setText(hint_text_title);

        // close button
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The OK button only closes the dialog; it triggers no action.
                dismiss();
            }
        });
        return view;
    }
}
