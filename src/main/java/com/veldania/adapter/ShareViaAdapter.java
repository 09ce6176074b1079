/*
 * Shows a grid of share targets, three to a row, in a RecyclerView; each slot is a text label with
 * the app's icon above it. The adapter keeps the flat list of app entries and the link to share.
 * onBindViewHolder maps each row to three consecutive list indices, and each filled slot gets a
 * click listener that sends the link as plain text to that app's package. The context used to
 * resize icons and start the share is captured in onCreateViewHolder, so it is set before any bind
 * or click needs it.
 */
package com.veldania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.bean.ShareDataViaBean;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class ShareViaAdapter extends RecyclerView.Adapter<ShareViaAdapter.ItemViewHolder> {

    /**
     * Text placed in every share intent as EXTRA_TEXT.
     */
    private String playStoreurl;
    private List<ShareDataViaBean> shareDataViaBeanList;
    /**
     * Taken from the parent in onCreateViewHolder and null until the first holder is created;
     * resizeDrawable and the click listeners both read it.
     */
    private Context context;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItem1;
        TextView tvItem2;
        TextView tvItem3;

        private ItemViewHolder(View itemView) {
            super(itemView);
            tvItem1 = (TextView) itemView.findViewById(R.id.tv_item1);
            tvItem2 = (TextView) itemView.findViewById(R.id.tv_item2);
            tvItem3 = (TextView) itemView.findViewById(R.id.tv_item3);
        }
    }

    public ShareViaAdapter(List<ShareDataViaBean> shareDataViaBeanList,String playStoreurl) {
        this.shareDataViaBeanList = shareDataViaBeanList;
        this.playStoreurl = playStoreurl;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_sharevia, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // Maps the row to list indices. For example, row 2 uses indices 6, 7 and 8. An index past
        // the end of the list gives null, and that slot is cleared.
        int itemPosition = (position * 3);
        int nextItemPosition = itemPosition + 1;
        int thirdItemPosition = itemPosition + 2;
        final ShareDataViaBean shareDataViaBeanOne = itemPosition < shareDataViaBeanList.size() ? shareDataViaBeanList.get(itemPosition) : null;
        final ShareDataViaBean shareDataViaBeanTwo = nextItemPosition < shareDataViaBeanList.size() ? shareDataViaBeanList.get(nextItemPosition) : null;
        final ShareDataViaBean shareDataViaBeanThree = thirdItemPosition < shareDataViaBeanList.size() ? shareDataViaBeanList.get(thirdItemPosition) : null;

        if (shareDataViaBeanOne != null) {
            holder.tvItem1.setText(shareDataViaBeanOne.appName);
            holder.tvItem1.setCompoundDrawablesWithIntrinsicBounds(null, resizeDrawable(shareDataViaBeanOne.drawableIcon), null, null);
            // The listener captures the list index, not the row position, so a click looks up the
            // entry this slot shows.
            holder.tvItem1.setOnClickListener(onClick(itemPosition, playStoreurl));
        } else {
            // Clearing the text, icon and listener matters because holders are recycled; without
            // it, an empty slot in a short last row would keep the app and click target of the row
            // the holder showed before.
            holder.tvItem1.setText(null);
            holder.tvItem1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tvItem1.setOnClickListener(null);
        }

        if (shareDataViaBeanTwo != null) {
            holder.tvItem2.setText(shareDataViaBeanTwo.appName);
            holder.tvItem2.setCompoundDrawablesWithIntrinsicBounds(null, resizeDrawable(shareDataViaBeanTwo.drawableIcon), null, null);
            holder.tvItem2.setOnClickListener(onClick(nextItemPosition, playStoreurl));
        } else {
            holder.tvItem2.setText(null);
            holder.tvItem2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tvItem2.setOnClickListener(null);
        }
        if (shareDataViaBeanThree != null) {
            holder.tvItem3.setText(shareDataViaBeanThree.appName);
            holder.tvItem3.setCompoundDrawablesWithIntrinsicBounds(null, resizeDrawable(shareDataViaBeanThree.drawableIcon), null, null);
            holder.tvItem3.setOnClickListener(onClick(thirdItemPosition, playStoreurl));
        } else {
            holder.tvItem3.setText(null);
            holder.tvItem3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.tvItem3.setOnClickListener(null);
        }
    }

    /**
     * Rounds up by adding 2 before the integer division. For example, 7 apps give (7 + 2) / 3 = 3
     * rows, and the last row holds only index 6. A null list gives 0 rows.
     */
    @Override
    public int getItemCount() {
        // three apps per row
        return shareDataViaBeanList == null ? 0 : (shareDataViaBeanList.size() + 2) / 3;
    }

    /**
     * Builds a listener that shares the url through ACTION_SEND as text/plain with a fixed
     * subject, limited by setPackage to the package of the entry at position. If building or
     * starting the intent throws, for example when no activity in that package handles it, the
     * exception is logged and nothing else happens.
     */
    private View.OnClickListener onClick(final int position, final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Refer & Earn");
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.setType("text/plain");
                    intent.setPackage(shareDataViaBeanList.get(position).packageName);
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
    }

    /**
     * Scales the icon's bitmap to 50dp on each side, converted to pixels for the current activity,
     * so every slot shows an icon of one size. Any failure, such as a null drawable, a drawable
     * that is not a BitmapDrawable, or a context that is not an Activity, falls back to returning
     * the given drawable unchanged.
     */
    private Drawable resizeDrawable(Drawable image) {
        try {
            Bitmap b = ((BitmapDrawable) image).getBitmap();
            Bitmap bitmapResized = Bitmap.createScaledBitmap(b, AppUtils2.dpToPxTyped((Activity) context, 50), AppUtils2.dpToPxTyped((Activity) context, 50), true);
            return new BitmapDrawable(context.getResources(), bitmapResized);
        } catch (Exception e) {
            return image;
        }
    }
}
