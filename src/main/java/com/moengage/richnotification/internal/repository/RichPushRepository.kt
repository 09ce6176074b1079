/*
 * Persists template campaigns by mapping a campaign payload to an entity and passing it to the
 * wrapped local repository, while also implementing that repository interface itself by forwarding
 * inserts unchanged.
 */
package com.moengage.richnotification.internal.repository

import com.moengage.core.internal.model.SdkInstance
import com.moengage.pushbase.internal.model.TemplateCampaignEntity
import com.moengage.pushbase.model.CampaignPayload
import com.moengage.richnotification.internal.repository.local.LocalRepository
import com.moengage.richnotification.internal.repository.local.TemplateCampaignMapper

internal class RichPushRepository(
    private val sdkInstance: SdkInstance,
    private val localRepository: LocalRepository
) : LocalRepository {

    private val tag = "RichPush_4.3.0_RichPushRepository"

    private val templateCampaignMapper = TemplateCampaignMapper()

    /**
     * Passes the entity straight through with no error handling, so failures reach the caller,
     * unlike storeTemplateCampaign.
     */
    override fun insertTemplateCampaign(templateCampaignEntity: TemplateCampaignEntity): Long {
        return localRepository.insertTemplateCampaign(templateCampaignEntity)
    }

    /**
     * Maps the [CampaignPayload] to a [TemplateCampaignEntity] and stores it.
     * Returns -1 if storing fails.
     */
    fun storeTemplateCampaign(campaignPayload: CampaignPayload, dbStorageId: Long): Long {
        // Both the mapping and the insert sit inside the try, so a Throwable from either is logged
        // with the tag.
        return try {
            localRepository.insertTemplateCampaign(
                templateCampaignMapper.toTemplateCampaign(campaignPayload, dbStorageId)
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag storeTemplateCampaign(): " }
            -1L
        }
    }
}
