/*
 * Callback for a request's failure message, delivery, or JSON array response.
 */
package co.belrotro.ncengine;

import org.json.JSONArray;

public interface RespCallback {
    public void failed(String message);
    public void delivered();
    public void response(JSONArray respItem);
}
