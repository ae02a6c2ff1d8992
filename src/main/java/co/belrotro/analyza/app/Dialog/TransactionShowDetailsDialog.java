package co.belrotro.analyza.app.Dialog;

import android.os.Bundle;

import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.TransItem;

/**
 * Read-only view of one transaction in the hint dialog: type and amount as the title; date,
 * clock, description and SMS text as the body; and the OK button.
 */
public class TransactionShowDetailsDialog extends HintInfoDialog {
    TransItem trans;

    public static TransactionShowDetailsDialog newInstance(TransItem trans) {
        TransactionShowDetailsDialog frag = new TransactionShowDetailsDialog();
        frag.trans = trans;
        frag.withOk = true;
        frag.screenName = "Dialog TransactionShowDetails";
        return frag;
    }

    /**
     * Type "1" is a withdrawal, any other a deposit.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        hint_text_title = getString(trans.type.equals("1") ? R.string.trans_type_b : R.string.trans_type_v) + ": "
                + ncUtils.getMoneyFromInt(ncUtils.getTomanFromRial(trans.money, getContext())) + " " + ncUtils.getCurrencyTitle(getContext());
        hint_text_body = trans.date + "  " + trans.clock + "\n" + trans.desc + "\n\n" + trans.maintex;
        super.onCreate(savedInstanceState);
    }
}
