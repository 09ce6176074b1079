/*
 * Declares the local storage contract the SDK reads and writes through: event, batch, report and
 * campaign records, sync timestamps, flags for logging, notifications, encryption, migration and
 * first launch, identifiers, and database and data versions. Implementations decide how each value
 * is stored; callers depend only on these signatures. Many values come as setter and getter pairs,
 * such as setLastSyncTime with getLastSyncTime, setMigrationDone with isMigrationDone and
 * setDatabaseVersion with getDatabaseVersion.
 */
package com.moengage.core.internal.repository.local;

import com.moengage.core.internal.model.DeviceConfig;
import com.moengage.core.internal.model.InAppCampaign;
import com.moengage.core.internal.model.Preferences;
import com.moengage.core.internal.model.SdkConfig;
import com.moengage.core.internal.model.SdkInstance;
import com.moengage.core.internal.model.UserDetails;
import com.moengage.core.internal.model.database.entity.BatchEntity;
import com.moengage.core.internal.model.database.entity.CampaignEntity;
import com.moengage.core.internal.model.database.entity.EventEntity;
import com.moengage.core.internal.model.database.entity.ReportEntity;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface LocalDataSource {

    public int getEventCount();

    public void clearData();

    public Preferences getPreferences();

    public void deleteOldEvents();

    public int deleteEvent(EventEntity eventModel);

    public void setNextSyncTime(long time);

    public long insertEvent(EventEntity ev);

    public String getPushToken();

    /**
     * Takes a whole list of batch entities in one call, whereas insertEventBatch stores a single
     * batch and returns a long.
     */
    public void insertEvents(List<BatchEntity> events);

    public long insertReport(ReportEntity reportModel);

    public void setLoggingEnabled(boolean enable);

    public void saveInAppState(InAppCampaign inAppState);

    public void saveKeyValue(String key, String value);

    public SdkConfig getSdkConfig();

    public void setLastSyncTime(long time);

    public void clearCampaigns();

    public void insertCampaign(CampaignEntity campaignModel);

    /**
     * Needs all three configuration objects passed in and returns a JSON object rather than a
     * model type.
     */
    public JSONObject getSyncPayload(SdkConfig sdkConfig, DeviceConfig dConfig, SdkInstance sdkInstance);

    public InAppCampaign getInAppCampaign(String campaignId);

    public void setNotificationEnabled(boolean enable);

    public int updateEvent(EventEntity eventModel);

    public long getLastSyncTime();

    public List<BatchEntity> getEvents(int count);

    public List<EventEntity> getAnalyticsEvents(int count);

    public void updateCampaign(CampaignEntity campaignModel);

    public long getLastEventTime();

    /**
     * setAnalyticsBatch and getAnalyticsBatch name their type fully qualified, so no import is
     * needed for it.
     */
    public com.moengage.core.internal.model.analytics.AnalyticsBatch getAnalyticsBatch();

    public String getAppName();

    public boolean isTokenValid();

    public boolean isMigrationDone();

    public void setDataVersion(int version);

    public void setAnalyticsBatch(com.moengage.core.internal.model.analytics.AnalyticsBatch batchData);

    public void setDatabaseVersion(int version);

    public int getDatabaseVersion();

    public void setEncryptionEnabled(boolean enable);

    public void setMigrationDone(boolean isDone);

    public void setAppId(String appId);

    public com.moengage.core.internal.model.network.BaseRequest getBaseRequest();

    public boolean isInitialised();

    public String getAppId();

    public String getDeviceId();

    /**
     * The only method here declared to throw the checked JSONException, so every caller must catch
     * or propagate it.
     */
    public UserDetails getUserDetails() throws JSONException;

    public String getUserId();

    public void setUniqueId(String uniqueId);

    public DeviceConfig getDeviceConfig();

    public void resetDatabase();

    public boolean isSdkEnabled();

    public void setFirstLaunch(boolean extractLocalData);

    public boolean isFirstLaunch();

    /**
     * Unlike getUserDetails, this returns raw JSON for a given SDK instance and declares no
     * checked exception.
     */
    public JSONObject getUserJson(SdkInstance sdkInstance);

    /**
     * Takes a set, so repeated attribute names collapse to a single entry before they reach
     * storage.
     */
    public void setBlockedAttributes(Set<String> toSet);

    public Set<String> getBlockedAttributes();

    public CampaignEntity getCampaign(String campaignId);

    public long insertEventBatch(BatchEntity eventModel);

    public com.moengage.core.internal.model.reports.ReportsData getReportsData();
}
