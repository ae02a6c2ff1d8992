/*
 * Runs an account activation flow across four panes in one inflated view: terms (pane1), contact
 * entry (pane2), code entry (pane3) and success (pane4). The activation type selects the channel,
 * telephone or email, and the variant: plain, _C, or _CC. The _CC variants start directly at the
 * code pane and reuse a contact saved in nKeyStore by an earlier request. The contact field, the
 * app and result_callback are shared by the click handlers and helpers. An auto-fill callback
 * registered with app can enter and submit the code without user action; it is cleared when the
 * user goes back or when activation succeeds. result_callback receives "0" when the user backs out
 * and "1" after the success animation ends.
 */
package co.belrotro.analyza.app.pages.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Data.nKeyStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.ncengine.RCallback;
import co.belrotro.nlengine.NLEngine;

public class ItemUserActivation{
    /**
     * Activation types, 1 to 6. Odd values use the telephone channel and even values use email.
     * The _C and _CC suffixes choose the contact-based request paths.
     */
    public static int ACTIVE_TYPE_VIA_TEL=1,ACTIVE_TYPE_VIA_EMAIL=2,ACTIVE_TYPE_VIA_TEL_C=3,ACTIVE_TYPE_VIA_EMAIL_C=4
            ,ACTIVE_TYPE_VIA_TEL_CC=5,ACTIVE_TYPE_VIA_EMAIL_CC=6;

    fCallback result_callback = null;
    View main_v=null;
    /**
     * Filled from the pane2 input, or reloaded from nKeyStore for _CC types. An empty value counts
     * as invalid input.
     */
    String contact="";
    AppMAn app=null;

