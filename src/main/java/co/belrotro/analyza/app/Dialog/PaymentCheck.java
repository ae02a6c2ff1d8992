/*
 * Shows a status dialog while AppMAn.checkPayment verifies a payment, then passes the verification
 * result to resp. CheckPayment shows a "checking" message and asks app to verify payment_str. It
 * maps the first result element to a status text and posts the raw result to a Handler, which
 * dismisses the dialog and calls resp. If the dialog is still showing, the status text stays on
 * screen for three seconds before a Timer posts that message; otherwise the message is posted at
 * once.
 */
package co.belrotro.analyza.app.Dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallbackA;

import java.util.Timer;
import java.util.TimerTask;

public class PaymentCheck extends DialogFragment{
    public fCallbackA resp=null;
    public String[] payment_str;
    private AppMAn app;

    /**
     * Holds the pending delayed delivery. Any earlier timer is cancelled before a new one is
     * stored.
     */
    Timer timer = null;

    public PaymentCheck() {
        // Required empty public constructor
    }

    public static PaymentCheck newInstance(AppMAn app, String[] payment_str, fCallbackA resp) {
        PaymentCheck fragment = new PaymentCheck();
        fragment.resp=resp;
        fragment.payment_str=payment_str;
        fragment.app = app;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d_payment_check, container);

        ncUtils.setUpFont(view, 1, new int[]{R.id.txt_state}, null,null);
        CheckPayment(view);

        return view;
    }
    /**
     * Public, with a single View parameter, the signature an android:onClick handler needs. It
     * only dismisses the dialog.
     */
    public void Back_Press(View v){dismiss();}

    private void CheckPayment(final View v){

        final TextView t_s = (TextView) v.findViewById(R.id.txt_state);
        t_s.setText(getString(R.string.pay_checking_start));

        final PaymentCheck check = this;
        // The Handler is created on the thread running onCreateView, so handleMessage, and with it
        // resp.Return, runs on that thread's looper whichever thread delivers the result.
        final Handler h_Response = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {

                Bundle b = message.getData();

                String[] m_body = b.getStringArray("res");

                // A non-null dialog means the fragment is still showing. A failure while
                // dismissing is swallowed so that resp is still called.
                if (check.getDialog() != null) {
                    try {
                        check.dismiss();
                    } catch (Exception e) { ; }
                }
                resp.Return(m_body);
                return false;
            }
        });

        app.checkPayment(payment_str, new fCallbackA() {
            @Override
            public void Return(final String[] s) {

                final Message msgObj = h_Response.obtainMessage();
                Bundle b=new Bundle();
                String res_show;
                // Maps "1" to success, "-1" to not found and "0" to invalid; any other code shows
                // the failure text prefixed with "Code1 ". s must contain at least one element.
                if(s[0].equals("1"))
                    res_show = v.getContext().getString(R.string.pay_checking_successfull);
                else if(s[0].equals("-1"))
                    res_show = v.getContext().getString(R.string.pay_checking_notfound);
                else if(s[0].equals("0"))
                    res_show = v.getContext().getString(R.string.pay_checking_invalid);
                else
                    res_show = "Code1 " + v.getContext().getString(R.string.pay_checking_failed);

                b.putStringArray("res", s);
                msgObj.setData(b);

                // The text is shown only while the dialog exists. Otherwise the result is
                // forwarded immediately.
                if (check.getDialog() != null) {

                    t_s.setText(res_show);

                    if(timer != null) timer.cancel();
                    timer = new Timer();
                    // The first run comes after 3000 ms. The task cancels its timer on that run,
                    // so the 2000 ms period never repeats and the message is sent exactly once.
                    timer.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {
                            timer.cancel();
                            h_Response.sendMessage(msgObj);
                        }
                    }, 3000,2000);

                }else {
                    h_Response.sendMessage(msgObj);
                }
            }
        });
    }
}
