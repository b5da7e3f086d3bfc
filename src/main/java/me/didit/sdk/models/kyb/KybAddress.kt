package me.didit.sdk.models.kyb

/**
 * An address of the company from the registry check; the SDK reads none of its fields.
 */
class KybAddress
