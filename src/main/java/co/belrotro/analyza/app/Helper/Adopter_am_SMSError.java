/*
 * Lists SMSErrorItem records for review, showing user id, user name, body and tel in each row.
 * Each row has three actions. Tapping lay_paint opens an InputDialog to edit the body. The tick
 * button posts the item's id through app0 to a URL built from AppMAn.hiddenAdmin_url. The process
 * button runs app0.ProcessSMS on the tel and body and shows the parsed fields in a HintInfoDialog.
 * Dialogs use the FragmentManager passed to the constructor, and app0 is fetched once from the
 * context there.
 */
package co.belrotro.analyza.app.Helper;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.AppMAn;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.InputDialog;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.SMSErrorItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackAA;

import java.util.ArrayList;
import java.util.HashMap;

public class Adopter_am_SMSError extends RecyclerView.Adapter<Adopter_am_SMSError.ViewHolder>
{
    /**
     * These are the same objects the input dialog edits: it writes the new body back into them.
     */
    public ArrayList<SMSErrorItem> smsErrorItem_list = new ArrayList<SMSErrorItem>();
    public ArrayList<Integer> smsErrorItem_list_state = new ArrayList<Integer>();
    AppMAn app0;
    FragmentManager fm;
    public Adopter_am_SMSError(Context ctx, FragmentManager fm)
    {
        app0 = AnalyzaAPP.getAppMAn(ctx);
        this.fm = fm;
    }


    /**
     * Replaces the contents with the given items in order; the items themselves are shared. A null
     * argument throws NullPointerException at size(), and nothing here calls notify, so the caller
     * must signal the change.
     */
    public void setNewData(ArrayList<SMSErrorItem> smsErrorItem_list){
        this.smsErrorItem_list.clear();
        for(int i=0;i<smsErrorItem_list.size();i++) {
            this.smsErrorItem_list.add(smsErrorItem_list.get(i));
        }
    }

    @Override
    public int getItemCount() {
        return smsErrorItem_list != null ? smsErrorItem_list.size() : 0;
    }

    public SMSErrorItem getItem(int position) {
        return smsErrorItem_list!= null ? smsErrorItem_list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_am_smserror,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.smsErrorItem = getItem(position);

        holder.txt_sms_userid.setText(holder.smsErrorItem.user_id);
        holder.txt_sms_username.setText(holder.smsErrorItem.user_name);
        holder.txt_sms_body.setText(holder.smsErrorItem.body);
        holder.txt_sms_tel.setText(holder.smsErrorItem.tel);

        holder.lay_paint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current body. On Return(String), both the TextView and
                // the item's body take the new text, so a later process tap uses the edited body;
                // the two-argument Return does nothing.
                InputDialog.newInstance(getItem(position).body, new fCallback() {
                    @Override
                    public void Return(String s) {
                        holder.txt_sms_body.setText(s);
                        getItem(position).body = s;
                    }

                    @Override
                    public void Return(View v, String s) {

                    }
                }).show(fm, "");
            }
        });

        holder.btn_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request carries the item's numeric id as a string plus a pass field, and is
                // posted to the ticksmserror path under the "sms_error" key.
                HashMap<String,String> args_POST = new HashMap<String,String>();
                args_POST.put("id", String.valueOf(getItem(position).id));
                args_POST.put("pass","ADMIN_PASS_PLACEHOLDER");
                String url = "https://" + AppMAn.hiddenAdmin_url + "/ticksmserror";
                app0.AddPostUrlRequest("sms_error", url, args_POST, new fCallbackAA() {
                    @Override
                    public void Return(String[][] s) {
                        // Success needs exactly one row whose first cell is "1". Example: {{"1"}}
                        // shows the success toast, while null, an empty array, two rows or {{"0"}}
                        // show the error toast.
                        if(s==null || s.length!=1 || !s[0][0].equals("1"))
                        {
                            Toast.makeText(app0.getContext(), "خطا در ثبت بررسی ...", Toast.LENGTH_LONG).show();
                        } else
                        {
                            Toast.makeText(app0.getContext(), "بررسی ثبت گردید.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        holder.btn_process.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ProcessSMS must return at least seven entries; they fill the seven labeled lines
                // in index order.
                String[] res = app0.ProcessSMS(getItem(position).tel,getItem(position).body);
                StringBuilder str = new StringBuilder();
                // When res[2] equals "1" the first type label is used; any other value, null
                // included, selects the second.
                str.append("بانک ").append(res[0]).append("\n")
                        .append("حساب : ").append(res[1]).append("\n")
                        .append("نوع: ").append(res[2] != null && res[2].equals("1")?"برداشت":"واریز").append("\n")
                        .append("مبلغ: ").append(res[3]).append("\n")
                        .append("مانده: ").append(res[4]).append("\n")
                        .append("ساعت: ").append(res[5]).append("\n")
                        .append("تاریخ: ").append(res[6]).append("\n");
                HintInfoDialog.newInstance("نتیجه",str.toString())
                        .show(fm, "");
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SMSErrorItem smsErrorItem;

        TextView txt_sms_username;
        TextView txt_sms_tel;
        TextView txt_sms_body;
        TextView txt_sms_userid;
        Button btn_process;
        Button btn_tick;
        LinearLayout lay_paint;


        public ViewHolder(View itemView) {
            super(itemView);

            int[] TVS = new int[]{
                    R.id.txt_sms_body,
                    R.id.txt_sms_tel,
                    R.id.txt_sms_userid,
            };
            // Only the user name is passed to ncUtils.setUpFont with 2; the other three text views
            // get 1.
            int[] TVSB = new int[]{
                    R.id.txt_sms_username,
            };
            ncUtils.setUpFont(itemView, 1,TVS,null,null);
            ncUtils.setUpFont(itemView, 2,TVSB,null,null);

            txt_sms_tel = (TextView) itemView.findViewById(R.id.txt_sms_tel);
            txt_sms_body = (TextView) itemView.findViewById(R.id.txt_sms_body);
            txt_sms_userid = (TextView) itemView.findViewById(R.id.txt_sms_userid);
            txt_sms_username = (TextView) itemView.findViewById(R.id.txt_sms_username);
            btn_process = (Button) itemView.findViewById(R.id.btn_process);
            btn_tick = (Button) itemView.findViewById(R.id.btn_tick);
            lay_paint = (LinearLayout) itemView.findViewById(R.id.lay_paint);
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
