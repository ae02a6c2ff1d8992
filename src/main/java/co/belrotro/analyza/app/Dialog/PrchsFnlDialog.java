/*
 * Shows the final step of buying a subscription. The package number selects a one-month or
 * one-year title, and the purchase button reads a promo code field. onCreate reports a screen
 * view, and onCreateView sets fonts, the title and the button listener.
 */
package co.belrotro.analyza.app.Dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PrchsFnlDialog extends DialogFragment {
    private Tracker mTracker;
    /**
     * 1 means a one-month subscription and 2 a one-year subscription; any other value dismisses
     * the dialog while its view is being built.
     */
    int sbcpkg;
    String proCode;
    String screenName="Dialog PurchaseFinalStep";


    public PrchsFnlDialog() {
        // Required empty public constructor
    }

    public static PrchsFnlDialog newInstance(int sbcpkg) {
        PrchsFnlDialog fragment = new PrchsFnlDialog();
        // Stays empty until the purchase button is pressed.
        fragment.proCode ="";
        fragment.sbcpkg=sbcpkg;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_prchs_fnl, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ncUtils.setUpFont(view, 1, new int[]{
                R.id.textEditProCode, R.id.textViewFnlPrchsTitle
                }, new int[]{
                R.id.btn_purchase
        }, null);

        String title="";
        // For a value outside 1 and 2, dismiss is requested and the title view is then set to the
        // empty string.
        if(sbcpkg==1){
            title="خرید اشتراک ۱ ماه";
        }else if(sbcpkg==2){
            title="خرید اشتراک ۱ سال";
        }else{dismiss();}

        ((TextView)view.findViewById(R.id.textViewFnlPrchsTitle)).setText(title);

        view.findViewById(R.id.btn_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the entered code into proCode and leaves the dialog open.
                proCode= String.valueOf(((TextView)view.findViewById(R.id.textEditProCode)).getText());
            }
        });

        return view;

    }

}
