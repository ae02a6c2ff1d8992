/*
 * Animates a view in a LinearLayout open or closed by changing its layout height on each frame.
 * The constructor measures the view's full height with unspecified specs, sets the starting height
 * and makes the view visible. applyTransformation then scales the height between 0 and that
 * measure and sets the final state at the end.
 */
package co.belrotro.analyza.app.Helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class DropDownBox extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private View mView;
    private int mEndHeight;
    private int mType;
    private LinearLayout.LayoutParams mLayoutParams;

    public DropDownBox(View v, int duration, int type) {
        setDuration(duration);
        mView = v;
        // The cast needs the view's parent to be a LinearLayout; other layout params throw
        // ClassCastException.
        mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthSpec,heightSpec);

        mEndHeight = mView.getMeasuredHeight();
        mType= type;
        // An expansion starts at height 0, so the view grows from nothing; a collapse starts at
        // wrap_content.
        if(mType==EXPAND)
            mLayoutParams.height = 0;
        else
            mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        v.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the other constructor plus a start offset; the offset comes before the duration in
     * the argument order.
     */
    public DropDownBox(View view, int offs, int duration, int type) {
        setDuration(duration);
        setStartOffset(offs);
        mView = view;
        mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(widthSpec,heightSpec);

        mEndHeight = mView.getMeasuredHeight();
        mType= type;
        if(mType==EXPAND)
            mLayoutParams.height = 0;
        else
            mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // Example: with mEndHeight 200 and interpolatedTime 0.25, the height is 50 when
            // expanding and 150 when collapsing.
            if(mType ==  EXPAND)
                mLayoutParams.height = (int) (mEndHeight * interpolatedTime);
            else
                mLayoutParams.height = (int) (mEndHeight * (1 - interpolatedTime));
            mView.requestLayout();
        } else {
            // At the end, an expanded view returns to wrap_content so later content can resize it,
            // and a collapsed one is set GONE.
            if(mType==  EXPAND) {
                mLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mView.requestLayout();
            }
            else
                mView.setVisibility(View.GONE);
        }
    }
}
