package co.belrotro.analyza.app.structures;

import android.view.View;

/**
 * Callback whose single Return method receives the View it came from and a two-dimensional
 * String array.
 */
public interface fCallbackAAV {
    void Return(View v, String[][] resp);
}
