/*
 * Shows a dialog for entering a new transaction or editing an existing one, and passes the result
 * to an fCallback_Trans instead of storing it. One of the four factory methods sets the callback,
 * the edit flag, the item being edited and an optional cash balance. onCreateView then fills and
 * wires every control from those fields. Amounts are shown after ncUtils.getTomanFromRial and
 * converted back with getRialFromToman on submit. While a balance is shown, typing an amount
 * recomputes the balance field. Submit builds a TransItem, hands it to the callback and dismisses,
 * or stays open when the amount is not a positive number.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.TransItem;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallback_Trans;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class AddTransManually extends DialogFragment {
    int trType = 1; //1=hazine; 2=droot
    /**
     * Working values filled from the controls on submit; trMoney holds the amount after conversion
     * back through getRialFromToman.
     */
    String trMoney;
    String trClock;
    String trDate;
    String trDesc;

    /**
     * Balance given to newInstanceWithCash, with -1 meaning none, which hides the balance row and
     * skips recomputing it; onCreateView replaces it in place with its getTomanFromRial value.
     */
    Long show_cash = -1L;
    /**
     * Set on submit for new items only: {"1"} when the location switch is checked, null otherwise;
     * edits pass inTr.location through unchanged.
     */
    String[] location;

    /**
     * True for the factory methods that take a TransItem; inTr must then be non-null, because
     * onCreateView and submit read its fields without checks.
     */
    boolean isEdit;

    String screenName = "Dialog AddTransactionManually";

    private Tracker mTracker;
    /**
     * New transaction with no balance row; show_cash keeps its default of -1.
     */
    public static AddTransManually newInstance(fCallback_Trans ft) {
        AddTransManually aTM = new AddTransManually();
        aTM.call_trans = ft;
        aTM.isEdit = false;
        return aTM;
    }

    TransItem inTr;
    /**
     * Edit mode: the controls are filled from inTr, and ids, tag, maintex and location are carried
     * over from it on submit.
     */
    public static AddTransManually newInstance(fCallback_Trans ft,TransItem inTr) {
        AddTransManually aTM = new AddTransManually();
        aTM.call_trans = ft;
        aTM.isEdit = true;
        aTM.inTr = inTr;
        return aTM;
    }

    /**
     * New transaction whose balance is shown and recomputed as the amount is typed.
     */
    public static AddTransManually newInstanceWithCash(Long cash,fCallback_Trans ft) {
        AddTransManually aTM = new AddTransManually();
        aTM.call_trans = ft;
        aTM.isEdit = false;
        aTM.show_cash = cash;
        return aTM;
    }

    public static AddTransManually newInstanceWithCash(Long cash,fCallback_Trans ft,TransItem inTr) {
        AddTransManually aTM = new AddTransManually();
        aTM.call_trans = ft;
        aTM.isEdit = true;
        aTM.inTr = inTr;
        aTM.show_cash = cash;
        return aTM;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sends one screen-view hit under screenName each time the fragment is created.
        super.onCreate(savedInstanceState);
        // Obtain the shared Tracker instance.
        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        //override the layout_width of the dialog
        Dialog dialog = getDialog();

        // Done in onStart, after the dialog exists, so the window spans the full width and is only
        // as tall as its content; the null checks skip this when there is no dialog.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Receives the finished TransItem; when null, submit still validates and dismisses but returns
     * nothing.
     */
    fCallback_Trans call_trans = null;

    /**
     * initDate is split by ncUtils.getDayParts into year, month and day. The month is passed one
     * lower because the picker counts months from zero, and onDateSet adds the one back. The
     * result goes to selected_date as year/month/day with month and day padded to two digits, so
     * year 1399, monthOfYear 2, day 5 gives "1399/03/05".
     */
    private void ShowDatePicker(final fCallback selected_date, String initDate){

        int iYear = ncUtils.getDayParts(initDate)[0];
        int iMonth = ncUtils.getDayParts(initDate)[1];
        int iDay = ncUtils.getDayParts(initDate)[2];

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        String y = String.valueOf(year);

                        String m = String.valueOf(monthOfYear+1);
                        if (m.length() == 1) {
                            m = "0" + m;
                        }

                        String d = String.valueOf(dayOfMonth);
                        if(d.length() == 1){
                            d = "0" + d;
                        }

                        selected_date.Return(y + "/" + m + "/" + d);
                    }
                },iYear, iMonth-1, iDay);

        int[] curDate = ncUtils.getCurrentDateShamsi();
        // Only the current Shamsi year and the ten years before it can be picked.
        datePickerDialog.setYearRange(curDate[0] - 10, curDate[0]);
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Toggles for the two TextWatchers. Each watcher's own setText fires onTextChanged again, and
     * the alternating flag makes that nested call only flip the flag back instead of reformatting
     * a second time.
     */
    boolean edHandlerMoney = false;
    boolean edHandlerMoneyC = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_add_trans_manually, container);


        // The location row is hidden and its switch unchecked only when isLocsEnabled is on and
        // neither fine nor coarse location permission is granted; otherwise the row shows with the
        // switch checked.
        if((AnalyzaAPP.getAppMAn(getContext()).isLocsEnabled()) && (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)){
            view.findViewById(R.id.linearLayoutDialogAddTransManuallyLocation).setVisibility(View.GONE);
            ((Switch)view.findViewById(R.id.switchDialogAddTransManuallyLocation)).setChecked(false);
        }else{
            view.findViewById(R.id.linearLayoutDialogAddTransManuallyLocation).setVisibility(View.VISIBLE);
            ((Switch)view.findViewById(R.id.switchDialogAddTransManuallyLocation)).setChecked(true);
        }

        ncUtils.setUpFont(view, 1, new int[]{R.id.textView37, R.id.textView38, R.id.txt_add_mnl_desc, R.id.add_trans_mnl_txt1, R.id.add_trans_mnl_txt2, R.id.add_trans_mnl_txt3, R.id.add_trans_mnl_txt4, R.id.add_trans_mnl_txt6}, new int[]{R.id.btn_add_mnl_date, R.id.btn_add_mnl_cancel, R.id.btn_add_mnl_submit, R.id.btn_add_mnl_time}, new int[]{R.id.add_trans_mnl_amnt, R.id.add_trans_mnl_cash});
        ncUtils.setUpFont(view, 2, new int[]{R.id.textView63}, null, null);

        // Converted once here so the balance field and the arithmetic in the amount watcher use
        // the same conversion as the amount field.
        if(show_cash >= 0){
            show_cash = Long.valueOf(ncUtils.getTomanFromRial(String.valueOf(show_cash), getContext()));
        }


        if(show_cash >= 0){
            String defMoney = ncUtils.getMoneyFromInt(String.valueOf(show_cash));
            final EditText ed_money = ((EditText)view.findViewById(R.id.add_trans_mnl_cash));
            ed_money.setText(defMoney);

            // In edit mode the balance field shows the item's stored cash instead of the passed
            // balance, and only then gets its own reformatting watcher.
            if(isEdit) {
                ed_money.setText(ncUtils.getTomanFromRial(this.inTr.cash, getContext()));

                ed_money.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if(edHandlerMoneyC){
                            edHandlerMoneyC = false;
                            // Reformats the typed text by parsing it with getIntFromMoney and
                            // formatting it with getMoneyFromInt; the cursor is then moved to the
                            // end because setText resets it.
                            ed_money.setText(ncUtils.getMoneyFromInt(String.valueOf(Long.valueOf(ncUtils.getIntFromMoney(ed_money.getText().toString())))));
                            ed_money.setSelection(ed_money.getText().toString().length());
                        }else{
                            edHandlerMoneyC = true;
                        }
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });
            }

            view.findViewById(R.id.lay_tr_man_cash).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.lay_tr_man_cash).setVisibility(View.GONE);
        }

        ((Switch)view.findViewById(R.id.switchDialogAddTransManuallyLocation)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), this.getString(R.string.VazirFontResourcePath)));

        // Edits keep the item's stored location, so the switch is hidden and submit leaves the
        // location field untouched.
        if(this.isEdit){
            view.findViewById(R.id.switchDialogAddTransManuallyLocation).setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.textView37)).setText(ncUtils.getCurrencyTitle(getContext()));
        ((TextView)view.findViewById(R.id.textView38)).setText(ncUtils.getCurrencyTitle(getContext()));

        // Must run before DialogFragment sets this view as the dialog's content after onCreateView
        // returns, since requesting a window feature after content is added throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((RadioButton)view.findViewById(R.id.radioButton1)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), this.getString(R.string.VazirFontResourcePath)));
        ((RadioButton)view.findViewById(R.id.radioButton2)).setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), this.getString(R.string.VazirFontResourcePath)));

        ((Switch)view.findViewById(R.id.switchDialogAddTransManuallyLocation)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only turning the switch on is checked; unchecking needs neither permission nor
                // GPS.
                if(isChecked) {

                    // Without either location permission the switch is turned back off, and the
                    // return skips the GPS check.
                    if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ncUtils.mySnackBar(view, "لطفا دسترسی خواندن موقعیت را به برنامه بدهید.");
                        ((Switch)view.findViewById(R.id.switchDialogAddTransManuallyLocation)).setChecked(false);
                        return;
                    }

                    LocationManager service = (LocationManager) getContext().getSystemService(getContext().LOCATION_SERVICE);
                    boolean enabled = service
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    // The switch stays on only when the GPS provider is enabled; other location
                    // providers are not considered.
                    if (!enabled) {
                        ncUtils.mySnackBar(view,"لطفا نخست جی‌پی‌اس تلفن همراه خود را روشن کنید!");
                        ((Switch)view.findViewById(R.id.switchDialogAddTransManuallyLocation)).setChecked(false);
                    }
                }
            }
        });

        // The amount starts as zero passed through the same conversion and formatting as real
        // amounts, and select-all on focus lets the first keystroke replace it.
        String defMoney = ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(String.valueOf(0), getContext()));
        final EditText ed_money = ((EditText)view.findViewById(R.id.add_trans_mnl_amnt));
        ed_money.setText(defMoney);
        ed_money.setSelectAllOnFocus(true);

        if(isEdit){
            ed_money.setText(ncUtils.getTomanFromRial(this.inTr.money, getContext()));

            // A type other than "1" or "2" leaves both radio buttons unchanged.
            if(inTr.type.equals("1")){
                ((RadioButton)view.findViewById(R.id.radioButton1)).setChecked(true);
            }else if(inTr.type.equals("2")){
                ((RadioButton)view.findViewById(R.id.radioButton2)).setChecked(true);
            }

            ((Button)view.findViewById(R.id.btn_add_mnl_date)).setText(inTr.date);
            ((Button)view.findViewById(R.id.btn_add_mnl_time)).setText(inTr.clock);
            ((EditText)view.findViewById(R.id.txt_add_mnl_desc)).setText(inTr.desc);
        }

        view.findViewById(R.id.btn_add_mnl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ed_money.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if(edHandlerMoney){
                    edHandlerMoney = false;
                    // Same normalize-and-reformat step as the balance watcher, applied to the
                    // amount field.
                    ed_money.setText(ncUtils.getMoneyFromInt(String.valueOf(Long.valueOf(ncUtils.getIntFromMoney(ed_money.getText().toString())))));

                    // The balance is recomputed from show_cash: type 1 subtracts the amount and
                    // type 2 adds it. A balance of 5000 with 1200 typed shows 3800 or 6200; with
                    // neither radio checked the balance field is left as it is.
                    if(show_cash >= 0) {
                        Long curr_money = Long.valueOf(ncUtils.getIntFromMoney(ed_money.getText().toString()));
                        if (((RadioButton) view.findViewById(R.id.radioButton1)).isChecked()) {
                            ((EditText) view.findViewById(R.id.add_trans_mnl_cash)).setText(ncUtils.getMoneyFromInt(String.valueOf(show_cash - curr_money)));
                        } else if (((RadioButton) view.findViewById(R.id.radioButton2)).isChecked()) {
                            ((EditText) view.findViewById(R.id.add_trans_mnl_cash)).setText(ncUtils.getMoneyFromInt(String.valueOf(show_cash + curr_money)));
                        }
                    }

                    // setText moves the cursor, so it is put back at the end for continued typing.
                    ed_money.setSelection(ed_money.getText().toString().length());
                }else{
                    edHandlerMoney = true;
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });


        int[] curDate = ncUtils.getCurrentDateShamsi();
        // Built without zero padding, so {1399, 3, 5} gives "1399/3/5"; submit passes it through
        // cleanDate.
        final String curDateStr = String.valueOf(curDate[0]) + "/" + String.valueOf(curDate[1]) + "/" + String.valueOf(curDate[2]);

        if(isEdit){
            ((Button)view.findViewById(R.id.btn_add_mnl_date)).setText(this.inTr.date);
        }else {
            ((Button) view.findViewById(R.id.btn_add_mnl_date)).setText(curDateStr);
        }
        view.findViewById(R.id.btn_add_mnl_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker opens on the date currently on the button, so a second pick starts
                // from the first one's result.
                ShowDatePicker(new fCallback() {
                                   @Override
                                   public void Return(String date) {
                                       // Any result shorter than eight characters falls back to
                                       // today's date string.
                                       if (date.length() >= 8) {
                                           ((Button) view.findViewById(R.id.btn_add_mnl_date)).setText(date);
                                       } else {
                                           ((Button) view.findViewById(R.id.btn_add_mnl_date)).setText(curDateStr);
                                       }
                                   }

                                   @Override
                                   public void Return(View v, String d) {

                                   }
                               },
                        String.valueOf(((Button)view.findViewById(R.id.btn_add_mnl_date)).getText()));
            }
        });

        // New items default to the current time padded to two digits, so 9:05 shows as "09:05".
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        String sHour = String.valueOf(hour);
        String sMinute = String.valueOf(minute);

        if(sHour.length() == 1){
            sHour = "0" + sHour;
        }
        if(sMinute.length() == 1){
            sMinute = "0" + sMinute;
        }

        if(isEdit){
            ((Button) view.findViewById(R.id.btn_add_mnl_time)).setText(this.inTr.clock);
        }else{
            ((Button) view.findViewById(R.id.btn_add_mnl_time)).setText(sHour + ":" + sMinute);
        }
        view.findViewById(R.id.btn_add_mnl_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                // In edit mode the picker opens at inTr.clock split on ':' rather than at the
                // button text, even if the time was changed earlier in this dialog.
                if(isEdit){
                    int[] pTime = ncUtils.getTimeParts(inTr.clock,':');
                    hour = pTime[0];
                    minute = pTime[1];
                }

                TimePickerDialog mTimePicker;
                // 24-hour picker; the selected hour and minute are joined unpadded and normalized
                // by cleanClock.
                mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        ((Button) view.findViewById(R.id.btn_add_mnl_time)).setText(ncUtils.cleanClock(String.valueOf(selectedHour) + ":" + String.valueOf(selectedMinute)));
                    }
                }, hour, minute, true);//Yes 24 hour time

                mTimePicker.setTitle("زمان تراکنش را مشخص کنید");
                mTimePicker.show();
            }
        });

        view.findViewById(R.id.btn_add_mnl_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If neither radio is checked, trType keeps its previous value, which is 1 on the
                // first submit.
                if (((RadioButton) view.findViewById(R.id.radioButton1)).isChecked()) {
                    trType = 1;
                } else if (((RadioButton) view.findViewById(R.id.radioButton2)).isChecked()) {
                    trType = 2;
                }

                // Amount and balance are normalized by parsing and reformatting, then converted
                // with getRialFromToman, the reverse of the conversion used when filling the
                // fields.
                trMoney = ncUtils.getRialFromToman(ncUtils.getMoneyFromInt(ncUtils.getIntFromMoney(String.valueOf(ed_money.getText()))), getContext());
                String trCash = ncUtils.getRialFromToman(ncUtils.getMoneyFromInt(ncUtils.getIntFromMoney(String.valueOf(((EditText) view.findViewById(R.id.add_trans_mnl_cash)).getText()))), getContext());

                trClock = ncUtils.cleanClock(String.valueOf(((Button) view.findViewById(R.id.btn_add_mnl_time)).getText()));
                trDate = ncUtils.cleanDate(String.valueOf(((Button) view.findViewById(R.id.btn_add_mnl_date)).getText()));

                trDesc = String.valueOf(((EditText) view.findViewById(R.id.txt_add_mnl_desc)).getText());

                Switch saveLocationSwitch = (Switch) view.findViewById(R.id.switchDialogAddTransManuallyLocation);
                // Only new items take the switch state; edits keep location from whatever was set
                // before, and the TransItem uses inTr.location instead.
                if (saveLocationSwitch.isChecked() && !isEdit) {
                    location = new String[]{"1"};
                }else if(!isEdit){
                    location = null;
                }

                // isNumber is checked first, so Long.valueOf only sees numeric text; zero or
                // negative amounts keep the dialog open with a message.
                if (ncUtils.isNumber(trMoney) && Long.valueOf(trMoney) > 0) {

                    if (call_trans != null && isEdit) {
                        // A hidden balance row means the balance field was never set from a
                        // balance, so edits keep the item's stored cash.
                        if (show_cash < 0) {
                            trCash = inTr.cash;
                        }
                        // Edits keep ids, tag, maintex and location from inTr and replace only the
                        // values the dialog shows.
                        call_trans.Return(new TransItem(inTr.ncid, inTr.nsid, inTr.ncaccid, inTr.nsaccid, String.valueOf(trType), trMoney, trClock, trDate, trCash, inTr.tag, trDesc, inTr.maintex, inTr.location));
                    } else if (call_trans != null) {
                        // Without a balance row a new item is stored with an empty cash string.
                        if (show_cash < 0) {
                            trCash = "";
                        }
                        // New items get empty ids, tag and maintex.
                        call_trans.Return(new TransItem("", "", "", "", String.valueOf(trType), trMoney, trClock, trDate, trCash, "", trDesc,"", location));
                    }
                    // Reached for any valid amount, including when call_trans is null.
                    dismiss();
                } else {
                    ncUtils.ShowLittleMessageLong(getContext(), "مقدار تراکنش قابل قبول نیست");
                }
            }
        });

        return view;
    }
}
