/*
 * Dialog that lists accounts in a mode chosen by the newInstance overload used. With an fCallback
 * it is a single pick that returns the tapped row's position. With an fCallbackA it is a multi
 * mode in which each row can be deleted and some shared. Submit returns one flag per row, and a
 * new account can be added. createView rebuilds the whole list from acc_list. After a delete or an
 * add it is run again on the same view, once the app's account list has been refreshed and fetched
 * back.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.MainPage;
import co.belrotro.analyza.app.pages.fragments.page6;
import co.belrotro.analyza.app.pages.items.ItemAccAct;
import co.belrotro.analyza.app.structures.AccItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

public class AccSelection extends DialogFragment {
    private Tracker mTracker;
    /**
     * Mode values stored in type; createView adds rows only for these values.
     */
    public static int AccSelect = 1;
    public static int AccMultiSelect = 2;
    public static int AccMultiActive = 3;
    int type = 0;
    ArrayList<AccItem> acc_list;
    String title;
    /**
     * Each factory sets just one of these two callbacks, matching its mode; the other stays null.
     */
    fCallback fcall = null;
    fCallbackA fcallA = null;
    String screenName = "Dialog AccountSelection";

    /**
     * Single-pick mode: the callback gets the tapped account's position in acc_list as a string,
     * for example "2" for the third row.
     */
    public static AccSelection newInstance(ArrayList<AccItem> acc_list, String title, fCallback fcall) {
        AccSelection dC = new AccSelection();
        dC.acc_list = acc_list;
        dC.type = AccSelect;
        dC.title = title;
        dC.fcall = fcall;
        return dC;
    }

    /**
     * Multi mode with delete and share actions per row; on submit the callback receives one flag
     * per account.
     */
    public static AccSelection newInstance(ArrayList<AccItem> acc_list, String title, fCallbackA fcall) {
        AccSelection dC = new AccSelection();
        dC.acc_list = acc_list;
        dC.type = AccMultiActive;
        dC.title = title;
        dC.fcallA = fcall;
        return dC;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Clearing lay_scView3 first keeps rows from being added twice when this runs again after an
     * add or delete.
     */
    private void createView(View view) {
        ((TextView) view.findViewById(R.id.txt_title)).setText(title);
        // Hidden by default; only the multi branch shows it again and gives it a click action.
        view.findViewById(R.id.lay_new_wallet).setVisibility(View.GONE);

        ((LinearLayout) view.findViewById(R.id.lay_scView3)).removeAllViews();

        if (type == AccMultiSelect || type == AccMultiActive) {
            view.findViewById(R.id.lay_cmd).setVisibility(View.VISIBLE);
            // Rows are kept in an array parallel to acc_list, so the submit handler reads checked
            // states in the same order as the accounts.
            final ItemAccAct[] accAct_arr = new ItemAccAct[acc_list.size()];
            for (int i = 0; i < acc_list.size(); i++) {
                final int ncid = Integer.valueOf(acc_list.get(i).ncid);
                final int nsid = Integer.valueOf(acc_list.get(i).nsid);

                fCallback fcallShare = null;
                // Only rows whose nsid is -4 get a share action; every other row passes a null
                // share callback.
                if (nsid == -4) {
                    fcallShare = new fCallback() {
                        @Override
                        public void Return(String ncid) {
                            ((MainPage) getActivity()).setPage(page6.newInstance(AnalyzaAPP.getAppMAn(getContext()), nsid, new fCallbackA() {
                                @Override
                                public void Return(String[] s) {

                                }
                            }));
                        }

                        @Override
                        public void Return(View v, String ncid) {

                        }
                    };
                }

                // Delete first asks for confirmation. Only a "yes" in s[0] removes the account and
                // its transactions by ncid, reloads the app's account list and redraws this view.
                fCallback fcallDel = new fCallback() {
                    @Override
                    public void Return(String s) {

                        AreUSureToRmvDialog.newInstance(new fCallbackA() {
                            @Override
                            public void Return(String[] s) {
                                if (s != null) {
                                    if (s[0].equals("yes")) {
                                        DataStore.AccountDB aDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new AccountDB();
                                        aDb.removeAcc(ncid);
                                        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
                                        tDb.removeTransWithAcc(ncid);

                                        // The app list is rebuilt before being fetched back, and
                                        // createView then redraws the captured view in place.
                                        AnalyzaAPP.getAppMAn(getContext()).configAccList();
                                        acc_list = AnalyzaAPP.getAppMAn(getContext()).getAllAccList();
                                        createView(view);
                                    }
                                }
                            }
                        }, "\u062d\u0630\u0641 \u062d\u0633\u0627\u0628", "\u0622\u06cc\u0627 \u0645\u0637\u0645\u0626\u0646 \u0647\u0633\u062a\u06cc\u062f\u061f").show(getFragmentManager(), "");
                    }

                    @Override
                    public void Return(View v, String o) {

                    }
                };


                // AccMultiActive rows use the constructor without a check state; other multi rows
                // start unchecked.
                if (type == AccMultiActive) {
                    accAct_arr[i] = new ItemAccAct(getContext(), acc_list.get(i), fcallDel, fcallShare);
                } else {
                    accAct_arr[i] = new ItemAccAct(getContext(), acc_list.get(i), ItemAccAct.chState_unchecked, fcallDel, fcallShare);
                }
                ((LinearLayout) view.findViewById(R.id.lay_scView3)).addView(accAct_arr[i].getLayout());
            }

            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports null to the callback only in AccMultiSelect mode; in
                    // AccMultiActive it just dismisses.
                    if (type == AccMultiSelect) {
                        if (fcallA != null) {
                            fcallA.Return(null);
                        }
                    }
                    dismiss();
                }
            });
            view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fcallA != null) {
                        // For example, three rows with only the second checked give {"0","1","0"},
                        // while an empty account list gives {"all"}.
                        if (accAct_arr.length > 0) {
                            String[] checked = new String[accAct_arr.length];
                            for (int i = 0; i < accAct_arr.length; i++) {
                                checked[i] = accAct_arr[i].isChecked() ? "1" : "0";
                            }
                            fcallA.Return(checked);
                        } else {
                            fcallA.Return(new String[]{"all"});
                        }
                    }
                    dismiss();
                }
            });
            view.findViewById(R.id.lay_new_wallet).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lay_new_wallet).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The new-account dialog returns the name in s[0] and the opening sum in s[1].
                    // A null result or one with fewer than two entries adds nothing.
                    ManAccDialog.newInstance(new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            if (s != null) {
                                if (s.length >= 2) {
                                    DataStore.AccountDB aDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new AccountDB();
                                    int acc_id = aDb.createMAnAcc(s[0], "");//s[0] is name and s[1] is : sum

                                    // A negative id from createMAnAcc skips the opening
                                    // transaction, the message and the redraw.
                                    if (acc_id >= 0) {
                                        int[] curDate = ncUtils.getCurrentDateShamsi();
                                        // Date parts are joined without zero padding; cleanDate pads them for the
                                        // store, whose dates sort and filter as text.
                                        String curDateStr = String.valueOf(curDate[0]) + "/" + String.valueOf(curDate[1]) + "/" + String.valueOf(curDate[2]);

                                        Calendar mcurrentTime = Calendar.getInstance();
                                        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                                        int minute = mcurrentTime.get(Calendar.MINUTE);
                                        String sHour = String.valueOf(hour);
                                        String sMinute = String.valueOf(minute);
                                        // Hour and minute are zero-padded, so 9:05 becomes
                                        // "09:05".
                                        if (sHour.length() == 1)
                                            sHour = "0" + sHour;
                                        if (sMinute.length() == 1)
                                            sMinute = "0" + sMinute;
                                        String curClockStr = sHour + ":" + sMinute;

                                        DataStore.TransactionDb tDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TransactionDb();
                                        // The opening balance is recorded as a transaction of kind
                                        // "2", with s[1] passed as both amounts along with the
                                        // current time and date. Long.valueOf throws
                                        // NumberFormatException if s[1] is not a whole number.
                                        tDb.createTransCSnc(acc_id, "2", Long.valueOf(s[1]), Long.valueOf(s[1]), "\u0627\u0641\u062a\u062a\u0627\u062d \u062d\u0633\u0627\u0628", curClockStr, ncUtils.cleanDate(curDateStr), ncUtils.generateCode(32), null);
                                        ncUtils.mySnackBar(getView(), "\u062d\u0633\u0627\u0628 \u062c\u062f\u06cc\u062f \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f.");
                                        AnalyzaAPP.getAppMAn(getContext()).configAccList();
                                        acc_list = AnalyzaAPP.getAppMAn(getContext()).getAllAccList();
                                        createView(view);
                                    }

                                }

                            }
                        }
                    }).show(getFragmentManager(), "");
                }
            });
        } else if (type == AccSelect) {
            // Single-pick mode hides the submit and cancel row; tapping any row returns its index
            // and dismisses.
            view.findViewById(R.id.lay_cmd).setVisibility(View.GONE);
            for (int i = 0; i < acc_list.size(); i++) {
                // The loop index is copied to a final local so that each listener keeps its own
                // row position.
                final int selected_index = i;
                View itemView = new ItemAccAct(getContext(), acc_list.get(i), ItemAccAct.chState_none).getLayout();
                ((LinearLayout) view.findViewById(R.id.lay_scView3)).addView(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fcall != null) {
                            fcall.Return(String.valueOf(selected_index));
                        }
                        dismiss();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_acc_selection, container);
        ncUtils.setUpFont(
                view,
                2,
                new int[]{R.id.txt_title, R.id.textView61},
                new int[]{R.id.btn_submit, R.id.btn_cancel},
                null
        );

        // Requested here, before the dialog window receives its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Rows are added to the inflated view before it is returned to the framework.
        createView(view);

        return view;
    }
}
