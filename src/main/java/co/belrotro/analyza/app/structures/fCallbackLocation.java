package co.belrotro.analyza.app.structures;

/**
 * Callback for one location fix. Every field is a String, in the order of
 * locationUtils.myLocationFormat, and empty when the fix lacks it.
 */
public interface fCallbackLocation {
    void Return(String latitude, String longitude, String altitude, String speed, String bearing, String time, String accuracy, String provider);
}
