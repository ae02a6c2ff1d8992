/*
 * Represents one message exchanged by the engine: either an outbound request or an inbound slice
 * that is reassembled into a full response. An outbound request carries an id, a command, a JSON
 * body, a callback and an optional thread. A slice arrives as a JSON array [id, slice index, slice
 * count, body] and is unpacked by the string constructor. setSlice merges such slices into a
 * collecting MessageBox until getSlicedResp can join them, while ParseMessage instead decodes a
 * whole, optionally encrypted message of the form [id, command, body].
 */
package co.belrotro.ncengine;

import android.os.HandlerThread;

import org.json.JSONArray;

class MessageBox{

	public HandlerThread msg_thread=null;
	public String mess_id;
	public String mess_cmd;
	public JSONArray mess_body;
	public RespCallback callback;
	/**
	 * setResponce sets this to 3 when a response is stored.
	 */
	public double state;

	public String[] s_mess_slice_body;
	public int[] s_mess_slice_state;

	//for inbound
	public String[] r_mess_slice;//struct [id]=slice_body
	/**
	 * Both stay -1 until a slice is unpacked or merged; setSlice compares against rSliceCount to
	 * detect a change in slice count.
	 */
	public int rSliceID=-1,rSliceCount=-1;

	//for all
	public long sentTime=0;

	public JSONArray resp_body=null;


	public MessageBox(){}
	
	public MessageBox(String mess_id,String mess_cmd,JSONArray mess_body,RespCallback callback){
		this.mess_id = mess_id;
		this.mess_cmd = mess_cmd;
		this.mess_body = mess_body; 
		this.callback = callback;
	}
	
	public MessageBox(String mess_id,String mess_cmd,JSONArray mess_body,RespCallback callback,HandlerThread tr){
		this.mess_id = mess_id;
		this.mess_cmd = mess_cmd;
		this.mess_body = mess_body; 
		this.callback = callback;
		this.msg_thread=tr;
	}
	
	public MessageBox(String mess){
		unPack(mess);
	}
	
	/**
	 * Resets the id to nsm1 first, so an empty or unparseable input leaves that id; a parse
	 * failure after the id is read keeps the id that was read.
	 */
	public void unPack(String mess){
		this.mess_id = "nsm1";
		this.mess_cmd = "";
		this.mess_body = null;
		if(mess==null || mess.equals("") || mess.length()<=0)return;
		try{
			JSONArray mess_arr = new JSONArray(mess);
			if(mess_arr.length()>0){
				mess_id = mess_arr.get(0).toString();
				rSliceID = mess_arr.getInt(1);
				rSliceCount = mess_arr.getInt(2);
				r_mess_slice=new String[]{mess_arr.getString(3)};
			}			
		}catch(Exception e){
			this.mess_cmd = "";
		}
	}
	/**
	 * Always returns a MessageBox with id nsm0 by default and a null body for empty input; when
	 * parsing fails, the body falls back to an array holding the raw text. Decrypted text replaces
	 * the input only when it is non-empty.
	 */
	public static MessageBox ParseMessage(String mess,qcCrypt qcrypt){
		MessageBox msg1 = new MessageBox();
		try{
			msg1.mess_id = "nsm0";
			msg1.mess_cmd = "";
			msg1.mess_body = null;
			if(mess==null || mess.equals("") || mess.length()<=0)return msg1;
			try{
				if(qcrypt!=null){
					String dec_mess = qcrypt.decrypt(mess); 
					if(!dec_mess.equals("")){
						mess = dec_mess;
					}
				}
				JSONArray mess_arr = new JSONArray(mess); 
				if(mess_arr.length()>0){
					msg1.mess_id = mess_arr.get(0).toString();
					msg1.mess_cmd = mess_arr.get(1).toString();
					// The third item is used as a JSON array if its text parses as one, and
					// otherwise it is wrapped as a single-string array; for example "x" becomes
					// ["x"].
					boolean flag = true;
					try{
						msg1.mess_body = new JSONArray(mess_arr.getString(2));
						flag = false;
					}catch(Exception e){}
					if(flag){
						msg1.mess_body = new JSONArray();
						msg1.mess_body.put(mess_arr.getString(2));
					}
				}			
			}catch(Exception e){}
			if(msg1.mess_body==null){
				msg1.mess_body = new JSONArray();
				msg1.mess_body.put(mess);
			}
		}catch(Exception e){
			msg1.mess_id = "nsm0";
			msg1.mess_cmd = "";
			msg1.mess_body = null;
		}
		return msg1;
	}

	public void set_SentTime(long t){
		sentTime=t;
	}

	public void setResponce(JSONArray jarr){
		resp_body=jarr;
		state=3;
	}

	public String getSlicedResp(){
		String result="";
		if(r_mess_slice==null)
			return result;
		// Joins slices 0 to rSliceCount-1 in index order, so it gives the full body only after
		// setSlice has returned 2.
		for(int i=0;i<rSliceCount&&i<r_mess_slice.length;i++){
			result+=r_mess_slice[i];
		}
		return result;
	}

	/**
	 * set one data slice into this message.
	 * @param mgb_slice new data slice.
	 * @return 0:not added, 1:added but not completed, 2:completed.
	 */
	public int setSlice(MessageBox mgb_slice){
		int slice_id=mgb_slice.rSliceID;
		int slice_count=mgb_slice.rSliceCount;
		if(mgb_slice.r_mess_slice==null||mgb_slice.r_mess_slice.length==0)
			return 0;
		String body=mgb_slice.r_mess_slice[0];
		if(slice_count<=0||slice_id<0||slice_id>=slice_count)
			return 0;
		try{
			// A new slice count discards any slices collected so far and starts a fresh buffer of
			// that size.
			if(slice_count!=rSliceCount){
				r_mess_slice=new String[slice_count];
				rSliceCount=slice_count;
			}
			r_mess_slice[slice_id]=body;
			boolean completed=true;
			// Empty slices count as missing; for example with a count of 3, slices 0 and 2 each
			// return 1, and slice 1 then returns 2.
			for(int i=r_mess_slice.length-1;i>=0;i--){
				if(r_mess_slice[i]==null||r_mess_slice[i].length()==0){
					completed=false;
					break;
				}
			}
			if(completed)
				return 2;
			return 1;
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
}
