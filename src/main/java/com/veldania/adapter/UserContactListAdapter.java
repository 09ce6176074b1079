/*
 * Lists the user's contacts with a checkbox each, and when the "sync_new_contacts" preference is
 * true it inserts a sync strip at position 1. Adapter positions are mapped to list indices around
 * that strip. The preference is read again on each count, type and position lookup, so clearing it
 * from the strip's click removes the strip from later lookups. Checking a contact writes
 * isSelected back into the shared list and bolds the name without a rebind.
 */
package com.veldania.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.myaccount.UserContactBean;
import com.veldania.contracters.ContactListFragmentContracter;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.List;

/**
 * UserContactListAdapter shows the user's contacts, with an optional strip for
 * syncing newly added contacts, using the viewHolder pattern
 */
public class UserContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Caller's list, updated in place; a null list gives an item count of zero.
     */
    private List<UserContactBean> userContactBeanList;
    private ContactListFragmentContracter.Views contracterView;
    /**
     * Six avatar background colours, chosen by list index modulo six.
     */
    private String[] colorCode = {"#97a6bf", "#efb775", "#73a1ee", "#82ddb1", "#f6a882", "#caa4df"};

    public UserContactListAdapter(List<UserContactBean> list, ContactListFragmentContracter.Views contracterView) {
        userContactBeanList = list;
        this.contracterView = contracterView;
    }

    private boolean showNewContactSyncLayout() {
        return PrefsHelper.getBoolean(contracterView.getContextValue(), "sync_new_contacts", false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE.TYPE_NEW_CONTACT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_new_added_contact_sync, viewGroup, false);
            return new NewContactSyncStripViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_user_contact_list, viewGroup, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof NewContactSyncStripViewHolder) {
            NewContactSyncStripViewHolder newContactSyncStripViewHolder = (NewContactSyncStripViewHolder) viewHolder;
            // The strip only gets a click listener, which hides it and asks for sync permission.
            newContactSyncStripViewHolder.viewLayout.setOnClickListener(setOnClick(position));
        } else {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            // Converts the adapter position into a list index so the strip does not shift
            // contacts.
            int pos = getPosition(position);
            UserContactBean contactBean = userContactBeanList.get(pos);
            if (contactBean.name != null && contactBean.name.trim().length() > 0) {
                itemViewHolder.tvName.setText(contactBean.name);
                // The avatar letter is the first non-blank character upper-cased, e.g. "  sam"
                // gives "S".
                itemViewHolder.tvNameIcon.setText(String.valueOf(Character.toUpperCase(contactBean.name.trim().charAt(0))));
            }
            if (contactBean.isSelected) {
                itemViewHolder.tvName.setTypeface(null, Typeface.BOLD);
            } else {
                itemViewHolder.tvName.setTypeface(null, Typeface.NORMAL);
            }
            // refer_and_earn is formatted with the stored referral amount from
            // "invite_referral_cb_new", or 0 when it is unset.
            itemViewHolder.tvMessage.setText(String.format(contracterView.getContextValue().getResources().getString(R.string.refer_and_earn), PrefsHelper.getInt(contracterView.getContextValue(), "invite_referral_cb_new", 0)));
            // Detach the recycled holder's listener so it does not update the previous row
            itemViewHolder.checkBox.setOnCheckedChangeListener(null);
            itemViewHolder.checkBox.setChecked(contactBean.isSelected);
            itemViewHolder.checkBox.setOnCheckedChangeListener(setCheck(pos, itemViewHolder));
            try {
                // mutate() gives this row its own drawable state, so colouring layer2 does not
                // recolour other avatars that share the resource. Index 7 uses colorCode[1]. A
                // cast or colour failure is logged, and the icon keeps its earlier background.
                GradientDrawable background = (GradientDrawable) ((LayerDrawable) contracterView.getContextValue().getResources().getDrawable(R.drawable.color_filter_drawable_without_stroke).mutate()).findDrawableByLayerId(R.id.layer2);
                background.setColor(Color.parseColor(colorCode[pos % 6]));
                itemViewHolder.tvNameIcon.setBackground(background);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    private int getPosition(int pos) {
        // With the strip shown, positions after 1 move back one. Three contacts give four rows:
        // position 0 is contact 0, position 1 is the strip, and positions 2 and 3 are contacts 1
        // and 2.
        return (showNewContactSyncLayout() && pos > 1) ? pos - 1 : pos;
    }

    @Override
    public int getItemViewType(int position) {
        // Each non-strip row returns its own position as its type, and onCreateViewHolder inflates
        // the contact layout for any type other than TYPE_NEW_CONTACT.
        if (position == 1 && showNewContactSyncLayout()) {
            return VIEW_TYPE.TYPE_NEW_CONTACT;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra row holds the strip while the preference is on.
        return (userContactBeanList == null) ? 0 : showNewContactSyncLayout() ? userContactBeanList.size() + 1 : userContactBeanList.size();
    }

    class NewContactSyncStripViewHolder extends RecyclerView.ViewHolder {
        View viewLayout;

        private NewContactSyncStripViewHolder(View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.rl_main);

        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvNameIcon;
        TextView tvMessage;
        CheckBox checkBox;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            tvNameIcon = (TextView) itemView.findViewById(R.id.tv_name_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_item);
        }
    }

    /**
     * pos is the list index rather than the adapter position, so the update reaches the right
     * contact even with the strip shown; the holder is restyled directly instead of rebound.
     */
    private CompoundButton.OnCheckedChangeListener setCheck(final int pos, final ItemViewHolder itemViewHolder) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (userContactBeanList != null) {
                    UserContactBean contactBean = userContactBeanList.get(pos);
                    contactBean.isSelected = b;
                    userContactBeanList.set(pos, contactBean);
                }
                if (b) {
                    itemViewHolder.tvName.setTypeface(null, Typeface.BOLD);
                } else {
                    itemViewHolder.tvName.setTypeface(null, Typeface.NORMAL);
                }
            }
        };
    }

    private View.OnClickListener setOnClick(int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the preference drops the strip from the next count and type lookups;
                // the fragment view then handles the sync permission check.
                PrefsHelper.putBoolean(contracterView.getContextValue(), "sync_new_contacts", false);
                contracterView.checkForSyncPermission();
            }
        };
    }

    /**
     * Type ids set far above ordinary row positions so they do not clash with the position-valued
     * types from getItemViewType.
     */
    private interface VIEW_TYPE {
        int TYPE_NEW_CONTACT = 999998;
        int TYPE_CONTACT_LIST = 999999;
    }
}
