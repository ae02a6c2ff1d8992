/*
 * Callback that receives a two-dimensional string array result through Return.
 */
package co.belrotro.analyza.app.structures;

public interface fCallbackAA {
    void Return(String[][] resp);
}
