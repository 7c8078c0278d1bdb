/*
 * Describes update quality levels and pairs one with whether it is selected, also readable as
 * appQuality.
 */
package com.jetbrains.toolbox.datamodel

/** An update quality level (release, preview...). */
data class ApplicationQuality(
    val id: String,
    val name: String,
    val description: String = "",
    val order: Int = 0,
    val nameTranslated: String? = null,
)

data class ToolUpdateQualityLevel(val item: ApplicationQuality, val selected: Boolean) {
    val appQuality: ApplicationQuality
        get() = item
}
