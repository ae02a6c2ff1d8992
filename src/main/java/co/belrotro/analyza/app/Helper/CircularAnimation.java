package co.belrotro.analyza.app.Helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view once around a circle of the given radius, centred on its place, over the
 * animation's duration.
 */
public class CircularAnimation extends Animation {

    private final float radius;

    public CircularAnimation(View view, float radius) {
        this.radius = radius;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double angle = 2 * Math.PI * interpolatedTime;
        t.getMatrix().setTranslate((float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)));
    }
}
