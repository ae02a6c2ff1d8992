/*
 * Explains why the app asks for a runtime permission. The given permission string is looked up
 * among the known ids, and the matching index fills the title, the description and the image.
 * onCreate reports a screen view, onStart widens the window, and the close control dismisses the
 * dialog and reports an empty string to f_return.
 */
package co.belrotro.analyza.app.Dialog;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.nlengine.BankInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PermissionDescDialog extends DialogFragment {
    String permission;
    fCallback f_return;

    private Tracker mTracker;
    String screenName="Dialog Permission Show";

    /**
     * Index i here selects entry i of permission_img, permission_title and permission_desc, so all
     * four arrays must keep the same length and order. Fine location is index 0 and SMS reading is
     * index 1.
     */
    String[] permission_id={
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_SMS
    };

    int[] permission_img={
            R.drawable.location_icon,
            R.drawable.sms_icon
    };

    String[] permission_title={
            "موقعیت مکانی",
            "خواندن پیامک\u200cها"
    };
    /**
     * Persian description texts, in the same order as permission_id.
     */
    String[] permission_desc={
            "این دسترسی به منظور ذخیره موقعیت مکانی در زمان دریافت تراکنش مالی است.",
            "برای اینکه بتونیم محتویات پیامک های بانکی شما رو نشان بدیم، دسترسی به فایل پیامک های تلفن شما نیاز هست (تمامی اطلاعاتتون از امنیت بالا برخوردار خواهد بود)"
    };

    public PermissionDescDialog() {
        // Required empty public constructor
    }

    public static PermissionDescDialog newInstance(String permission, fCallback f_return_in) {
        PermissionDescDialog fragment = new PermissionDescDialog();
        fragment.permission = permission;
        fragment.f_return=f_return_in;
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
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_permission_desc, container);

        ncUtils.setUpFont(view, 1, new int[]{R.id.txt_permission_title,R.id.txt_permission_desc}, null,null);
        ncUtils.setUpFont(view, 2, new int[]{R.id.txt_permission_close}, null,null);

        // Still comes before the dialog's content is set, so removing the title takes effect.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.txt_permission_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports "" to f_return if it is set.
                dismiss();
                if (f_return != null) f_return.Return("");
            }
        });

        // A linear search. A permission not in permission_id leaves the layout's default text and
        // image. An exception at one index is swallowed and the loop moves on to the next entry.
        for(int i=0;i<permission_id.length;i++){try{if(permission_id[i].equals(permission)){

            ((TextView)view.findViewById(R.id.txt_permission_title)).setText(permission_title[i]);
            ((TextView)view.findViewById(R.id.txt_permission_desc)).setText(permission_desc[i]);

            // -1 would mark an entry with no image; both current entries have a drawable.
            if(permission_img[i]!=-1){
                ((ImageView)view.findViewById(R.id.img_permission)).setImageBitmap(BankInfo.getImageRes(view.getContext(),permission_img[i]));
            }

            // Stops at the first match, so a duplicate id later in the array would never be used.
            break; }}catch(Exception ee){;}}

        return view;
    }

}
