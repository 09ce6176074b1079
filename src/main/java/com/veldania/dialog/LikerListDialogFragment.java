/*
 * Bottom sheet listing the users who liked a product. The liker list arrives in the fragment
 * arguments under "list", is read in onCreate, and fills a count label and a RecyclerView in
 * onViewCreated. The close icon dismisses the sheet.
 */
package com.veldania.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldania.R;
import com.veldania.adapter.FriendsLikerAdapter;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;
import com.veldania.utils.AppUtils;

import java.util.ArrayList;

public class LikerListDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener
{
    /**
     * Stays null when no arguments were set. The view is then shown without a count or adapter.
     */
    private ArrayList<PDPFriendsLikerListBean> likers;
    /**
     * Set in onAttach, which runs before onCreateView, so it is available in onViewCreated for the
     * layout manager and adapter.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            likers = getArguments().getParcelableArrayList("list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_bottomsheet_pdp_liker_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        TextView count = (TextView) view.findViewById(R.id.tv_liker_count);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(this);

        // A null or empty list leaves the count text and list as the layout defines them.
        if (likers != null && !likers.isEmpty())
        {
            // For example, three likers show "3 People Liked".
            count.setText(likers.size() + " People Liked");
            recyclerView.hasFixedSize();
            AppUtils.setRecyclerLayoutManager(context, recyclerView, 2);

            recyclerView.setAdapter(new FriendsLikerAdapter(context, likers));
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onClick(View v)
    {
        // The only view registered with this listener is the close icon.
        switch (v.getId())
        {
            case R.id.iv_close:

                dismiss();
                break;
        }
    }
}
