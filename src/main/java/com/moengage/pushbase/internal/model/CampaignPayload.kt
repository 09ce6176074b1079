package com.moengage.pushbase.internal.model

/**
 * @internal
 */
internal class CampaignPayload(
    val createdTime: Long,
    val campaignId: String,
    val expiryTime: Long,
    val payload: String
)
