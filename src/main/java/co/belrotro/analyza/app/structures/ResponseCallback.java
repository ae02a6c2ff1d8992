/*
 * Success and failure callbacks, each receiving the response as a string.
 */
package co.belrotro.analyza.app.structures;

public interface ResponseCallback {
    void OK(String resp);
    void Failed(String resp);
}
