/*
 * Callback that receives a single int result through Return.
 */
package co.belrotro.analyza.app.structures;

public interface fCallbackInt {
    void Return(int resp);
}
