/*
 * Shows an error page with two actions: opening the stored address in another app, or returning to
 * the home screen. onCreate reads the "uri" argument into a field, onCreateView inflates the
 * layout, and onActivityCreated then calls displayPage, which needs the view to exist because it
 * finds both buttons through getView. The host activity is expected to be HomeActivity, since the
 * continue button casts to it.
 */
package com.veldania.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.R;

import java.util.List;

public class ErrorLoadingPageFragment extends Fragment {

    /**
     * Address to open; it stays empty when no "uri" argument was given.
     */
    String uri = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the fragment has no arguments, getArguments returns null and the call below throws;
        // the exception is caught, so uri keeps its empty default.
        try{
            Bundle b =getArguments();
            uri = b.getString("uri");
        }catch (Exception e){
            e.printStackTrace();;
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a container no view is built, so the fragment shows nothing.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.error_loading_page, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        displayPage();
    }

    public void displayPage(){
        // This runs after onActivityCreated, when getView already returns the layout inflated in
        // onCreateView.
        TextView openInBrowserButton = (TextView)getView().findViewById(R.id.open_link);
        openInBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent marketBrowser = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(uri));

                    final PackageManager packageManager = getActivity().getPackageManager();
                    // Lists every activity that can handle ACTION_VIEW for this address, which may
                    // include this app's own.
                    final List<ResolveInfo> list = packageManager.queryIntentActivities(marketBrowser, 0);

                    // open the link in the first other app that can handle it, skipping our own activity
                    for(final ResolveInfo resolveInfo : list){
                        final ActivityInfo activityInfo = resolveInfo.activityInfo;

                        // Entries whose class name contains HomeActivity are passed over so the
                        // link opens outside this app.
                        if(activityInfo.name.contains(HomeActivity.class.getName())){
                        } else {
                            // The package's launch intent is reused and redirected: its action,
                            // component and data are replaced so it opens the link in that exact
                            // activity.
                            Intent intent2 = getActivity().getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                            ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                            if(intent2 != null){
                                intent2.setAction(Intent.ACTION_VIEW);
                                intent2.setComponent(cn);
                                intent2.setData(Uri.parse(uri));
                                startActivity(intent2);
                            }

                            break;
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView continueButton = (TextView)getView().findViewById(R.id.continue_shopping);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks that the fragment is still attached when the click arrives, before
                // casting the host to HomeActivity.
                if(getActivity()!=null){
                    ((HomeActivity)getActivity()).logoClick();
                }
            }
        });
    }
}
