/*
 * Pairs a message id with its RespCallback. state starts at 0, and sentTime stays 0 until
 * set_SentTime records a time.
 */
package co.belrotro.ncengine;

class Callback_Item {

	public String mess_id;
	public int state;
	public RespCallback rf;
    public long sentTime=0;

	public Callback_Item(String mess_id,RespCallback rf){
		this.rf=rf;
		this.mess_id=mess_id; 
		this.state=0;
	}
    public Callback_Item(RespCallback rf){
        this.rf=rf;
        this.mess_id=mess_id;
        this.state=0;
    }
    public void set_SentTime(long t){
        sentTime=t;
    }
}
