/*
 * Public entry point of the engine, holding the context, server URL and app version. Start creates
 * an NCEngineWorker, and the other methods forward request, download, activation, connection-mode
 * and status calls to that worker. Until Start runs, the status and send methods return a fallback
 * such as -1, 0, false or "-1". Calling Start again stops the current worker and replaces it with
 * a fresh one.
 */
package co.belrotro.ncengine;

import android.content.Context;
import android.os.HandlerThread;

import java.util.HashMap;

import org.json.JSONArray;

public class NCEngine {
	
	//Debug mode
	public static boolean DebugMode = true;
	
	//Synch object
	public static Object ioSyncObj = new Object();

	public static String ACTIVATION_VIA_SMS = "t";//"t"
	public static String ACTIVATION_VIA_EMAIL = "m";//"m"
	
	//Internals
	Context context;
	String server_url;
	NCEngineWorker ncengine_worker = null;
	private String app_version = "1.0b";
	
	public NCEngine(Context context,String server_url,String app_version){
		this.context = context;
		this.server_url = server_url;
		this.app_version = app_version;
	}
	
	/**
	 * Stops any existing worker first, ignoring errors from that step. It then sets the connection
	 * callback on the new worker before starting it, so the worker has the callback from the
	 * outset.
	 */
	public void Start(ConnectionState cstate){
		try{
		if(ncengine_worker != null)
			ncengine_worker.Stop(false);
		}catch(Exception e){}
		//initialize worker
		ncengine_worker = new NCEngineWorker(context,server_url,app_version);
		ncengine_worker.set_connectionCallback(cstate);
		ncengine_worker.Start();
	}
	
	public void Stop(){
		if(ncengine_worker != null)
			ncengine_worker.Stop(false);
	}
	
	public int getConnectionState(){
		return ncengine_worker != null ? ncengine_worker.ConnectionStatus() : 0;
	}
	/**
	 * Both connection-mode setters re-run setupHandlers on the worker after changing its mode, and
	 * do nothing when no worker exists.
	 */
	public void setConnectionUP(Context ctx){
		if(ncengine_worker != null){
			ncengine_worker.setConnectionUP(ctx);
			ncengine_worker.setupHandlers();
		}

	}
	public void setConnectionAuto(Context ctx){
		if(ncengine_worker != null){
			ncengine_worker.setConnectionAuto(ctx);
			ncengine_worker.setupHandlers();
		}

	}

	public static final String[] sweet_port_list = {"443","5223","5228","5222","4244","5242","9339"};

	////////////////////
	/* TASK Interface */
	////////////////////

	//Task Download File
	public int sendDownload(String url, int priority, NFDownload callback_f){
		return ncengine_worker != null ? ncengine_worker.Download_File(url, priority, callback_f) : -1;
	}

	////////////////
	/*END Tasks  */
	////////////////
	
	//Send Request
	public int sendRequest(JSONArray message_body, RespCallback callback_f){
		return ncengine_worker != null ? ncengine_worker.send_message(message_body, callback_f) : -1;
	}
	//Send Request on thread
	public int sendRequest(JSONArray message_body, RespCallback callback_f,HandlerThread tr){
		return ncengine_worker != null ? ncengine_worker.send_message(message_body, callback_f, tr) : -1;
	}
	public boolean isCallbackAlive(RespCallback func){
		return ncengine_worker != null ? ncengine_worker.isCallbackAlive(func) : false;
	}
	
	//Activation Form
	public void setActivationForm(String type,String contact){
		if(ncengine_worker!=null)
			ncengine_worker.setActivationForm(type, contact);
	}
	/**
	 * Uses the variant with the response code and callback only when resp_code is exactly four
	 * characters, and otherwise calls the two-argument form.
	 */
	public void setActivationForm(String type,String contact,String resp_code,RCallback rcall){
		if(ncengine_worker!=null){
			if(resp_code.length()==4)
				ncengine_worker.setActivationForm(type, contact,resp_code,rcall);
			else
				ncengine_worker.setActivationForm(type, contact);
		}
	}
	
	//Status methods
	public boolean isJoint(){
		return ncengine_worker != null ? ncengine_worker.isJoint() : false;
	}
	
	public boolean isLive(){
		return ncengine_worker != null ? ncengine_worker.isHeartLooping() : false;
	}
	
	public String getUserID(){
		return ncengine_worker != null ? ncengine_worker.load_userid() : "-1";
	}

	/**
	 * Unlike the other forwarding methods, these two call the worker without a null check, so
	 * Start must have run first.
	 */
	public void AddPostUrlRequest(String tag,String url, HashMap<String,String> params,RespCallback resp){
		ncengine_worker.AddPostUrlRequest(tag,url,params,resp);
	}
	public void StopUrlRequest(String tag){
		ncengine_worker.StopUrlRequest(tag);
	}

}
