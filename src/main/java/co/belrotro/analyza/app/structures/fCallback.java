package co.belrotro.analyza.app.structures;

import android.view.View;

/**
 * Callback with two Return forms: one receives a String result, the other the View it came from
 * as well.
 */
public interface fCallback {
    void Return(String resp);
    void Return(View v, String resp);
}
