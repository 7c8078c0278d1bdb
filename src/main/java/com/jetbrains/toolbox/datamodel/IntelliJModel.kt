package com.jetbrains.toolbox.datamodel

/** Settings of a tool that runs on a JVM: maximum heap and data location. */
data class IntelliJModel(
    val xmx: String?,
    val defaultXmx: String,
    val dataLocation: String,
) {
    /**
     * Changes only xmx; defaultXmx and dataLocation stay as they are.
     */
    fun copy(maximumHeapSizeMB: String): IntelliJModel = copy(xmx = maximumHeapSizeMB)
}
