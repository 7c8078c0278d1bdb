/*
 * Declares a provider type that adds no members to AccountProvider.
 */
package com.jetbrains.toolbox.accounts

interface SpaceAccountProvider : AccountProvider
