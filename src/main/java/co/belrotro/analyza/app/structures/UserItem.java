/*
 * Holds a user's profile fields as strings. The constructor replaces each null argument with an
 * empty string, so no field is null after construction and callers can compare or concatenate
 * without null checks.
 */
package co.belrotro.analyza.app.structures;

public class UserItem {

    public String ncid;
    public String nsid;
    public String fname;
    public String lname;
    public String email;
    public String tel;
    public String gender;
    public String regdate;
    public String birthday;
    public String picurl;


    public UserItem(String ncid, String nsid, String fname, String lname, String email, String tel, String gender, String regdate, String birthday, String picurl) {
        this.ncid = ncid==null?"":ncid;
        this.nsid = nsid==null?"":nsid;
        this.fname = fname==null?"":fname;
        this.lname = lname==null?"":lname;
        this.email = email==null?"":email;
        this.tel = tel==null?"":tel;
        this.gender = gender==null?"":gender;
        this.regdate = regdate==null?"":regdate;
        this.birthday = birthday==null?"":birthday;
        this.picurl = picurl==null?"":picurl;

    }
}