    public ItemUserActivation(final Activity ctx, AppMAn app, final int act_type, fCallback fcall){
        this.app=app;
        LayoutInflater inflator = (LayoutInflater)ctx.getApplicationContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View view = inflator.inflate(R.layout.item_user_activation,null);

        ncUtils.setUpFont(view,Typeface.BOLD,
                new int[]{R.id.textView33,R.id.textView36,R.id.textView35},
                new int[]{R.id.btn_agree,R.id.btn_back,R.id.btn_sending_act_request,R.id.btn_activation_code_send},
                new int[]{R.id.ed_activation_code,R.id.ed_activation_email,R.id.ed_activation_tel});
        ncUtils.setUpFont(view,Typeface.BOLD,
                new int[]{R.id.textView33,R.id.textView36,R.id.textViewItemUserActivationCheckYourSpamFolder},
                new int[]{R.id.btn_activation_code_send,R.id.btn_sending_act_request,R.id.btn_agree},
                new int[]{R.id.ed_activation_code,R.id.ed_activation_tel});
        result_callback = fcall;

        // The terms text is parsed from HTML into styled text. The scrolling movement method lets
        // long terms scroll inside the TextView itself.
        String htmlAsString = ctx.getString(R.string.termsOfUsHtml);
        Spanned htmlAsSpanned = Html.fromHtml(htmlAsString);
        TextView textView=((TextView)view.findViewById(R.id.textView33));
        textView.setText(htmlAsSpanned);
        // Make the textView scrollable
        ((TextView)view.findViewById(R.id.textView33)).setMovementMethod(new ScrollingMovementMethod());

        final View pane1=view.findViewById(R.id.lay_uacc_activating_P1);
        final View pane2=view.findViewById(R.id.lay_uacc_activating_P2);
        final View pane3=view.findViewById(R.id.lay_uacc_activating_P3);
        final View pane4=view.findViewById(R.id.lay_uacc_activating_P4);
        // _CC types skip the terms and contact panes because the contact was already sent. All
        // other types begin at the terms pane. The success pane is hidden in every case.
        if (act_type==ACTIVE_TYPE_VIA_EMAIL_CC || act_type==ACTIVE_TYPE_VIA_TEL_CC){
            pane1.setVisibility(View.INVISIBLE);
            pane2.setVisibility(View.INVISIBLE);
            pane3.setVisibility(View.VISIBLE);
        }else{
            pane1.setVisibility(View.VISIBLE);
            pane2.setVisibility(View.INVISIBLE);
            pane3.setVisibility(View.INVISIBLE);
        }
        pane4.setVisibility(View.INVISIBLE);

        pane1.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ncUtils.slideShowViews(pane1, pane2, null);
            }
        });
        pane1.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out reports "0" and clears the auto-fill callback, so app stops holding
                // a reference into this view.
                if (result_callback != null)
                    result_callback.Return("0");
                app.setAutoActivationSmsCallback(null);
            }
        });

        // All three email types show the spam-folder hint and the email field. Every other type
        // shows the telephone field.
        if (act_type==ACTIVE_TYPE_VIA_EMAIL || act_type==ACTIVE_TYPE_VIA_EMAIL_C || act_type==ACTIVE_TYPE_VIA_EMAIL_CC) {
            view.findViewById(R.id.textViewItemUserActivationCheckYourSpamFolder).setVisibility(View.VISIBLE);
            pane2.findViewById(R.id.ed_activation_email).setVisibility(View.VISIBLE);
            pane2.findViewById(R.id.ed_activation_tel).setVisibility(View.GONE);
        }else {
            view.findViewById(R.id.textViewItemUserActivationCheckYourSpamFolder).setVisibility(View.GONE);
            pane2.findViewById(R.id.ed_activation_email).setVisibility(View.GONE);
            pane2.findViewById(R.id.ed_activation_tel).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.progressView).setVisibility(View.GONE);
        view.findViewById(R.id.progressView2).setVisibility(View.GONE);




        pane2.findViewById(R.id.btn_sending_act_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each validator returns an empty string for rejected input, and that case is
                // caught by the check below. _CC types have no branch here, because pane2 is never
                // shown for them.
                if (act_type == ACTIVE_TYPE_VIA_EMAIL || act_type == ACTIVE_TYPE_VIA_EMAIL_C) {
                    contact = NLEngine.getValidEmail(((EditText) pane2.findViewById(R.id.ed_activation_email)).getText().toString());
                }else if (act_type == ACTIVE_TYPE_VIA_TEL || act_type == ACTIVE_TYPE_VIA_TEL_C) {
                    contact=(new NLEngine(view.getContext())).getValidPersonalTel(((EditText) pane2.findViewById(R.id.ed_activation_tel)).getText().toString());
                }
                if (!contact.equals("")) {
                    InputMethodManager imm = (InputMethodManager)ctx.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden and the progress view shown before the request is
                    // sent.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    view.findViewById(R.id.progressView).setVisibility(View.VISIBLE);
                    // Send Activation Request.
                    sendActivationRequest(act_type, contact, new fCallback() {
                        @Override
                        public void Return(String val) {
                            view.findViewById(R.id.progressView).setVisibility(View.GONE);
                            // "1" means the request was accepted. The contact is saved as the
                            // temporary contact so that a later _CC session can reload it, and the
                            // flow slides on to the code pane. Any other answer shows a fixed
                            // message and stays on pane2.
                            if (val.equals("1")) {
                                nKeyStore.save_tmpContact(ctx.getApplicationContext(),contact);
                                ncUtils.slideShowViews(pane2, pane3, null);
                            } else {
                                ncUtils.ShowLittleMessageLong(ctx,"\u062e\u0637\u0627 \u062f\u0631 \u062b\u0628\u062a \u0646\u0627\u0645 \u060c\u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");
                            }
                        }

                        @Override
                        public void Return(View vi, String val) {

                        }
                    });
                } else {
                    ncUtils.ShowLittleMessageLong(ctx,"\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f.");
                }

            }
        });

        pane3.findViewById(R.id.btn_activation_code_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickforActivation(ctx, view, pane3, pane4, act_type);
            }
        });
        // When app delivers a non-empty value, it is posted to the UI thread, written into the
        // code field and submitted exactly as if the send button were pressed. An empty value is
        // ignored.
        app.setAutoActivationSmsCallback(new fCallback() {
            @Override
            public void Return(String val) {
                if (val.length() > 0){
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((EditText)pane3.findViewById(R.id.ed_activation_code)).setText(val);
                            clickforActivation(ctx, view, pane3, pane4, act_type);
                        }
                    });
                }
            }

            @Override
            public void Return(View vi, String val) {

            }
        });


        this.main_v=view;
    }

    /**
     * Submits the typed code for the given type. Only a code of exactly four characters is sent,
     * so "123" or "12345" only shows a message. On "1" the keyboard is hidden, the auto-fill
     * callback is cleared so no second submit can fire, and pane3 slides to pane4 before
     * ShowSuccessPage runs.
     */
    private void clickforActivation(final Activity ctx, final View view, final View pane3, final View pane4, final int act_type) {
        if (act_type==ACTIVE_TYPE_VIA_EMAIL_CC || act_type==ACTIVE_TYPE_VIA_TEL_CC){
            // For _CC types the contact was never typed in this session, so it is restored from
            // nKeyStore before sending.
            contact = nKeyStore.load_tmpContact(ctx);
        }

        final String code =((EditText)pane3.findViewById(R.id.ed_activation_code)).getText().toString();
        if (code.length() == 4) {
            view.findViewById(R.id.progressView2).setVisibility(View.VISIBLE);
            sendActivationCode(act_type,contact,code, new fCallback() {
                @Override
                public void Return(String val) {
                    // The answer is handled on the UI thread because it may arrive from another
                    // thread.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.findViewById(R.id.progressView2).setVisibility(View.GONE);

                            if (val.equals("1")) {
                                InputMethodManager imm = (InputMethodManager)  ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                // Set NULL callBack
                                app.setAutoActivationSmsCallback(null);
                                ncUtils.slideShowViews(pane3, pane4, new fCallback() {
                                    @Override
                                    public void Return(String val) {
                                        ShowSuccessPage(view, result_callback);
                                    }

                                    @Override
                                    public void Return(View vi, String val) {

                                    }
                                });

                            } else {
                                ncUtils.ShowLittleMessageLong(ctx,"\u062e\u0637\u0627 \u062f\u0631 \u062a\u0623\u06cc\u06cc\u062f \u06a9\u062f \u060c\u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.");
                            }
                        }
                    });
                }

                @Override
                public void Return(View vi, String val) {

                }
            });
        } else {
            ncUtils.ShowLittleMessageLong(ctx,"\u06a9\u062f \u0648\u0627\u0631\u062f \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u0645\u06cc \u0628\u0627\u0634\u062f");
        }
    }

    /**
     * Plain TEL or EMAIL only records the form in app, with "t" or "m", the contact and an empty
     * code, and reports "1" at once. The _C types send a real request through app and pass its
     * answer straight to fcallback. _CC types match no branch, so fcallback is never called for
     * them.
     */
    private void sendActivationRequest(int type, String contact, final fCallback fcallback){
        if (type==ACTIVE_TYPE_VIA_TEL){
            app.setActivationForm("t",contact,"",null);
            fcallback.Return("1");

        }else if (type==ACTIVE_TYPE_VIA_EMAIL){
            app.setActivationForm("m",contact,"",null);
            fcallback.Return("1");

        }else if (type==ACTIVE_TYPE_VIA_TEL_C){
            app.sendContactActivationReq("t",contact,fcallback);

        }else if (type==ACTIVE_TYPE_VIA_EMAIL_C){
            app.sendContactActivationReq("m", contact, fcallback);

        }
    }
    /**
     * TEL/EMAIL pass setActivationForm's answer on, _C and _CC the server's: "1" is success.
     */
    private void sendActivationCode(int type, String contact, String code, final fCallback fcallback) {
        if (type==ACTIVE_TYPE_VIA_TEL){
            app.setActivationForm("t", contact, code, new RCallback() {
                @Override
                public void Return(String val_1) {
                    fcallback.Return(val_1);
                }
            });
        }else if (type==ACTIVE_TYPE_VIA_EMAIL){
            app.setActivationForm("m",contact,code,new RCallback() {
                @Override
                public void Return(String val_2) {
                    fcallback.Return(val_2);
                }
            });
        }else if (type==ACTIVE_TYPE_VIA_EMAIL_C || type==ACTIVE_TYPE_VIA_EMAIL_CC){
            // Both the _C and the _CC variant of a channel use the same contact-response call and
            // differ only in the channel letter.
            app.sendContactActivationResp("m", contact, code, fcallback);
        }else if (type==ACTIVE_TYPE_VIA_TEL_C || type==ACTIVE_TYPE_VIA_TEL_CC){
            app.sendContactActivationResp("t", contact, code, fcallback);
        }
    }

    /**
     * The four success views are hidden first, then startShowViews reveals them in array order
     * starting at index 0. When it finishes, fcall receives "1".
     */
    private void ShowSuccessPage(View main_v, final fCallback fcall){
        main_v.findViewById(R.id.lay_null1).setVisibility(View.INVISIBLE);
        main_v.findViewById(R.id.lay_null2).setVisibility(View.INVISIBLE);
        main_v.findViewById(R.id.textView35).setVisibility(View.INVISIBLE);
        main_v.findViewById(R.id.imageView12).setVisibility(View.INVISIBLE);
        ncUtils.startShowViews(main_v, 0, new int[]{R.id.imageView12, R.id.textView35,R.id.lay_null1,R.id.lay_null2}, new fCallback() {
            @Override
            public void Return(String val) {
                fcall.Return("1");

            }

            @Override
            public void Return(View vi, String val) {

            }
        });

    }

    public View getLayout() {
        // Fills the parent in both directions, unlike the row items, which wrap their height.
        this.main_v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return this.main_v;
    }
}
