/*
 * Base activity that runs a runtime-permission flow, manages fragments in the
 * R.id.container_fragment container, sets up three toolbar styles and tracks whether it is in the
 * foreground. checkPermissions maps request codes to permissions and keeps the caller's listener
 * in a field. It then either answers at once, asks the system, or first shows an explanation
 * dialog whose button makes the system request. The system's answer comes back through
 * onRequestPermissionsResult, which reports to that same listener and stores each result in
 * preferences. The add methods put fragments in the container, three of them first popping a top
 * fragment of the same type. The toolbar setup methods must run after a layout holding
 * R.id.toolbar is set, because they look the views up directly.
 */
package com.veldania.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.listener.BooleanListener;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Single request code for every system permission request made here; handlePermissionResult
     * ignores results that carry any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 222;

    /**
     * Listener of the latest checkPermissions call; a new call replaces it, so only the most
     * recent caller hears a result, and it stays set after the result arrives.
     */
    private BooleanListener permissionListener;
    /**
     * Public flag, false from onResume onward and true from onStop onward.
     */
    public boolean stopped = false;
    /**
     * Set by the three toolbar setup methods and null until one of them runs.
     */
    private Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Collects the not-yet-granted permissions for each code and hands them on; unknown codes add
     * nothing. isRationale true means an explanation dialog comes before the system prompt.
     * Example: codes 100 and 107 with location granted and camera not give [CAMERA], so only the
     * camera is asked for.
     */
    public void checkPermissions(BooleanListener listener, boolean isRationale, int... requestCodes) {
        permissionListener = listener;
        List<String> permissionsList = new ArrayList<>();

        // Duplicates are not removed: passing both 108 and 109 lists POST_NOTIFICATIONS twice when
        // it is not granted.
        for (int requestCode : requestCodes) {
            switch (requestCode) {
                case 100:
                    addIfNotGranted(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
                    break;
                case 108:
                    addIfNotGranted(permissionsList, Manifest.permission.READ_CONTACTS);
                    // also asks for notifications
                case 109:
                    addIfNotGranted(permissionsList, Manifest.permission.POST_NOTIFICATIONS);
                    break;
                case 103:
                    // Up to API 32 photos are covered by READ_EXTERNAL_STORAGE; from API 33 the
                    // media-images permission is asked for instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        addIfNotGranted(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else {
                        addIfNotGranted(permissionsList, Manifest.permission.READ_MEDIA_IMAGES);
                    }
                    break;
                case 107:
                    addIfNotGranted(permissionsList, Manifest.permission.CAMERA);
                    break;
                default:
                    break;
            }
        }

        requestMissingPermissions(permissionsList, isRationale);
    }

    /**
     * Reports to the listener false at the first denied permission and true only when every entry
     * was granted. Example: [CAMERA, READ_CONTACTS] with [GRANTED, DENIED] stops at index 1, sends
     * false once and never true.
     */
    private void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays, as the system gives when a request is interrupted, or a missing listener
        // mean no result is delivered at all.
        if (permissionListener == null || !AppUtils2.isNotEmpty(permissions) || !AppUtils2.isNotEmpty(grantResults)) {
            return;
        }

        if (requestCode == PERMISSION_REQUEST_CODE) {
            try {
                int i = 0;
                // grantResults is read by the same index, so both arrays are taken to have the
                // same length.
                for (; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        continue;
                    }

                    // A false rationale answer after a denial means the system will no longer show
                    // its own prompt; for notifications the app then shows its own dialog before
                    // reporting false.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        permissionListener.onResult(false);
                    } else {
                        if (permissions[i].equalsIgnoreCase(Manifest.permission.POST_NOTIFICATIONS)) {
                            showNotificationPermissionDialog();
                        }
                        permissionListener.onResult(false);
                    }
                    break;
                }

                // i reaches the length only when the loop finished without a break, so true can
                // never follow a false result.
                if (permissions.length > 0 && i == permissions.length) {
                    permissionListener.onResult(true);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An exception from the permission check is logged and the permission is left out of the list,
     * so it is treated as already granted.
     */
    private void addIfNotGranted(List<String> list, String permission) {
        try {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * An empty list answers true at once, synchronously inside checkPermissions and with no
     * dialog, so the listener must be non-null. isCancelable is the isRationale flag passed to
     * checkPermissions.
     */
    private void requestMissingPermissions(List<String> missingPermissions, boolean isCancelable) {
        if (missingPermissions.isEmpty()) {
            permissionListener.onResult(true);
        } else if (isCancelable) {
            showPermissionDialog(missingPermissions, false);
        } else {
            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Shows a dialog the user can close only through its buttons, and nothing when the activity is
     * no longer alive. In the list form the message names each missing permission and the positive
     * button makes the system request; Cancel closes it without calling the listener.
     */
    private void showPermissionDialog(List<String> list, boolean isSettings) {
        String stringBuilder;
        if (!AppUtils2.isContextAlive(this)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        stringBuilder = buildPermissionMessage(list);
        builder.setTitle(getString(R.string.permission_required));
        // The settings form shows a fixed text and its positive button opens the app's details
        // screen in system settings.
        if (isSettings) {
            builder.setMessage(getString(R.string.def_perm_req_txt));
            builder.setPositiveButton(getString(R.string.app_setting_txt), (dialogInterface, i) -> openAppDetailsSettings(dialogInterface, i));
            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dismissRationaleDialog(dialogInterface, i));
        } else {
            builder.setMessage(Html.fromHtml(stringBuilder));
            builder.setPositiveButton(getString(R.string.give_permission),
                    (dialogInterface, i) -> onGivePermissionClicked(stringBuilder, list, dialogInterface, i));
            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dismissPermissionDialog(dialogInterface, i));
        }

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds HTML for Html.fromHtml: a bold title and a grey explanation per permission, in list
     * order. Example: [CAMERA, READ_CONTACTS] gives the camera block, then two line breaks, then
     * the contacts block. Permissions without a case, such as READ_MEDIA_IMAGES, add nothing, so
     * the text can be empty; null input gives an empty string.
     */
    private String buildPermissionMessage(List<String> permissions) {
        StringBuilder messageBuilder = new StringBuilder();

        if (permissions != null) {
            for (int i = 0; i < permissions.size(); i++) {
                switch (permissions.get(i)) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        // The separator goes in only after an earlier block, so the text never
                        // starts with a break.
                        if (messageBuilder.length() != 0) {
                            messageBuilder.append("<br><br>");
                        }
                        messageBuilder.append("<b>")
                                .append(getString(R.string.perm_access_location))
                                .append("</b>")
                                .append("<br><font color='#707070'>")
                                .append(getString(R.string.perm_access_location_msg))
                                .append("</font>");
                        break;
                    case Manifest.permission.READ_SMS:
                        if (messageBuilder.length() != 0) {
                            messageBuilder.append("<br><br>");
                        }
                        messageBuilder.append("<b>")
                                .append(getString(R.string.perm_receive_sms))
                                .append("</b>")
                                .append("<br><font color='#707070'>")
                                .append("</b>")
                                .append(getString(R.string.perm_access_sms_msg))
                                .append("</font>");
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        if (messageBuilder.length() != 0) {
                            messageBuilder.append("<br><br>");
                        }
                        messageBuilder.append("<b>")
                                .append(getString(R.string.perm_receive_contacts))
                                .append("</b>")
                                .append("<br><font color='#707070'>")
                                .append("</b>")
                                .append(getString(R.string.perm_access_contacts))
                                .append("</font>");
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        if (messageBuilder.length() != 0) {
                            messageBuilder.append("<br><br>");
                        }
                        messageBuilder.append("<b>")
                                .append(getString(R.string.perm_read_storage))
                                .append("</b>")
                                .append("<br><font color='#707070'>")
                                .append("</b>")
                                .append(getString(R.string.perm_access_media_msg))
                                .append("</font>");
                        break;
                    case Manifest.permission.CAMERA:
                        if (messageBuilder.length() != 0) {
                            messageBuilder.append("<br><br>");
                        }
                        messageBuilder.append("<b>")
                                .append(getString(R.string.perm_open_camera))
                                .append("</b>")
                                .append("<br><font color='#707070'>")
                                .append("</b>")
                                .append(getString(R.string.perm_access_camera_msg))
                                .append("</font>");
                        break;
                    case Manifest.permission.POST_NOTIFICATIONS:
                        if (messageBuilder.length() != 0) {
                            messageBuilder.append("<br><br>");
                        }
                        messageBuilder.append("<b>")
                                .append(this.getString(R.string.perm_push_notification))
                                .append("</b>")
                                .append("<br><font color='#707070'>")
                                .append(this.getString(R.string.perm_push_notification_msg))
                                .append("</font>");
                        break;

                }
            }
        }

        return messageBuilder.toString().trim();
    }

    private static void dismissPermissionDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Opens the system details screen for this package so the user can grant permissions there;
     * the dialog closes only when the package name is non-empty.
     */
    private void openAppDetailsSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        if (AppUtils2.isNotEmpty(this.getPackageName())) {
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            this.startActivity(intent);
            dialogInterface.cancel();
        }
    }

    private static void dismissRationaleDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }

    /**
     * Writes each permission's result under the permission name as "Yes" or "No" and sets the
     * is_permission_updated flag; the arrays are read pairwise by index, and empty arrays write
     * nothing, not even the flag.
     */
    private void savePermissionResults(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PrefsHelper.putString(this, permissions[i],
                    grantResults[i] == PackageManager.PERMISSION_GRANTED ? "Yes" : "No");
            PrefsHelper.putBoolean(this, "is_permission_updated", true);
        }
    }

    /**
     * Adds the fragment above the current one and records a back-stack entry named tag, so Back
     * removes it. The screen is logged to analytics under the fragment's simple class name; any
     * exception is only printed.
     */
    public void addFragment(Fragment fragment, String tag) {
        try {
            getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).addToBackStack(tag).commit();
            FirebaseAnalytics.getInstance(fragment.getActivity()).setCurrentScreen(fragment.getActivity(), fragment.getClass().getSimpleName(), fragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addFragment, but first pops the top fragment when both are the same listed type.
     * Example: with a BrowserFragment on top, adding another BrowserFragment pops the old one and
     * adds the new, so the stack depth does not grow.
     */
    public void addFragmentUnique(Fragment fragment, String tag) {
        try {
            popIfSameFragmentType(fragment);
            getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).addToBackStack(tag).commit();
            FirebaseAnalytics.getInstance(fragment.getActivity()).setCurrentScreen(fragment.getActivity(), fragment.getClass().getSimpleName(), fragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without the back stack the fragment gets no entry, so Back does not remove it and
     * popAllFragments leaves it in place.
     */
    public void addFragmentOptionalBackStack(Fragment fragment, String tag, boolean addToBackStack) {
        try {
            popIfSameFragmentType(fragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (addToBackStack) {
                transaction.add(R.id.container_fragment, fragment).addToBackStack(tag).commit();
            } else {
                transaction.add(R.id.container_fragment, fragment).commit();
            }
            FirebaseAnalytics.getInstance(fragment.getActivity()).setCurrentScreen(fragment.getActivity(), fragment.getClass().getSimpleName(), fragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * animationType picks the transitions: 0 slides horizontally, 1 fades, 2 slides up on entry
     * and down on pop; any other value uses none. No analytics screen is logged here.
     */
    public void addFragmentWithAnimation(Fragment fragment, String tag, boolean addToBackStack, int animationType) {
        try {
            popIfSameFragmentType(fragment);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (animationType == 0) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            } else if (animationType == 1) {
                fragmentTransaction.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out, 0, R.anim.abc_fade_out);
            } else if (animationType == 2) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down);
            }

            if (addToBackStack) {
                // The back-stack path may commit after state is saved; the other path uses commit,
                // which throws in that case, and the exception is only logged.
                fragmentTransaction.add(R.id.container_fragment, fragment).addToBackStack(tag).commitAllowingStateLoss();
            } else {
                fragmentTransaction.add(R.id.container_fragment, fragment).commit();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    /**
     * Replaces every fragment in the container with this one and adds no back-stack entry; tag
     * only appears in the debug log.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_fragment, fragment);
            fragmentTransaction.commit();
            Log.d("Veldania", "Fragment Replaced" + tag);
            FirebaseAnalytics.getInstance(fragment.getActivity()).setCurrentScreen(fragment.getActivity(), fragment.getClass().getSimpleName(), fragment.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sets the subtitle, not the title, and does nothing before an action bar is set.
     */
    protected void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(title);
        }
    }

    /**
     * The layout must contain R.id.toolbar and R.id.iv_veldania_icon, or the findViewById results
     * below are null.
     */
    void setupBackToolbar(String headingTxt) {
        // Kept in the field so getToolbar returns this toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only this call is guarded; the calls below assume getSupportActionBar() is non-null after
        // setSupportActionBar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        AppUtils2.setTitleSpan(getSupportActionBar(), headingTxt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black_primary));
        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white);


        // The back arrow hides the keyboard, then acts as the system Back.
        toolbar.setNavigationOnClickListener(v -> onToolbarBackClicked(v));
    }

    /**
     * Each step has its own try, so a failure while hiding the keyboard still lets Back run.
     */
    private void onToolbarBackClicked(View v) {
        try {
            AppUtils2.hideKeyboard(BaseActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            onBackPressed();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same setup as setupBackToolbar with the drawer-arrow icon and without changing the toolbar
     * color; the same layout ids must exist.
     */
    protected void setupDrawerToolbar(String heading) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        AppUtils2.setTitleSpan(getSupportActionBar(), heading);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer_arrow);

        toolbar.setNavigationOnClickListener(v -> onDrawerArrowClicked(v));
    }

    /**
     * Same two guarded steps as onToolbarBackClicked.
     */
    private void onDrawerArrowClicked(View v) {
        try {
            AppUtils2.hideKeyboard(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            onBackPressed();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same setup with a white toolbar and a close icon; the click still goes to onBackPressed
     * rather than finishing the activity directly.
     */
    public void setupCloseToolbar(String headingTxt) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        AppUtils2.setTitleSpan(getSupportActionBar(), headingTxt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        findViewById(R.id.iv_veldania_icon).setVisibility(View.GONE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_close_black);

        toolbar.setNavigationOnClickListener(v -> onCloseIconClicked(v));
    }

    private void onCloseIconClicked(View v) {
        try {
            AppUtils2.hideKeyboard(BaseActivity.this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            onBackPressed();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs on each return to the foreground, after super so the views are in place.
     */
    protected void onResume() {
        super.onResume();

        try {
            stopped = false; // true when app is in Background & false when in Foreground
            // Skipped for HomeActivity. When the layout has a header wrap, the toolbar's elevation
            // is set to 0 and the wrap gets 14 instead, so the shadow falls under the whole
            // header; otherwise the toolbar gets it. The separator view is passed along in both
            // cases.
            if (!(this instanceof HomeActivity)) {
                if (findViewById(R.id.ll_headerWrap) == null) {
                    AppUtils.setElevationAndHideOther(findViewById(R.id.toolbar), findViewById(R.id.view_layout_separator), 14.0F);
                } else {
                    AppUtils.setViewElevation(findViewById(R.id.toolbar), 0f);
                    AppUtils.setElevationAndHideOther(findViewById(R.id.ll_headerWrap), findViewById(R.id.view_layout_separator), 14.0F);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs for every request code: handlePermissionResult acts only on its own code, but the
     * results of any request are stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        handlePermissionResult(requestCode, permissions, grantResults);

        // store each result and mark is_permission_updated as true
        savePermissionResults(permissions, grantResults);
    }

    // Remove same type fragment from backstack.
    private void popIfSameFragmentType(Fragment fragment) {
        // Only CategoryListFragment, BrowserFragment and ReferAndEarnFragment are handled; any
        // other pair, or an empty container, leaves the stack alone. The pop is immediate, so the
        // add that follows sees the stack without the old fragment.
        Fragment topFragment = AppUtils2.getCurrentFragment(this);
        if (topFragment == null) return;
        if (topFragment instanceof CategoryListFragment && fragment instanceof CategoryListFragment) {
            popLastFragment();
        } else if (topFragment instanceof BrowserFragment && fragment instanceof BrowserFragment) {
            popLastFragment();
        } else if (topFragment instanceof ReferAndEarnFragment && fragment instanceof ReferAndEarnFragment) {
            popLastFragment();
        }
    }

    /**
     * Empties the whole back stack, undoing every transaction recorded in it.
     */
    public void popAllFragments() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int backCount = fragmentManager.getBackStackEntryCount();
            // Pops repeatedly until getBackStackEntryCount() reports zero. An exception ends the loop and is only
            // printed.
            while (backCount != 0) {
                fragmentManager.popBackStackImmediate();
                backCount = fragmentManager.getBackStackEntryCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only schedules the pop, which runs later on the main thread, unlike popLastFragment, which
     * pops before returning.
     */
    public void popBackStackImmediately() {
        try {
            getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void popLastFragment() {
        try {
            getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The attribution library is started on each activity start, not only on the first.
     */
    protected void onStart() {
        super.onStart();
        AppsFlyerLib.getInstance().start(this);
    }

    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * After the superclass writes the state, the bundle is emptied, so a recreated activity gets
     * no saved fragments or view state back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null != outState) {
            super.onSaveInstanceState(outState);
            outState.clear();
        }
    }

    /**
     * Custom dialog shown once notifications can no longer be requested through the system prompt;
     * it closes only through its two text buttons. Turn on asks the push library to request
     * permission; No thanks just closes it.
     */
    private void showNotificationPermissionDialog() {

        if (!AppUtils2.isContextAlive(this)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_notification_permision, null, false);
        builder.setView(rootView);

        // Created before the click listeners are set because both lambdas capture it.
        Dialog dialog = builder.create();
        rootView.findViewById(R.id.tv_turn_on).setOnClickListener(v -> onTurnOnNotificationsClicked(dialog, v));
        rootView.findViewById(R.id.tv_no_thanks).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onTurnOnNotificationsClicked(Dialog dialog, View v) {
        com.moengage.pushbase.MoEPushHelper.getInstance().requestPushPermission(this);
        dialog.cancel();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * The choice rests on the message text: when it holds the push-notification title and every
     * listed permission is notifications, only the push call runs and nothing goes to the system
     * request, so the listener gets no result from this path.
     */
    private void onGivePermissionClicked(String stringBuilder, List<String> permissions, DialogInterface dialogInterface, int i) {
        if (stringBuilder.contains(this.getString(R.string.perm_push_notification))
                && Collections.frequency(permissions, Manifest.permission.POST_NOTIFICATIONS) == permissions.size()) {
            com.moengage.pushbase.MoEPushHelper.getInstance().requestPushPermission(this);
        } else {
            // Example: [CAMERA, POST_NOTIFICATIONS] counts one notification entry against a size
            // of two, so both go to the system request.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
        dialogInterface.cancel();
    }

    /**
     * Points the user to app settings for media access with a plain-text message; since no
     * cancelable flag is set, Back or an outside tap also dismisses it.
     */
    public void showMediaPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String stringBuilder = getString(R.string.perm_access_media_msg);
        builder.setTitle(getString(R.string.permission_required));
        builder.setMessage(stringBuilder + "\n\n" + getString(R.string.def_perm_req_txt));
        builder.setPositiveButton(getString(R.string.app_setting_txt),
                (dialogInterface, i) -> openAppDetailsFromMediaDialog(dialogInterface, i));
        builder.setNegativeButton(getString(R.string.cancel),
                (dialogInterface, i) -> dismissMediaDialog(dialogInterface, i));
        builder.show();
    }

    /**
     * Same as openAppDetailsSettings: the dialog stays open if the package name is empty.
     */
    private void openAppDetailsFromMediaDialog(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        if (AppUtils2.isNotEmpty(this.getPackageName())) {
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));
            this.startActivity(intent);
            dialogInterface.cancel();
        }
    }

    private static void dismissMediaDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
