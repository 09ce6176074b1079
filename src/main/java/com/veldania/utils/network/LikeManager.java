/*
 * Runs an auto-like flow through the API client and keeps its results in preferences. autoLike
 * opens a loading dialog and then starts two independent requests. The first fetches the per-like
 * discount for the stored "liker_pid" and saves it. The second fetches liker info; its handler
 * closes the dialog, shows a server "failed" message or records success, and then ends the flow
 * through the callback. Nothing orders the two responses relative to each other.
 */
package com.veldania.utils.network;

import android.widget.Toast;

import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.listener.ContextAction;
import com.veldania.listener.ContextProvider;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.Map;

public class LikeManager {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static LikeManager instance = null;

    private LikeManager() {

    }

    public static LikeManager getInstance() {
        if (instance == null) {
            instance = new LikeManager();
        }
        return instance;
    }

    /**
     * errorCode is ignored. A failed request gives a null result, which leaves the stored value
     * as it was.
     */
    private static void storeLikeDiscountValue(final ContextAction callback, FriendsLikesInviteCartInfo result, @SuppressWarnings("unused") int errorCode) {
        if (result != null) {
            PrefsHelper.putInt(callback.getContext(), "like_discount_value", result.discountPerLike);
        }
    }

    /**
     * The dialog is dismissed before any check so that it closes on every outcome. A null or empty
     * map writes nothing but still reaches onLikeFlowComplete.
     */
    private static void handleAutoLikeResult(final LoadingDialog loadingDialog, final ContextAction callback, Map result, @SuppressWarnings("unused") int errorCode) {
        LoadingDialog.dismiss(loadingDialog);
        if(result != null && !result.isEmpty()) {
            if(AppUtils2.isNotEmpty(result.get("failed"))) {
                try {
                    // The value is cast to CharSequence. Any exception here, including a failed
                    // cast, is logged, so the callback below still runs.
                    Toast.makeText(callback.getContext(), (CharSequence) result.get("failed"), Toast.LENGTH_LONG).show();
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                PrefsHelper.putBoolean(callback.getContext(), "is_auto_like_success", true);
            }
        }
        callback.onLikeFlowComplete();
    }

    public void autoLike(final ContextAction callback) {
        final LoadingDialog loadingDialog = LoadingDialog.show(callback.getContext());
        // Only this request is guarded. A failure while starting it is logged, and the liker-info
        // request below is still sent.
        try {
            // fetch Discount Value
            VeldaniaApiClient.getInstance().fetchFriendsLikesInviteCart(callback.getContext(), PrefsHelper.getString(callback.getContext(), "liker_pid", ""), (result, errorCode) -> storeLikeDiscountValue(callback, result, errorCode));
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        VeldaniaApiClient.getInstance().fetchLikerInfo(callback.getContext(), (result, errorCode) -> handleAutoLikeResult(loadingDialog, callback, result, errorCode));
    }

    /**
     * Compares the two ids ignoring case. When both keys are unset, "" equals "" and the result is
     * true.
     */
    public boolean isSameUser(ContextProvider callback) {
        return PrefsHelper.getString(callback.getContext(), "user_id", "")
                .equalsIgnoreCase(PrefsHelper.getString(callback.getContext(), "liker_user_id", ""));
    }
}
