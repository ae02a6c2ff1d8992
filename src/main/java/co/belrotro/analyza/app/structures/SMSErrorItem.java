/*
 * Holds one SMS record's id, sender number, body text, and user id and name, each set once by the
 * constructor.
 */
package co.belrotro.analyza.app.structures;

public class SMSErrorItem {

    public String tel;
    public String body;
    public String user_id;
    public String user_name;
    public int id;


    public SMSErrorItem(int id,String tel,String body,String user_id,String user_name){
        this.tel=tel;
        this.body=body;
        this.user_id=user_id;
        this.user_name=user_name;
        this.id=id;
    }
}
