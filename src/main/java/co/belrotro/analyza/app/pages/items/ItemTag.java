/*
 * Builds one row of a tag list and wires its popup menu to edit, add-child and delete dialogs that
 * write to the tag database. A row is either a parent tag with an expandable block of child rows,
 * or a single leaf row. Each tag arrives as a String array holding the numeric id at index 0 and
 * the display name at index 1. The parent constructor builds its children with the leaf
 * constructor, passing its own child container as the view to remove them from, and wraps their
 * click callback so a click reports parent and child names together. Callers take the finished row
 * from getLayout.
 */
package co.belrotro.analyza.app.pages.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.belrotro.analyza.app.AnalyzaAPP;
import co.belrotro.analyza.app.Data.DataStore;
import co.belrotro.analyza.app.Dialog.AreUSureToRmvDialog;
import co.belrotro.analyza.app.Dialog.InputOneTextWithTitleDialog;
import co.belrotro.analyza.app.Helper.DropDownBox;
import co.belrotro.analyza.app.Helper.ncUtils;
import co.belrotro.analyza.app.R;
import co.belrotro.analyza.app.structures.fCallback;
import co.belrotro.analyza.app.structures.fCallbackA;

public class ItemTag {
    /**
     * Inflated row, assigned at the end of either constructor; getLayout returns it, so it must
     * not be read before construction ends.
     */
    View rootView = null;

    /**
     * Parent-row constructor. With a non-empty tag_child it shows an icon, builds one leaf row per
     * child and makes a click on the row expand or collapse them. With null or empty tag_child it
     * reports clicks like a leaf but still shows the icon and offers the parent menu with its add
     * action. parentView4Del must be the LinearLayout this row sits in, because delete removes the
     * row from it.
     */
    public ItemTag(final Activity MainParent, final String[] tag_parent, final String[][] tag_child, final View parentView4Del, final fCallbackA fcallback) {

        LayoutInflater inflater = (LayoutInflater) MainParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_tag_main, null);
        ((TextView) view.findViewById(R.id.txt_tag_name)).setText(tag_parent[1]);
        // Weight 2 here against 1 in the leaf constructor sets parent rows apart from child rows.
        ncUtils.setUpFont(view, 2, new int[]{R.id.txt_tag_name}, null, null);
        // The logo starts GONE and is only shown again by the icon lookup below.
        view.findViewById(R.id.img_tag_logo).setVisibility(View.GONE);

