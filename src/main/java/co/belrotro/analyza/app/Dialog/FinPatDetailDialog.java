/*
 * Shows a tag title, a logo and a vertical list of FinPatCard items, with a label that closes the
 * dialog. newInstance stores the title, image id and cards directly on fields. onCreateView reads
 * them to fill the header and builds an AdopterFinPatChild over the list for the RecyclerView.
 * onCreate only logs a screen view, and onStart stretches the window to full width.
 */
package co.belrotro.analyza.app.Dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Helper.AdopterFinPatChild;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.FinPatCard;
import co.belrotro.nlengine.BankInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class FinPatDetailDialog extends DialogFragment {

    String parent_tag;
    /**
     * The adapter receives this same list in onCreateView.
     */
    ArrayList<FinPatCard> finPatCards;
    private Tracker mTracker;
    String screenName = "FinPat Detail";
    /**
     * -1 means no image was given; onCreateView then falls back to ic_tag_bill.
     */
    int img_id = -1;

    /**
     * Values go on fields, not arguments. A re-created instance therefore has a null title and
     * list, and img_id of -1.
     */
    public static FinPatDetailDialog newInstance(String parent_tag, int img_id, ArrayList<FinPatCard> finPatCards) {
        FinPatDetailDialog frag = new FinPatDetailDialog();

        frag.parent_tag = parent_tag;
        frag.img_id = img_id;
        frag.finPatCards = finPatCards;

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTracker = AnalyzaAPP.getDefaultTracker(getContext());
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    // inflate UI
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_fin_pat_detail, container);


        // set fonts

        ncUtils.setUpFont(view, 1, new int[]{R.id.txt_tag_parent}, null, null);

        // The close label gets its font in a separate call, with a different first setting from
        // the title.
        ncUtils.setUpFont(view, 2, new int[]{R.id.textView}, null, null);

        // remove title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        ((TextView) view.findViewById(R.id.txt_tag_parent)).setText(parent_tag);

        // close button
        view.findViewById(R.id.textView).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // With newInstance(tag, -1, cards) the logo is ic_tag_bill. Any other value is passed as a
        // drawable id to BankInfo.getImageRes, whose bitmap is shown.
        if (img_id == -1)
            ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(BankInfo.getImageRes(view.getContext(), R.drawable.ic_tag_bill));
        else
            ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(BankInfo.getImageRes(view.getContext(), img_id));

        // list of child cards
        AdopterFinPatChild adopterFinPatCard = new AdopterFinPatChild(getContext(), finPatCards);

        // A LinearLayoutManager lays the cards out vertically by default.
        LinearLayoutManager glm = new LinearLayoutManager(getActivity());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(glm);
        // The list is shown as passed in; nothing here sorts or filters it.
        recyclerView.setAdapter(adopterFinPatCard);

        return view;
    }
}
