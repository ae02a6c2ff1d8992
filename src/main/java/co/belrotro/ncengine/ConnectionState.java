/*
 * Receives connection lifecycle events, each with an error code and text, and server-pushed
 * messages carrying a topic and a JSON array body.
 */
package co.belrotro.ncengine;

import org.json.JSONArray;

public interface ConnectionState {

	void connecting(int errorcode, String errorstr);
	
	void connected(int errorcode, String errorstr);
	
	void joint(int errorcode, String errorstr);
	
	void disconnected(int errorcode, String errorstr);
	
	void serverPush(String pushTopic, JSONArray messBody);
}
