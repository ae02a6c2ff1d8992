/*
 * Shows a tag's icon and name in a dialog that closes from its OK button. newInstance keeps the
 * tag name and icon in the fragment arguments and the chart data on a field. onCreate reads the
 * arguments back and logs a screen view. onCreateView hides the icon when it can't be resolved,
 * and hides both icon and name when the name is empty.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class DetailedPieChartDialog extends DialogFragment {

    // data structure
    String parentTagName, parentTagIcon;
    /**
     * Held only on the field and not put into the arguments, so a re-created instance starts with
     * it null.
     */
    ArrayList<String[]> pieChartData;
    private Tracker mTracker;
    String screenName = "Dialog DetailedPieChart";

    /**
     * The chart data is stored on its field. The tag name and icon go in the fragment arguments,
     * which onCreate reads, so they survive re-creation.
     */
    public static DetailedPieChartDialog newInstance(String input_parentTagName,
                                                     String input_parentTagIcon,
                                                     ArrayList<String[]> input_pieChartData) {

        DetailedPieChartDialog frag = new DetailedPieChartDialog();

        frag.pieChartData = input_pieChartData;

        // These keys must match the ones read in onCreate.
        Bundle args = new Bundle();
        args.putString("parentTagName", input_parentTagName);
        args.putString("parentTagIcon", input_parentTagIcon);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are null only when the instance wasn't built by newInstance. The name and icon
        // then stay null.
        if (args != null) {
            parentTagName = args.getString("parentTagName");
            parentTagIcon = args.getString("parentTagIcon");
        }

        // One screen-view hit per fragment creation, under screenName.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // Runs on every start once the window exists, giving full width and content height.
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
        final View view = inflater.inflate(R.layout.dialog_detailed_pie_chart, container);

        // set fonts
        ncUtils.setUpFont(view, 1, new int[]{R.id.textViewParentTagName}, new int[]{R.id.btn_ok}, null);

        // checking whether we've icon or not
        if (ncUtils.tagIconResourceRslvr(parentTagIcon) == -1)
            view.findViewById(R.id.imageViewParentTagIcon).setVisibility(View.GONE);
        else {
            // The resolver returns -1 when the icon name maps to no drawable, which is checked
            // above. Otherwise its result is used directly as a drawable resource id.
            ImageView img = (ImageView) view.findViewById(R.id.imageViewParentTagIcon);
            img.setImageResource(ncUtils.tagIconResourceRslvr(parentTagIcon));
            view.findViewById(R.id.imageViewParentTagIcon).setVisibility(View.VISIBLE);
        }

        // checking to see if we've name entered or not
        if (parentTagName.equals("")) {
            // An empty name also hides the icon, overriding the icon branch above. So a tag with a
            // valid icon but an empty name shows neither.
            view.findViewById(R.id.imageViewParentTagIcon).setVisibility(View.GONE);
            view.findViewById(R.id.textViewParentTagName).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.textViewParentTagName).setVisibility(View.VISIBLE);
            TextView textView = (TextView) view.findViewById(R.id.textViewParentTagName);
            // Only a non-empty name reaches this line.
            textView.setText(parentTagName);
        }
        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // close button
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The OK button is the only control here that closes the dialog from code.
                dismiss();
            }

        });
        return view;
    }
}
