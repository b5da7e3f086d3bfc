package me.didit.sdk.models.kyb

/**
 * Answer to a party email request; the SDK reads none of its fields.
 */
class KybSendPartyEmailResponse
