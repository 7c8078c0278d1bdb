/*
 * Pairs an application id with one of its channel ids.
 */
package com.jetbrains.toolbox.datamodel

data class ApplicationIdAndChannel(val applicationId: String, val channelId: String)
