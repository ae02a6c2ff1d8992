/*
 * Shows the user's tags as a list of parent tags, each with its child tags. The user can pick a
 * tag, add a new one, or clear the choice, and the result goes back through the fCallbackA given
 * at creation. onCreateView reads every tag row from the tag database and groups the rows into
 * parents and children. It then adds one ItemTag view per parent to the scroll layout. A pick
 * passes the row to the stored callback and then closes the page with onBackPressed, and a clear
 * passes null the same way. The analytics Tracker is fetched in onCreate, and every listener
 * reports events through it, so onCreate must run before any click is handled.
 */
package co.belrotro.analyza.app.pages.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.HintInfoDialog;
import co.belrotro.analyza.app.Dialog.InputOneTextWithTitleDialog;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.pages.items.ItemTag;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class page4 extends Fragment {
    /**
     * Set only by newInstance; the no-argument constructor leaves it null. Each use is guarded by
     * a null check, so without a callback a pick or clear neither returns a value nor closes the
     * page.
     */
    private fCallbackA fcallback;
    /**
     * Assigned in onCreate and read by every click handler and by ShowAdd.
     */
    private Tracker mTracker;

    String screenName = "FragmentPage 4 - Tag";

    public page4() {

    }

    /**
     * Attaches the callback directly to the new instance instead of passing it through arguments,
     * so it is held only in memory.
     */
    public static page4 newInstance(fCallbackA f) {
        page4 fragment = new page4();
        fragment.fcallback = f;
        return fragment;
    }

    /**
     * Sends one screen view each time the fragment is created, with screenName as the screen
     * label.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get the mTracker object for this app (defined in the AnalyzaAPP Class)
        mTracker =  AnalyzaAPP.getDefaultTracker(getContext());
        //Set the screen name for the mTracker:
        mTracker.setScreenName(screenName);
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds the tag list from the database on every call, so tags added elsewhere appear the next
     * time the view is created.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_page4, container, false);

        //setup font
        ncUtils.setUpFont(view, 2, new int[]{R.id.textView11}, null, null);
        ncUtils.setUpFont(view, 1, new int[]{R.id.textView18}, null, null);

        //Get Tags data
        final DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TagDb();
        // Each row is used by index: 0 is the tag id, 1 its text, 2 the parent id, and a row whose
        // column 4 equals "-1" is skipped in both grouping passes.
        String[][] all_tags = tgDb.getTagAll();
        // A null or empty result goes straight to the empty-state layout, and the scroll view
        // stays hidden.
        if(all_tags != null && all_tags.length > 0){
            view.findViewById(R.id.lay_tags_null).setVisibility(View.GONE);
            view.findViewById(R.id.ns_view1).setVisibility(View.VISIBLE);

            // These two lists are parallel: tags_childs.get(j) holds the children of
            // tags_parents.get(j), and both grow together in the first pass.
            ArrayList<String[]> tags_parents = new ArrayList<>();
            ArrayList<ArrayList<String[]>> tags_childs = new ArrayList<>();

            //----------- build data tag
            for (int i = 0; i< all_tags.length; i++){
                // A row counts as a parent when its parent field is "", "-1" or "null". For
                // example, row {"5","Work","-1",…,"0"} becomes parent ["5","Work"] with an empty
                // child list.
                if(all_tags[i][2].equals("") || all_tags[i][2].equals("-1") || all_tags[i][2].equals("null")){
                    if(!all_tags[i][4].equals("-1")){
                        tags_parents.add(new String[]{all_tags[i][0], all_tags[i][1]});
                        tags_childs.add(new ArrayList<String[]>());
                    }
                }
            }
            // The second pass must run after all parents are collected. A row
            // {"9","Meeting","5",…,"0"} matches parent id "5" and is appended to that parent's
            // children. A child whose parent id matches no collected parent is dropped, and break
            // keeps only the first match when parent ids repeat.
            for (int i = 0; i< all_tags.length; i++){
                if(!all_tags[i][2].equals("") && !all_tags[i][2].equals("-1") && !all_tags[i][2].equals("null")){
                    if(!all_tags[i][4].equals("-1")) {
                        for (int j = 0; j < tags_parents.size(); j++) {
                            if (all_tags[i][2].equals(tags_parents.get(j)[0])) {
                                tags_childs.get(j).add(new String[]{all_tags[i][0], all_tags[i][1]});
                                break;
                            }
                        }
                    }
                }
            }

            //convert arraylist to array
            if(tags_parents.size() > 0) {
                // Copies the lists into arrays because ItemTag takes String arrays. A parent with
                // no children gets a null child array rather than an empty one.
                String[][] str_tag_parent = new String[tags_parents.size()][];
                String[][][] str_tag_child = new String[tags_parents.size()][][];
                for (int i = 0; i < tags_parents.size(); i++) {
                    str_tag_parent[i] = tags_parents.get(i);
                    if (tags_childs.get(i).size() > 0) {
                        str_tag_child[i] = new String[tags_childs.get(i).size()][];
                        for (int j = 0; j < tags_childs.get(i).size(); j++) {
                            str_tag_child[i][j] = tags_childs.get(i).get(j);
                        }
                    } else
                        str_tag_child[i] = null;
                }

                // Each ItemTag receives the scroll container. Its getLayout result is then added
                // to that same container, in the order the parents were found.
                for (int i = 0; i < tags_parents.size(); i++) {
                    View v = new ItemTag(getActivity(), str_tag_parent[i], str_tag_child[i], view.findViewById(R.id.lay_scView4), new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            // A pick from a listed tag forwards the chosen row and then pops this
                            // page.
                            if (fcallback != null) {
                                fcallback.Return(s);
                                getActivity().onBackPressed();
                            }
                        }
                    }).getLayout();
                    ((LinearLayout) view.findViewById(R.id.lay_scView4)).addView(v);
                }
            }
            else{
                // Reached when rows existed but none qualified as a parent, for example when every
                // row had a parent id or a column 4 of "-1". The page then looks the same as with
                // no tags at all.
                view.findViewById(R.id.lay_tags_null).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ns_view1).setVisibility(View.GONE);
            }

        }
        else{
            view.findViewById(R.id.lay_tags_null).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ns_view1).setVisibility(View.GONE);
        }

        // --------------- listeners
        view.findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button opens the input dialog. The callback given here both returns the
                // new tag when it is picked and closes the page, and it shadows the field inside
                // ShowAdd.
                ShowAdd(getActivity(), view, new fCallbackA() {
                    @Override
                    public void Return(String[] s) {
                        if (fcallback != null) {
                            fcallback.Return(s);
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        });

        //clear Tag
        view.findViewById(R.id.imageViewCancelTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set category and action tags for this mTracker event:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Tags").setAction("Clear tag pressed").build());

                // Clearing sends null as the result, so the receiver must treat null as "no tag"
                // and not as a missing value.
                if (fcallback != null) {
                    fcallback.Return(null);
                    getActivity().onBackPressed();
                }
            }
        });


        //Hint information
        view.findViewById(R.id.imageView).setOnClickListener(new View.OnClickListener() {
            // Logs the tap and then shows the hint dialog with a fixed title and body text.
            @Override
            public void onClick(View v) {
                //Set category and action tags for this mTracker event:
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Tags").setAction("Hint Information icon pressed").build());

                //Show Information dialog
                HintInfoDialog.newInstance(
                        "\u062a\u06cc\u062a\u0631 \u0631\u0627\u0647\u0646\u0645\u0627\u06cc\u06cc",
                        "\u0644\u0648\u0631\u0645 \u0627\u06cc\u067e\u0633\u0648\u0645 \u0645\u062a\u0646 \u0633\u0627\u062e\u062a\u06af\u06cc \u0628\u0627 \u062a\u0648\u0644\u06cc\u062f \u0633\u0627\u062f\u06af\u06cc \u0646\u0627\u0645\u0641\u0647\u0648\u0645 \u0627\u0632 \u0635\u0646\u0639\u062a \u0686\u0627\u067e \u0648 \u0628\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0637\u0631\u0627\u062d\u0627\u0646 \u06af\u0631\u0627\u0641\u06cc\u06a9 \u0627\u0633\u062a. \u0686\u0627\u067e\u06af\u0631\u0647\u0627 \u0648 \u0645\u062a\u0648\u0646 \u0628\u0644\u06a9\u0647 \u0631\u0648\u0632\u0646\u0627\u0645\u0647 \u0648 \u0645\u062c\u0644\u0647 \u062f\u0631 \u0633\u062a\u0648\u0646 \u0648 \u0633\u0637\u0631\u0622\u0646\u0686\u0646\u0627\u0646 \u06a9\u0647 \u0644\u0627\u0632\u0645 \u0627\u0633\u062a \u0648 \u0628\u0631\u0627\u06cc \u0634\u0631\u0627\u06cc\u0637 \u0641\u0639\u0644\u06cc \u062a\u06a9\u0646\u0648\u0644\u0648\u0698\u06cc \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0648 \u06a9\u0627\u0631\u0628\u0631\u062f\u0647\u0627\u06cc \u0645\u062a\u0646\u0648\u0639 \u0628\u0627 \u0647\u062f\u0641 \u0628\u0647\u0628\u0648\u062f \u0627\u0628\u0632\u0627\u0631\u0647\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631\u062f\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f. \u06a9\u062a\u0627\u0628\u0647\u0627\u06cc \u0632\u06cc\u0627\u062f\u06cc \u062f\u0631 \u0634\u0635\u062a \u0648 \u0633\u0647 \u062f\u0631\u0635\u062f \u06af\u0630\u0634\u062a\u0647\u060c \u062d\u0627\u0644 \u0648 \u0622\u06cc\u0646\u062f\u0647 \u0634\u0646\u0627\u062e\u062a \u0641\u0631\u0627\u0648\u0627\u0646 \u062c\u0627\u0645\u0639\u0647 \u0648 \u0645\u062a\u062e\u0635\u0635\u0627\u0646 \u0631\u0627 \u0645\u06cc \u0637\u0644\u0628\u062f \u062a\u0627 \u0628\u0627 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631\u0647\u0627 \u0634\u0646\u0627\u062e\u062a \u0628\u06cc\u0634\u062a\u0631\u06cc \u0631\u0627 \u0628\u0631\u0627\u06cc \u0637\u0631\u0627\u062d\u0627\u0646 \u0631\u0627\u06cc\u0627\u0646\u0647 \u0627\u06cc \u0639\u0644\u06cc \u0627\u0644\u062e\u0635\u0648\u0635 \u0637\u0631\u0627\u062d\u0627\u0646 \u062e\u0644\u0627\u0642\u06cc \u0648 \u0641\u0631\u0647\u0646\u06af \u067e\u06cc\u0634\u0631\u0648 \u062f\u0631 \u0632\u0628\u0627\u0646 \u0641\u0627\u0631\u0633\u06cc \u0627\u06cc\u062c\u0627\u062f \u06a9\u0631\u062f.")
                        .show(getFragmentManager(), "");
            }
        });


        // The listeners above capture this view, so the later additions in ShowAdd go into the
        // same layout instance.
        return view;
    }


    //adding tag
    private void ShowAdd(final Activity mainView, final View view, final fCallbackA fcallback) {
        //Set category and action tags for this mTracker event:
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Tags").setAction("Add Tag Button Pressed").build());

        // Shows a one-field dialog whose description and title come from string resources. Only
        // the String overload of the callback does work here.
        InputOneTextWithTitleDialog.newInstance(
                mainView.getResources().getString(R.string.tag_item_add_desc),
                mainView.getResources().getString(R.string.tag_item_add_title),

                //here call back
                new fCallback() {
                    @Override
                    public void Return(String s) {
                        String tag_text_c = s;

                        //add tag
                        DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(getContext()).getDbStore().new TagDb();
                        // createTag returns the new row id; a negative value is treated as
                        // failure.
                        int tag_id = tgDb.createTag(tag_text_c);
                        // Any id from 0 upward counts as success. Only -1 and below take the
                        // failure branch.
                        if(tag_id > -1) {
                            //show the new tag in the list
                            View v = new ItemTag(mainView, new String[]{String.valueOf(tag_id), tag_text_c}, null, view.findViewById(R.id.lay_scView4), new fCallbackA() {
                                @Override
                                public void Return(String[] s) {
                                    // This fcallback is the parameter, not the field. With the
                                    // callback passed from the add button, picking the new tag
                                    // also closes the page.
                                    if (fcallback != null)
                                        fcallback.Return(s);
                                }
                            }).getLayout();
                            ((LinearLayout) view.findViewById(R.id.lay_scView4)).addView(v);
                            // Switches away from the empty-state layout, because the first tag
                            // added from an empty list must become visible.
                            view.findViewById(R.id.lay_tags_null).setVisibility(View.GONE);
                            view.findViewById(R.id.ns_view1).setVisibility(View.VISIBLE);

                            //Set category and action tags for this mTracker event:
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("Tags").setAction("Adding a Tag Done Successfully").build());

                        } else {
                            // Failure only shows a snackbar and logs an event. The dialog result
                            // is dropped, and the list is left unchanged.
                            ncUtils.mySnackBar(view, getString(R.string.tag_item_add_problem));

                            //Set category and action tags for this mTracker event:
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("Tags").setAction("Adding a Tag Failed!").build());
                        }
                    }

                    // Kept empty to satisfy the fCallback interface; this dialog path never needs
                    // the view-based result.
                    @Override
                    public void Return(View view, String bundleI) {}
                }

        ).show(getFragmentManager(), "InputTextDialog");
    }


    /**
     * Only calls through to the superclass; the callback is not taken from the host context here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only calls through to the superclass, so fcallback is still held after detaching.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
