package com.jetbrains.toolbox.accounts

/**
 * The profile the sign-in service returns for a signed-in user.
 */
data class UserInfo(val id: String, val licenseId: String, val fullName: String, val email: String)

/**
 * A signed-in account; [active] is false while it needs signing in again.
 */
data class JetBrainsAccount(val id: String, val active: Boolean, val userInfo: UserInfo)
