/*
 * Lists the installed apps a user can share the play store URL through, in a RecyclerView whose
 * layout manager is set up with the value 2. The URL is read from the arguments in onCreate and
 * handed to every adapter row. getAllInstalledApp stores the list the presenter returns, and
 * showInstalledAppList wraps that list in a ShareViaAdapter. The list must therefore be loaded
 * before it is shown, or the adapter receives null.
 */
package com.veldania.myaccount.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veldania.R;
import com.veldania.adapter.ShareViaAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.ShareDataViaBean;
import com.veldania.contracters.ShareViaFragmentContracter;
import com.veldania.presenters.ShareViaFragmentPresenter;
import com.veldania.utils.CommonUtils;

import java.util.Hashtable;
import java.util.List;

public class ShareViaFragment extends Fragment implements ShareViaFragmentContracter.Views {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Null until getAllInstalledApp runs.
     */
    private List<ShareDataViaBean> shareAppDatalist;
    private ShareViaFragmentPresenter presenter;
    /**
     * Defaults to "" when the key is absent, and stays null when there are no arguments at all.
     */
    private String playStoreUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * onCreate method
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            playStoreUrl = getArguments().getString("play_store_url", "");
    }

    /**
     * inflate fragment layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_via, container, false);
    }

    /**
     * view create life cycle method
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ShareViaFragmentPresenter(this);
        // initViews is reached through the presenter created here.
        presenter.initView(view);
    }

    /**
     * init views of the fragment
     */
    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        CommonUtils.setRecyclerViewLayoutManager(context, recyclerView, 2);


        try {
            Hashtable<String, Object> contextData = new Hashtable<String, Object>();
            contextData.put("cat.metalevprop", "RFS:SRS:Screen");
            contextData.put("cat.sublevprop", "RFS:SRS:Screen");
            contextData.put("cat.leaflevprop", "RFS:SRS:Screen");
            // Tracking errors are only printed, so the view still loads.
            OmnitureTrackingHelper.trackState(getContextValue(), "RFS:SRS:Screen", contextData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getAllInstalledApp() {
        shareAppDatalist = presenter.getAllInstalledApp();
    }

    @Override
    public void showInstalledAppList() {
        recyclerView.hasFixedSize();
        recyclerView.setAdapter(new ShareViaAdapter(shareAppDatalist, playStoreUrl));
    }

    @Override
    public Context getContextValue() {
        return context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; if the fragment is created again, onCreate reads the URL from its
        // arguments once more.
        if (playStoreUrl != null)
            playStoreUrl = null;
    }
}
