/*
 * Records a click on an inbox message: execute parses the JSON payload, tracks an inbox-item click
 * event with its campaign id, then marks the message clicked either through MoEDAO or, for type
 * 101, through the unified inbox content provider.
 */
package com.moengage.core;

import android.content.ContentValues;
import android.content.Context;

import com.moe.pushlibrary.providers.MoEDataContract;
import com.moengage.core.executor.SDKTask;
import com.moengage.core.executor.TaskResult;

import org.json.JSONObject;

class UpdateMessageClicksTask extends SDKTask {

    String mPayload;
    /**
     * Selects where the click is stored: 101 means the unified inbox provider, any other value
     * MoEDAO.
     */
    int mType = 0;

    public UpdateMessageClicksTask(Context context, String payload, int type) {
        super(context);
        this.mPayload = payload;
        this.mType = type;
    }

    @Override
    public TaskResult execute() {
        Logger.v("UpdateMessageClicksTask : executing task");
        try {
            // Malformed JSON or a missing key throws and is caught below; a missing _id is only
            // found after the click event is already tracked.
            JSONObject payload = new JSONObject(mPayload);

            // Track the inbox message click
            JSONObject gcmEventParams = new JSONObject();
            String campaignId = payload.getString("gcm_campaign_id");
            gcmEventParams.put("gcm_campaign_id", campaignId);
            MoEUtils.trackEventInternal("EVENT_ACTION_INBOX_LIST_ITEM_CLICK", gcmEventParams, mContext);

            // Update the message clicks for the message
            String _id = payload.getString("_id");
            if (mType != 101) {
                MoEDAO mMOEDAO = MoEDAO.getInstance(mContext);
                // _id must parse as a long, e.g. "42"; a non-numeric id throws and is caught
                // below.
                mMOEDAO.setMessageClicked(Long.parseLong(_id));
            }

            // Unified inbox : set the clicked flag as true
            else {
                ContentValues values = new ContentValues();
                values.put("msgclicked", 1);
                // The row is chosen by appending _id to the URI, so no selection arguments are
                // passed.
                mContext.getContentResolver().update(MoEDataContract.UnifiedInboxEntity.getContentUri(mContext).buildUpon()
                        .appendPath(_id).build(), values, null, null);
            }
        } catch (Exception e) {
            Logger.e("UpdateMessageClick: Could not read from payload", e);
        }
        Logger.v("UpdateMessageClicksTask : completed task");
        // null is returned whether or not the update succeeded.
        return null;
    }

    @Override
    public String getTaskTag() {
        return "UPDATE_MESSAGE_CLICK";
    }

    @Override
    public boolean isSynchronous() {
        return false;
    }
}
