/*
 * Callback that receives a single command string through Return.
 */
package co.belrotro.ncengine;

public interface RCallback {
	public void Return(String cmd);
}
