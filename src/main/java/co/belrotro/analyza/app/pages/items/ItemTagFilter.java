/*
 * Builds a tree of checkbox rows for picking which tags to include. A parent row holds one child
 * row per sub-tag and stays checked only while all of its children are checked. Each row keeps
 * last_state so that fcall fires only when its check state really changes; changes made through
 * setChecked or setTagChecked do not fire it. getSelectedTags turns the checked rows into names,
 * writing child tags as "parent>child".
 */
package co.belrotro.analyza.app.pages.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.Helper.DropDownBox;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;

import java.util.ArrayList;

public class ItemTagFilter {

    /**
     * Inflated row; isChecked, setChecked and setTagChecked do nothing useful while it is null.
     */
    View m_view = null;
    /**
     * Child rows. This stays null for a leaf and for a parent built with null or empty tag_child,
     * and getSelectedTags then treats the row as a leaf.
     */
    ItemTagFilter[] tags_child = null;
    /**
     * Last check state this row acted on, compared against the checkbox to tell a real change from
     * a repeat.
     */
    boolean last_state = false;
    String tag_name;

    /**
     * Leaf constructor: the box starts checked, and fcall is called without a null check, so it
     * must be non-null.
     */
    public ItemTagFilter(View MainParentView, final String[] tag_parent, final fCallback fcall) {
        LayoutInflater inflater = (LayoutInflater) MainParentView.getContext().getSystemService(MainParentView.getContext().LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_filter_tag, null);
        ((TextView) view.findViewById(R.id.txt_tag_name)).setText(tag_parent[1]);
        tag_name = tag_parent[1];
        ncUtils.setUpFont(view, 1, new int[]{R.id.txt_tag_name}, null, null);
        ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(true);
        last_state = true;
        view.findViewById(R.id.lay_tag_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row click flips the box itself, unlike the checkbox listener below, whose
                // box has already flipped by the time onClick runs.
                if (((CheckBox) view.findViewById(R.id.checkBox3)).isChecked()) {
                    ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(false);
                } else {
                    ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(true);
                }

                if (last_state != isChecked()) {
                    last_state = isChecked();
                    fcall.Return("1");
                }
            }
        });
        view.findViewById(R.id.checkBox3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (last_state != isChecked()) {
                    last_state = isChecked();
                    fcall.Return("1");
                }
            }
        });
        view.findViewById(R.id.lay_tag_child).setVisibility(View.GONE);
        m_view = view;
    }

    public ItemTagFilter(View MainParentView, final String[] tag_parent, final String[][] tag_child, final fCallback fcall) {
        LayoutInflater inflater = (LayoutInflater) MainParentView.getContext().getSystemService(MainParentView.getContext().LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_filter_tag, null);
        ((TextView) view.findViewById(R.id.txt_tag_name)).setText(tag_parent[1]);
        tag_name = tag_parent[1];
        ncUtils.setUpFont(view, 2, new int[]{R.id.txt_tag_name}, null, null);

        ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(true);
        last_state = true;
        if (tag_child != null && tag_child.length > 0) {

            ((LinearLayout) view.findViewById(R.id.lay_scView5)).removeAllViews();
            tags_child = new ItemTagFilter[tag_child.length];
            // The parent is checked only while every child is checked
            fCallback change_call = new fCallback() {
                @Override
                public void Return(String s) {
                    // Example: with three children of which one is unchecked, flag becomes true
                    // and the parent box is cleared; once all three are checked, the parent is
                    // checked again. Every child change also reports "1" upward.
                    boolean flag = false;
                    for (ItemTagFilter tag_item : tags_child) {
                        if (!tag_item.isChecked()) {
                            flag = true;
                            break;
                        }
                    }
                    ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(!flag);
                    last_state = flag ? false : true;
                    if (fcall != null) {
                        fcall.Return("1");
                    }
                }

                @Override
                public void Return(View v, String s) {

                }
            };
            for (int i = 0; i < tag_child.length; i++) {
                tags_child[i] = new ItemTagFilter(MainParentView, tag_child[i], change_call);
                ((LinearLayout) view.findViewById(R.id.lay_scView5)).addView(tags_child[i].getLayout());
            }

            // Pushes the parent's new state to every child through setChecked, which does not
            // trigger change_call, then reports once upward.
            view.findViewById(R.id.checkBox3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (last_state != isChecked()) {
                        last_state = isChecked();
                        for (int i = 0; i < tags_child.length; i++) {
                            tags_child[i].setChecked(last_state);
                        }
                        if (fcall != null) {
                            fcall.Return("1");
                        }
                    }
                }
            });
            // In a parent with children the row click only expands or collapses the child block;
            // checking is done on the box itself.
            view.findViewById(R.id.lay_tag_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final View v_child = view.findViewById(R.id.lay_tag_child);
                    if (v_child.getVisibility() == View.GONE) {
                        DropDownBox a = new DropDownBox(v_child, 250, DropDownBox.EXPAND);
                        v_child.startAnimation(a);
                    } else {
                        DropDownBox a = new DropDownBox(v_child, 250, DropDownBox.COLLAPSE);
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                v_child.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        v_child.startAnimation(a);
                    }
                }
            });
        } else {

            // A parent with null or empty tag_child toggles its box from the row click and records
            // last_state, but does not call fcall.
            view.findViewById(R.id.lay_tag_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (((CheckBox) view.findViewById(R.id.checkBox3)).isChecked()) {
                        ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(false);
                        last_state = false;
                    } else {
                        ((CheckBox) view.findViewById(R.id.checkBox3)).setChecked(true);
                        last_state = true;
                    }
                }
            });
        }
        view.findViewById(R.id.lay_tag_child).setVisibility(View.GONE);
        m_view = view;
    }

    /**
     * Example: parent "Food" with "Lunch" checked and "Snacks" not gives {"Food>Lunch"}, since the
     * parent is then unchecked. With nothing checked, a parent returns an empty array while a leaf
     * returns null.
     */
    public String[] getSelectedTags() {
        String[] tags_ch = null;

        if (tags_child == null) {
            if (isChecked()) {
                return new String[]{tag_name};
            } else {
                return null;
            }
        } else {
            ArrayList<String> tags = new ArrayList<String>();
            if (isChecked()) {
                tags.add(tag_name);
            }
            // Child tags are reported as "parent>child"
            for (int i = 0; i < tags_child.length; i++) {
                if (tags_child[i].isChecked()) {
                    tags.add(tag_name + ">" + tags_child[i].tag_name);
                }
            }

            tags_ch = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                tags_ch[i] = tags.get(i);
            }
        }
        return tags_ch;
    }

    /**
     * Sets the box and last_state without calling fcall; the parent uses it to sync its children.
     */
    private void setChecked(boolean t) {
        if (m_view != null) {
            ((CheckBox) m_view.findViewById(R.id.checkBox3)).setChecked(t);
            last_state = t;
        }
    }

    /**
     * Cascades to the children only when t differs from last_state. The box is set in either case,
     * and fcall is never called.
     */
    public void setTagChecked(boolean t) {
        if (m_view != null) {

            if (last_state != t) {
                last_state = t;
                if (tags_child != null) {
                    for (int i = 0; i < tags_child.length; i++) {
                        tags_child[i].setChecked(last_state);
                    }
                }
            }

            ((CheckBox) m_view.findViewById(R.id.checkBox3)).setChecked(t);
        }
    }

    /**
     * Reads the live checkbox rather than last_state, and gives false before a view exists.
     */
    public boolean isChecked() {
        if (m_view != null) {
            return ((CheckBox) m_view.findViewById(R.id.checkBox3)).isChecked();
        } else {
            return false;
        }
    }

    /**
     * Gives the row full width and content height inside a LinearLayout parent, replacing its
     * layout params on every call.
     */
    public View getLayout() {
        m_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return m_view;
    }
}
