package com.jetbrains.toolbox.enterprise

/**
 * Configuration of an organization.
 */
data class EnterpriseConfig(val company: String, val companyLogoURL: String)

/**
 * An organization's configuration as offered, signed by its server: [signature] signs the JSON text [payload] of [config].
 */
data class SignedEnterpriseConfig(val config: EnterpriseConfig, val payload: String = "", val signature: String = "")
