/*
 * Shows a five-star rating dialog and records a screen view when it is created. On the first
 * rating the user makes, it sends an analytics event, reports 1 or 0 to the caller's callback,
 * saves the rating on the server when app.serverJoint() allows, and closes itself. The callback is
 * passed through newInstance and held in a plain field.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackInt;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class RateUsInAppDialog extends DialogFragment
{
    fCallbackInt result;
    String screenName = "Dialog RateUsInApp";
    private Tracker mTracker;

    /**
     * Keeps the caller's callback in result. A dialog built any other way has a null result, and
     * the listener then reports no outcome.
     */
    public static RateUsInAppDialog newInstance(fCallbackInt no)
    {
        RateUsInAppDialog rU = new RateUsInAppDialog();
        rU.result = no;
        return rU;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sends one screen-view hit for each onCreate, tagged with screenName. The listener later
        // reuses mTracker for the rating event.
        Tracker tracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker = tracker;
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        // Sizes the window only when both the dialog and its window exist. It then gets full width
        // and a height that wraps its content.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.rate_us_in_app_layout, container);
        // The title feature has to be requested before DialogFragment sets the dialog's content,
        // which happens after onCreateView returns, so the call sits here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ncUtils.setUpFont(rootView, 1, new int[] {R.id.text_view_rate_us_in_app}, null, null);

        RatingBar mRatingBar = (RatingBar) rootView.findViewById(R.id.rating_bar_rate_us_in_app);
        mRatingBar.setMax(5);
        mRatingBar.setNumStars(5);
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean changedByUser)
            {
                // Rating changes made in code fire with changedByUser false and are ignored. A
                // user rating of 4 sends the action "4.0Star", since String.valueOf on a float
                // keeps the decimal.
                if (changedByUser == true)
                {
                    mTracker.send(new HitBuilders.EventBuilder()
                                          .setCategory("UserRate")
                                          .setAction(String.valueOf(ratingValue) + "Star")
                                          .build());

                    if (result != null)
                    {
                        // Only a rating strictly above 4 reports 1. For example, 5 gives 1, while
                        // 4 or less gives 0.
                        if (ratingValue > 4) result.Return(1);
                        else result.Return(0);
                    }

                    AppMAn app = AnalyzaAPP.getAppMAn(getContext());
                    // The rating is saved only when serverJoint() is true. The callback just logs
                    // replies other than "1".
                    if(app.serverJoint())
                    {
                        app.Save_RateUs(ratingValue, new fCallback()
                        {
                            @Override
                            public void Return(String input)
                            {
                                if(!input.equals("1")) Log.d("SavingRateOnServer: ", "Failed. Msg: " + input);
                            }

                            @Override
                            public void Return(View input_view, String input_msg) {}
                        });
                    }

                    // Dismissing right after the first user rating means the callback fires at
                    // most once per dialog.
                    dismiss();
                }
            }
        });

        return rootView;
    }
}
