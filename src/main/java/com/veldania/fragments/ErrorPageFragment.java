/*
 * Shows an error page with two actions: open the "uri" argument in another app that can view it,
 * or return home through the host activity. onCreate reads the uri, onCreateView inflates the
 * page, and onActivityCreated binds the listeners once the view exists, because bindClickListeners
 * looks its buttons up through getView().
 */
package com.veldania.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.R;

import java.util.List;

public class ErrorPageFragment extends Fragment {
    /**
     * Keeps this empty default if reading the arguments throws, for example when there are none.
     */
    private String uri = "";

    private void bindClickListeners() {
        TextView openLink = getView().findViewById(R.id.open_link);
        openLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Open the link in the first app other than this one that can handle it
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Takes the first resolved activity whose class name does not contain
                    // HomeActivity's name. It then starts that package's launch intent, retargeted
                    // to the matched component with the view action and the uri. If that package
                    // has no launch intent, nothing opens, and the loop stops anyway. Any
                    // exception is printed.
                    List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo resolveInfo : resInfo) {
                        if(!resolveInfo.activityInfo.name.contains(HomeActivity.class.getName())) {
                            Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                            ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            if (intent1 != null) {
                                intent1.setAction(Intent.ACTION_VIEW);
                                intent1.setComponent(cn);
                                intent1.setData(Uri.parse(uri));
                                startActivity(intent1);
                            }
                            break;
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        TextView continueShopping = getView().findViewById(R.id.continue_shopping);
        continueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a HomeActivity.
                if(getActivity()!=null){
                    ((HomeActivity)getActivity()).goHome();
                }
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without a container no view is created.
        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.error_loading_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView() returns the inflated page when the listeners are
        // bound.
        bindClickListeners();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getArguments();
            uri = extras.getString("uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
