/*
 * Shows an about dialog with the app version and a tappable web link, and reports a screen view to
 * the analytics tracker once the fragment is created. newInstance supplies the version up front,
 * and onCreate covers the case where it was not set. onStart stretches the window to full width.
 * onCreateView inflates the layout, applies fonts, fills in the version, removes the title bar and
 * wires the OK button to dismiss.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutUsDialog extends DialogFragment {
    private Tracker mTracker;
    String version;
    /**
     * Screen name under which onCreate reports the view to the tracker.
     */
    String screenName = "Dialog AboutUs";

    /**
     * The version is kept in a plain field; instances made by the default constructor fill it in
     * onCreate.
     */
    public static AboutUsDialog newInstance(Context context) {
        AboutUsDialog aU = new AboutUsDialog();
        aU.version = String.valueOf(ncUtils.getVersion(context));
        return aU;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (version == null) {
            version = String.valueOf(ncUtils.getVersion(getContext()));
        }

        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        // The screen name is set on the shared tracker before the hit is built, so this view is
        // recorded under the dialog's name.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The window layout is set here because by onStart the dialog and its window exist.
            // The result is full width, with height fitted to the content.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_about_us, container);

        // The version view and button get fonts here. The second call below covers the version
        // view again, along with the other text views.
        ncUtils.setUpFont(
                view,
                1,
                new int[]{R.id.textViewAboutUsVersion},
                new int[]{R.id.btn_ok},
                null
        );

        ((TextView) view.findViewById(R.id.textViewAboutUsVersion)).setText(version);

        ncUtils.setUpFont(
                view,
                1,
                new int[]{R.id.textViewAboutUs, R.id.textViewAboutUsVersion, R.id.textViewAboutUsVersion1, R.id.about_us_web_link},
                new int[]{R.id.btn_ok},
                null
        );

        // A window feature must be requested before content is attached to the dialog window,
        // which is why the title bar is removed in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView text_view = ((TextView) view.findViewById(R.id.about_us_web_link));
        // The text is HTML. Html.fromHtml turns the anchor into a link span, and
        // LinkMovementMethod makes that span respond to taps.
        String str_links = "<a href='http://www.vendor.example/aboutus'>\u0628\u064a\u0634\u062a\u0631 \u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627 \u0628\u062e\u0648\u0646\u064a\u062f</a>";
        text_view.setLinksClickable(true);
        text_view.setText(Html.fromHtml(str_links));
        text_view.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
