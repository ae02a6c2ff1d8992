/*
 * Callback that receives one TransItem result through Return.
 */
package co.belrotro.analyza.app.structures;

public interface fCallback_Trans {
    void Return(TransItem resp);
}