        if (tag_child != null && tag_child.length > 0) {
            // Icon choice: an empty stored icon name, or a name that tagIconResourceRslvr maps to
            // -1, falls back to ic_tag_bill. A bitmap that fails to decode leaves the logo
            // INVISIBLE, so the row keeps its spacing.
            String tagIcon = AnalyzaAPP.getAppMAn(view.getContext()).getTagIconFromTagName(tag_parent[1]);
            if (tagIcon.equals("")) {
                Bitmap bmp = getImage(view.getContext(), R.drawable.ic_tag_bill);
                if (bmp == null) {
                    view.findViewById(R.id.img_tag_logo).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.img_tag_logo).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(bmp);
                }
            } else {
                int resId = ncUtils.tagIconResourceRslvr(tagIcon);
                if (resId != -1) {
                    Bitmap bmp = getImage(view.getContext(), resId);
                    if (bmp == null) {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(bmp);
                    }
                } else {
                    Bitmap bmp = getImage(view.getContext(), R.drawable.ic_tag_bill);
                    if (bmp == null) {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(bmp);
                    }
                }
            }
            ((LinearLayout) view.findViewById(R.id.lay_scView5)).removeAllViews();
            for (int i = 0; i < tag_child.length; i++) {
                // Each child is a leaf whose delete removes it from this row's lay_scView5. Its
                // click is forwarded as {parent name, child name}, reading tag_parent[1] at click
                // time, so a rename through ShowEdit shows up here too.
                View v = new ItemTag(MainParent, tag_child[i], view.findViewById(R.id.lay_scView5), new fCallbackA() {
                    @Override
                    public void Return(String[] s) {
                        if (fcallback != null)
                            fcallback.Return(new String[]{tag_parent[1], s[0]});
                    }
                }).getLayout();
                ((LinearLayout) view.findViewById(R.id.lay_scView5)).addView(v);
            }
            // Toggles the child block. When it is GONE this runs an EXPAND animation; otherwise it
            // runs a COLLAPSE animation that sets the block GONE only once the animation ends, so
            // the next click sees GONE and expands again.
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
            // Without children the icon is resolved the same way, and a row click reports only
            // this tag's name.
            String tagIcon = AnalyzaAPP.getAppMAn(view.getContext()).getTagIconFromTagName(tag_parent[1]);
            if (tagIcon.equals("")) {
                Bitmap bmp = getImage(view.getContext(), R.drawable.ic_tag_bill);
                if (bmp == null) {
                    view.findViewById(R.id.img_tag_logo).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.img_tag_logo).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(bmp);
                }
            } else {
                int resId = ncUtils.tagIconResourceRslvr(tagIcon);
                if (resId != -1) {
                    Bitmap bmp = getImage(view.getContext(), resId);
                    if (bmp == null) {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(bmp);
                    }
                } else {
                    Bitmap bmp = getImage(view.getContext(), R.drawable.ic_tag_bill);
                    if (bmp == null) {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.INVISIBLE);
                    } else {
                        view.findViewById(R.id.img_tag_logo).setVisibility(View.VISIBLE);
                        ((ImageView) view.findViewById(R.id.img_tag_logo)).setImageBitmap(bmp);
                    }
                }
            }
            view.findViewById(R.id.lay_tag_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fcallback != null) {
                        fcallback.Return(new String[]{tag_parent[1]});
                    }
                }
            });
        }

        // Menu for the parent row: edit renames, delete removes the tag together with its
        // children, and add creates a new child under it.
        view.findViewById(R.id.btn_tag_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(MainParent, view.findViewById(R.id.btn_tag_menu));
                popupMenu.getMenuInflater().inflate(R.menu.mnu_tag_item_parent, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_menu_action_edit:
                                ShowEdit(MainParent, tag_parent, view);
                                return true;
                            case R.id.popup_menu_action_delete:

                                // The parent id comes first, followed by the ids of all its children
                                String[] del_tag_id = null;
                                // Example: with two children the array has three slots, {parentId,
                                // child0Id, child1Id}; with null or empty tag_child it has one
                                // slot for the parent id.
                                del_tag_id = new String[tag_child != null && tag_child.length > 0 ? tag_child.length + 1 : 1];
                                del_tag_id[0] = tag_parent[0];
                                for (int i = 0; tag_child != null && i < tag_child.length; i++) {
                                    del_tag_id[i + 1] = tag_child[i][0];
                                }
                                ShowDelete(MainParent, del_tag_id, parentView4Del, view);
                                return true;
                            case R.id.popup_menu_action_add:
                                ShowAdd(MainParent, tag_parent, view, fcallback);
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        // The child block starts collapsed whichever branch ran above.
        view.findViewById(R.id.lay_tag_child).setVisibility(View.GONE);
        rootView = view;
    }

    /**
     * Leaf-row constructor: no icon, lighter font, a menu limited to edit and delete, and a click
     * that reports {name} through fcallback when one is given.
     */
    public ItemTag(final Activity MainParent, final String[] tag_parent, final View parentView4Del, final fCallbackA fcallback) {

        LayoutInflater inflater = (LayoutInflater) MainParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_tag_main, null);
        view.findViewById(R.id.img_tag_logo).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txt_tag_name)).setText(tag_parent[1]);
        ncUtils.setUpFont(view, 1, new int[]{R.id.txt_tag_name}, null, null);
        view.findViewById(R.id.btn_tag_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MainParent, view.findViewById(R.id.btn_tag_menu));
                popupMenu.getMenuInflater().inflate(R.menu.mnu_tag_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_menu_action_edit:
                                ShowEdit(MainParent, tag_parent, view);
                                return true;
                            case R.id.popup_menu_action_delete:
                                // Deleting a leaf removes only its own id.
                                ShowDelete(MainParent, new String[]{tag_parent[0]}, parentView4Del, view);
                                return true;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
        view.findViewById(R.id.lay_tag_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fcallback != null) {
                    fcallback.Return(new String[]{tag_parent[1]});
                }
            }
        });
        view.findViewById(R.id.lay_tag_child).setVisibility(View.GONE);
        rootView = view;
    }

    /**
     * Decodes a drawable scaled down by a power of two. It returns null if resId is negative or
     * decoding throws, and the callers treat null as "hide the logo".
     */
    private Bitmap getImage(Context ctx, int resId) {
        Bitmap bitmap = null;
        if (resId > -1) {
            try {

                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass only reads the drawable's width and height into o, without
                // allocating pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(ctx.getResources(), resId, o);

                // Halve the sample size until either side would drop below REQUIRED_SIZE
                final int REQUIRED_SIZE = 128;
                int scale = 1;
                // Example: a 512x300 source first gives scale 2, because 512/1/2=256 and
                // 300/1/2=150 both reach 128. It stops there, because 512/2/2=128 still reaches
                // 128 but 300/2/2=75 does not, so the image decodes at about 256x150.
                while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                        o.outHeight / scale / 2 >= REQUIRED_SIZE)
                    scale *= 2;

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                // inSampleSize makes the decoder keep one pixel in every scale pixels along each
                // side.
                bitmap = BitmapFactory.decodeResource(ctx.getResources(), resId, o2);
            } catch (Exception ex) {
            }
        }
        return bitmap;
    }

    /**
     * Opens a text dialog prefilled with the current name. On confirm it stores the new name and
     * renames the tag on every transaction that carried the old one.
     */
    private void ShowEdit(final Activity MainParent, final String[] tag_text, final View view) {

        String default_name = tag_text[1];
        InputOneTextWithTitleDialog.newInstance(MainParent.getString(R.string.tag_item_edit_desc), MainParent.getString(R.string.tag_item_edit_title), default_name, new fCallback() {
            @Override
            public void Return(String s) {
                // Writing into the shared array means the constructors' click and menu closures,
                // which hold the same array, use the new name from now on.
                tag_text[1] = s;

                DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(MainParent.getApplicationContext()).getDbStore().new TagDb();
                // The stored text is read before setText, so the old value is still known for the
                // transaction update below.
                String current_tag_text = tgDb.getTagText(Integer.valueOf(tag_text[0]));
                tgDb.setText(Integer.valueOf(tag_text[0]), tag_text[1]);
                String new_tag_text = tgDb.getTagText(Integer.valueOf(tag_text[0]));
                ((TextView) view.findViewById(R.id.txt_tag_name)).setText(tag_text[1]);

                DataStore.TransactionDb transDb = AnalyzaAPP.getAppMAn(MainParent.getApplicationContext()).getDbStore().new TransactionDb();
                // Transactions refer to tags by text, so they are moved from the old text to the
                // text read back after the write.
                transDb.setTagWithTagName(current_tag_text, new_tag_text);
                // Reloaded last, after both tables have been updated.
                AnalyzaAPP.getAppMAn(MainParent).loadSyncdesk();
            }

            @Override
            public void Return(View v, String s) {

            }
        }).show(((AppCompatActivity) MainParent).getSupportFragmentManager(), "InputTextDialog");
    }

    /**
     * Opens an empty text dialog and creates a child tag under tag_text's id. A createTag result
     * below zero is treated as failure and shown as a snackbar.
     */
    private void ShowAdd(final Activity MainParent, final String[] tag_text, final View view, final fCallbackA fcallback) {

        InputOneTextWithTitleDialog.newInstance(MainParent.getResources().getString(R.string.tag_item_add_desc), MainParent.getResources().getString(R.string.tag_item_add_title), new fCallback() {
            @Override
            public void Return(String s) {
                final String tag_text_c = s;
                DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(MainParent.getApplicationContext()).getDbStore().new TagDb();
                int tag_id = tgDb.createTag(tag_text_c, Integer.valueOf(tag_text[0]));
                if (tag_id > -1) {
                    // The new child is a leaf placed in lay_scView5 and reports {parent name,
                    // child name}, like the children built in the constructor.
                    View v = new ItemTag(MainParent, new String[]{String.valueOf(tag_id), tag_text_c}, view.findViewById(R.id.lay_scView5), new fCallbackA() {
                        @Override
                        public void Return(String[] s) {
                            if (fcallback != null)
                                fcallback.Return(new String[]{tag_text[1], s[0]});
                        }
                    }).getLayout();
                    ((LinearLayout) view.findViewById(R.id.lay_scView5)).addView(v);
                    // The child block is made visible so the new row shows at once; this also
                    // means the next row click collapses it.
                    view.findViewById(R.id.lay_tag_child).setVisibility(View.VISIBLE);

                    // Replaces whatever click listener the row had with the expand/collapse
                    // toggle. For a parent built without children, that was the leaf-style {name}
                    // report.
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
                    ncUtils.mySnackBar(view, MainParent.getString(R.string.tag_item_add_problem));
                }
            }

            @Override
            public void Return(View v, String s) {

            }
        }).show(((AppCompatActivity) MainParent).getSupportFragmentManager(), "InputTextDialog");
    }

    /**
     * Asks for confirmation, and only when the dialog returns "yes" removes every id in tag_id
     * from the database. It then removes del_view from view, which must be a LinearLayout.
     */
    private void ShowDelete(final Activity MainParent, final String[] tag_id, final View view, final View del_view) {

        AreUSureToRmvDialog.newInstance(new fCallbackA() {
            @Override
            public void Return(String[] s) {
                if (s[0].equals("yes")) {
                    DataStore.TagDb tgDb = AnalyzaAPP.getAppMAn(MainParent.getApplicationContext()).getDbStore().new TagDb();
                    for (int i = 0; i < tag_id.length; i++) {
                        // Ids are kept as strings, so each is parsed with Integer.valueOf, which
                        // throws on a non-numeric entry.
                        tgDb.removeTag(Integer.valueOf(tag_id[i]));
                    }
                    ncUtils.mySnackBar(view, MainParent.getString(R.string.tag_item_delete_successfully));
                    ((LinearLayout) view).removeView(del_view);
                }
            }
        }, MainParent.getString(R.string.tag_item_delete_title), MainParent.getString(R.string.tag_item_delete_desc)).show(((AppCompatActivity) MainParent).getSupportFragmentManager(), "AreYouSureDialog");
    }

    /**
     * Gives the row full width and content height inside a LinearLayout parent, replacing its
     * layout params on every call.
     */
    public View getLayout() {
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return rootView;
    }
}
