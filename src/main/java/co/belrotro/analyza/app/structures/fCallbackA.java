/*
 * Callback that receives a string array result through Return.
 */
package co.belrotro.analyza.app.structures;

public interface fCallbackA {
    void Return(String[] resp);
}
