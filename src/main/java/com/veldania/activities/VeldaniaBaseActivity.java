package com.veldania.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.PermissionCheckListener;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity to manage fragments
 */
public abstract class VeldaniaBaseActivity extends AppCompatActivity {
    /**
     * True from onStop until the next onResume. It therefore stays true while the activity is
     * started but not yet resumed.
     */
    public boolean isStopped = false;
    private static final int REQUEST_CODE_PERMISSION = 222;
    private Toolbar mToolbar;
    private PermissionCheckListener permissionCheckListener;

    /**
     * Lifecycle method
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Saved state is cleared right after saving
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            super.onSaveInstanceState(outState);
            // This runs after super has written the view and fragment state. A recreated activity
            // therefore receives an empty bundle and restores no fragments or view state from it.
            outState.clear();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            isStopped = false;
            // HomeActivity is excluded. When the layout has ll_headerWrap, the toolbar's own
            // elevation is zeroed and the 14f shadow moves to the header wrap instead.
            if (!((Object) this instanceof HomeActivity)) {
                if (findViewById(R.id.ll_headerWrap) == null)
                    CommonUtils.setElevationOnView(findViewById(R.id.toolbar), findViewById(R.id.view_layout_seperator), 14f);
                else {
                    CommonUtils.setElevationOnView(findViewById(R.id.toolbar), 0f);
                    CommonUtils.setElevationOnView(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_seperator), 14f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * utility method to replace the current fragment in container_fragment
     *
     * @param fragment fragment to show
     * @param tag      name of fragment
     */
    public void replaceFragment(final Fragment fragment, String tag) {

        try {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // No back stack entry is made for this replacement, and tag is used only in the log.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // replace fragment and commit
            ft.replace(R.id.container_fragment, fragment);
            // commit is applied later, not on return. It throws once state has been saved, and the
            // catch below then drops the change.
            ft.commit();
            Log.d("Veldania", "Fragment Replaced" + tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * utility method to add a fragment to container_fragment and push it to the back stack
     *
     * @param fragment fragment to add
     * @param tag      name of fragment
     */
    public void addFragment(Fragment fragment, String tag) {
        try {
            // Runs before the transaction, so a visible fragment of the same type is popped first
            // instead of being stacked.
            manageSingleInstanceFragment(fragment);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // add fragment and commit
            ft.add(R.id.container_fragment, fragment).addToBackStack(tag)
                    .commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * utility method to add a fragment to container_fragment and push it to the back stack
     *
     * @param fragment fragment to add
     * @param tag      name of fragment
     */
    public void addCLPFragment(Fragment fragment, String tag) {
        try {

            // Unlike addFragment, this skips manageSingleInstanceFragment, so a fragment of the
            // same type can be stacked on the visible one.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // add fragment and commit
            ft.add(R.id.container_fragment, fragment).addToBackStack(tag)
                    .commit();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * utility method to add a fragment to container_fragment
     *
     * @param fragment    fragment to add
     * @param tag         name of fragment
     * @param isAddToBack boolean flag to decide whether fragment should be pushed to Stack or not
     */
    public void addFragment(Fragment fragment, String tag, boolean isAddToBack) {

        try {
            manageSingleInstanceFragment(fragment);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (isAddToBack) {
                ft.add(R.id.container_fragment, fragment).addToBackStack(tag)
                        .commit();

            } else {
                ft.add(R.id.container_fragment, fragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * utility method to handle single instance fragment:
     * pops the visible fragment when another one of the same kind is added
     *
     * @param fragment fragment about to be added
     */
    private void manageSingleInstanceFragment(Fragment fragment) {
        // Only these three fragment types are limited to one visible instance, and instanceof also
        // matches their subclasses. The pop is immediate, so the old entry is gone before the new
        // add is committed.
        Fragment lastFragment = AppUtils2.getCurrentFragment(this);
        if (lastFragment != null) {
            if (lastFragment instanceof CategoryListFragment && fragment instanceof CategoryListFragment) {

                popFragment();

            } else if (lastFragment instanceof WebViewFragment && fragment instanceof WebViewFragment) {
                popFragment();
            } else if (lastFragment instanceof ReferAndEarnFragment && fragment instanceof ReferAndEarnFragment) {
                popFragment();
            }
        }
    }

    /**
     * utility method to pop all fragments from back stack
     */
    public void popAllFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // popBackStackImmediate applies each pop synchronously, so the count shrinks on every
            // pass and the loop ends at zero.
            while (fm.getBackStackEntryCount() != 0) {
                fm.popBackStackImmediate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * utility method to pop fragment from back stack immediately
     */
    public void popFragment() {

        try {
            // pop fragment from back stack
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Synchronous pop: the top entry is gone by the time this returns, so callers can add
            // right after.
            fragmentManager.popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * utility method to pop fragment from back stack
     */
    public void popCurrentFragment() {

        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Queued pop: the entry is removed on a later pass of the main thread, not when this
            // returns.
            fragmentManager.popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to return the toolbar instance used by activity
     *
     * @return toolbar instance
     */
    public Toolbar getToolbar() {

        return mToolbar;

    }

    protected void setToolBar(final String title) {
        // Needs a layout with toolbar and iv_veldania_icon views, so call this after
        // setContentView.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        AppUtils2.setTitleSpan(getSupportActionBar(), title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
        mToolbar.setNavigationIcon(R.drawable.ic_action_drawer_arrow);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Keyboard hiding and back navigation are in separate try blocks, so a failure to
                // hide the keyboard still lets back run.
                try {

                    AppUtils2.hideKeyboard(VeldaniaBaseActivity.this);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                try {

                    onBackPressed();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }
        });
    }

    /**
     * Method to set white toolbar
     *
     * @param title
     */
    protected void setWhiteToolBar(final String title) {
        // Same as setToolBar but with a white background and a close icon. The same view
        // requirements apply.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        AppUtils2.setTitleSpan(getSupportActionBar(), title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.white));

        mToolbar.setNavigationIcon(R.drawable.ic_close_black);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AppUtils2.hideKeyboard(VeldaniaBaseActivity.this);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                try {
                    onBackPressed();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }
        });
    }

    /**
     * Method to add fragment as per animation selection
     *
     * @param fragment
     * @param tag
     * @param isAddToBack
     * @param animationType 0: slide in from right, 1: fade, 2: slide in from bottom
     */
    public void addFragment(Fragment fragment, String tag, boolean isAddToBack, int animationType) {
        try {

            manageSingleInstanceFragment(fragment);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any other animationType adds the fragment with no custom animations.
            if (animationType == 0) {
                ft.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right);
            } else if (animationType == 1) {
                // Pop-enter is 0, so the fragment underneath reappears without animation when this
                // one is popped.
                ft.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out,
                        0, R.anim.abc_fade_out);
            } else if (animationType == 2) {
                // Slides up on entry and down on pop. Exit and pop-enter are 0, so the fragment
                // below does not animate.
                ft.setCustomAnimations(R.anim.slide_in_up,
                        0, 0,
                        R.anim.slide_out_down);
            }
            // Only the back-stack branch tolerates a commit after state is saved. The other branch
            // throws in that case, and the add is logged and dropped.
            if (isAddToBack) {
                ft.add(R.id.container_fragment, fragment).addToBackStack(tag)
                        .commitAllowingStateLoss();

            } else {
                ft.add(R.id.container_fragment, fragment).commit();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    protected void setActionBarSubtitle(String subtitleStr) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(subtitleStr);
    }

    /**
     * Method to check permissions and request the missing ones
     *
     * @param listener         listener to be invoked to get response
     * @param hasExplanation   whether an explanation dialog is shown before requesting
     * @param permissionsTypes permission type codes
     */
    public void checkPermissions(final PermissionCheckListener listener, boolean hasExplanation, int... permissionsTypes) {

        // The listener is kept in a field. A second call made before the first request returns
        // sends that earlier answer to the newer listener.
        permissionCheckListener = listener;

        // Create object for list
        List<String> permissionsList = new ArrayList<>();

        // Looping through permissions types
        for (int index = 0; index < permissionsTypes.length; index++) {

            // Checking permission type
            switch (permissionsTypes[index]) {

                // Codes not listed below add nothing. If no listed permission is missing, the list
                // stays empty and the listener is told true at once.
                case 100:
                    isPermissionNeeded(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    break;

                case 102:
                    isPermissionNeeded(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;

                case 103:
                    isPermissionNeeded(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    break;

                case 107:
                    isPermissionNeeded(permissionsList, android.Manifest.permission.CAMERA);
                    break;

                case 108:
                    // Contacts also asks for storage write access
                    isPermissionNeeded(permissionsList, android.Manifest.permission.READ_CONTACTS);
                    // A permission named by two codes is added once per code. For example,
                    // WRITE_EXTERNAL_STORAGE comes from both 102 and 108, so the list and the
                    // dialog text can hold it twice.
                    isPermissionNeeded(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;

                default:
                    break;
            }

        }

        startPermissionDialog(permissionsList, hasExplanation);

    }

    /**
     * Method to check whether permission is already granted or not
     *
     * @param permissionList List to hold the permission name in case its not granted
     * @param permStr        string containing the permission name
     */
    private void isPermissionNeeded(List<String> permissionList, String permStr) {
        try {

            // Only permissions not yet granted are added. If the check throws, the permission is
            // left out and treated as not needing a request.
            if (ContextCompat.checkSelfPermission(this, permStr) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permStr);
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Method to check granted permission list size
     *
     * @param permissionList            List to hold the permission name in case its not granted
     * @param hasExplanationMessageShow boolean flag to decide whether we have to explain this
     *                                  permission explicitly or not
     */
    private void startPermissionDialog(List<String> permissionList, boolean hasExplanationMessageShow) {
        //     Check permission size
        if (permissionList.isEmpty()) {
            // Nothing is missing here. The listener is called synchronously, before
            // checkPermissions returns, and no system request is made.
            permissionCheckListener.onPermissionGranted(true);

        } else {
            if (hasExplanationMessageShow) {
                // The explanation dialog requests the permissions only when its positive button is
                // pressed. Cancelling it leaves the listener uncalled.
                showPermissionInfo(permissionList, false);
            } else {

                ActivityCompat.requestPermissions(VeldaniaBaseActivity.this, permissionList.toArray(new String[0]), REQUEST_CODE_PERMISSION);
            }
        }
    }

    /**
     * Method to start dialog according to permission needed
     *
     * @param permissionsList   List to hold the permission name in case its not granted
     * @param showSettingDialog whether to point the user to the app settings instead
     */
    private void showPermissionInfo(final List<String> permissionsList, boolean showSettingDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Get Title Of Alert Box
        String alertBoxTitle = getAlertBoxTitle(permissionsList);

        builder.setTitle(getString(R.string.permission_required));

        // Settings mode follows a denial for which the system offers no rationale. Its positive
        // button opens this app's details screen in system settings instead of requesting again.
        if (showSettingDialog) {

            builder.setMessage(getString(R.string.def_perm_req_txt));

            builder.setPositiveButton(getString(R.string.app_setting_txt), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent i = new Intent();
                    i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    if (AppUtils2.isNotEmpty(getPackageName())) {
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                        dialog.cancel();
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });

        } else {

            // Html.fromHtml renders the bold, line-break and font markup built by
            // getAlertBoxTitle.
            builder.setMessage(Html.fromHtml(alertBoxTitle));

            builder.setPositiveButton(getString(R.string.give_permission), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    ActivityCompat.requestPermissions(VeldaniaBaseActivity.this, permissionsList.toArray(new String[0]), REQUEST_CODE_PERMISSION);
                    dialog.cancel();

                }
            });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });

        }


        //Create alert dialog
        AlertDialog dialog = builder.create();
        // Neither back nor a touch outside closes the dialog; only its buttons do.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Method to get Title of Dialog Box
     *
     * @param permissionsList list permission
     * @return title string
     */
    private String getAlertBoxTitle(List<String> permissionsList) {
        // Each known permission adds a bold title followed by a grey description. Every entry
        // after the first is preceded by two line breaks. For CAMERA then ACCESS_FINE_LOCATION the
        // result is camera title, camera text, a blank line, location title, location text.
        // Unknown permissions add nothing, and a null list gives an empty string.
        StringBuilder listItemText = new StringBuilder();

        //Loop for permission list size
        if (permissionsList != null) {
            for (int index = 0; index < permissionsList.size(); index++) {

                switch (permissionsList.get(index)) {

                    case android.Manifest.permission.CAMERA:

                        if (listItemText.length() != 0) {
                            listItemText.append("<br><br>");
                        }
                        listItemText.append("<b>");
                        listItemText.append(getString(R.string.perm_open_camera));
                        listItemText.append("</b><br><font color='#707070'>");
                        listItemText.append("</b>");
                        listItemText.append(getString(R.string.perm_access_camera_msg));
                        listItemText.append("</font>");

                        break;

                    case android.Manifest.permission.READ_EXTERNAL_STORAGE:

                        if (listItemText.length() != 0) {
                            listItemText.append("<br><br>");
                        }
                        listItemText.append("<b>");
                        listItemText.append(getString(R.string.perm_read_storage));
                        listItemText.append("</b><br><font color='#707070'>");
                        listItemText.append("</b>");
                        listItemText.append(getString(R.string.perm_access_media_msg));
                        listItemText.append("</font>");

                        break;

                    case android.Manifest.permission.ACCESS_FINE_LOCATION:

                        if (listItemText.length() != 0) {
                            listItemText.append("<br><br>");
                        }
                        listItemText.append("<b>");
                        listItemText.append(getString(R.string.perm_access_location));
                        listItemText.append("</b><br><font color='#707070'>");
                        listItemText.append(getString(R.string.perm_access_location_msg));
                        listItemText.append("</font>");

                        break;

                    case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:

                        if (listItemText.length() != 0) {
                            listItemText.append("<br><br>");
                        }
                        listItemText.append("<b>");
                        listItemText.append(getString(R.string.perm_write_storage));
                        listItemText.append("</b><br><font color='#707070'>");
                        listItemText.append("</b>");
                        listItemText.append(getString(R.string.perm_access_media_msg));
                        listItemText.append("</font>");

                        break;

                    case android.Manifest.permission.READ_CONTACTS:

                        if (listItemText.length() != 0) {
                            listItemText.append("<br><br>");
                        }
                        listItemText.append("<b>");
                        listItemText.append(getString(R.string.perm_receive_contacts));
                        listItemText.append("</b><br><font color='#707070'>");
                        listItemText.append("</b>");
                        listItemText.append(getString(R.string.perm_access_contacts));
                        listItemText.append("</font>");

                        break;

                    case android.Manifest.permission.READ_SMS:

                        if (listItemText.length() != 0) {
                            listItemText.append("<br><br>");
                        }
                        listItemText.append("<b>");
                        listItemText.append(getString(R.string.perm_receive_sms));
                        listItemText.append("</b><br><font color='#707070'>");
                        listItemText.append("</b>");
                        listItemText.append(getString(R.string.perm_access_sms_msg));
                        listItemText.append("</font>");

                        break;

                    default:
                        break;
                }
            }
        }
        return listItemText.toString().trim();
    }

    /**
     * Method to handle the request permissions to allow user required
     * permissions
     *
     * @param permssioncode      code to identify who is requesting the permission
     * @param requestedpermision permission list
     * @param permssionsresult   user reposnse for grant permission
     */
    @Override
    public void onRequestPermissionsResult(int permssioncode,
            String requestedpermision[], int[] permssionsresult) {

        // The listener is answered before the responses are stored. A listener that reads the
        // stored Yes/No values will not see this result yet.
        checkPermissionGranted(permssioncode, requestedpermision, permssionsresult);
        trackPermissionResponce(requestedpermision, permssionsresult);
    }

    /**
     * Method to check permission granted
     *
     * @param permssioncode      code to identify who is requesting the permission
     * @param requestedpermision permission list
     * @param permssionsresult   user reposnse for grant permission
     */
    private void checkPermissionGranted(int permssioncode,
                                        String requestedpermision[], int[] permssionsresult) {
        // Results are handled only for requests made with REQUEST_CODE_PERMISSION while a listener
        // is set. Other request codes are ignored here.
        if (permissionCheckListener != null && AppUtils2.isNotEmpty(requestedpermision) && AppUtils2.isNotEmpty(permssionsresult) && permssioncode == REQUEST_CODE_PERMISSION) {
            try {
                // Looping through No Of permission
                int index;

                // The loop stops at the first denied permission, so one result gives at most one
                // dialog or one callback. If the system offers no rationale for that denial, the
                // app-settings dialog opens (never for READ_SMS) and the listener is not called.
                // If a rationale is still offered, the listener is told false.
                for (index = 0; index < requestedpermision.length; index++) {

                    if (permssionsresult[index] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }


                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, requestedpermision[index])) {

                        if (!requestedpermision[index].equalsIgnoreCase(android.Manifest.permission.READ_SMS))
                            showPermissionInfo(Collections.singletonList(requestedpermision[index]), true);

                    } else {
                        permissionCheckListener.onPermissionGranted(false);
                    }

                    break;

                }

                // index equals the length only when the loop never reached break. So true is
                // reported only when every requested permission was granted and at least one was
                // requested.
                if (requestedpermision.length > 0 && index == requestedpermision.length) {
                    permissionCheckListener.onPermissionGranted(true);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            super.onRequestPermissionsResult(permssioncode,
                    requestedpermision, permssionsresult);
        }
    }

    /**
     * Stores the user's answer for each requested permission
     */
    private void trackPermissionResponce(String permission[],
                                         int[] grantResults) {
        // grantResults must be at least as long as permission. Each answer is stored under the
        // permission's name as "Yes" or "No". The updated flag is set only when at least one
        // permission came back.
        for (int i = 0; i < permission.length; i++) {
            PrefsHelper.putString(this, permission[i],
                    (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "Yes" : "No");

            PrefsHelper.putBoolean(this, "is_permission_updated", true);
        }

    }
}
