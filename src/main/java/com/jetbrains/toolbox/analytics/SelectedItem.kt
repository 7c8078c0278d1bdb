package com.jetbrains.toolbox.analytics

/**
 * Item picked in a tool's menu.
 */
sealed class SelectedItem(val value: String) : EventData("selected_item" to value) {
    /**
     * The value is lower case and is matched exactly by [mapValueToEventData].
     */
    object Remove : SelectedItem("remove")

    companion object {
        /** The event part for a picked menu value, or null when that value is not counted. */
        fun mapValueToEventData(value: String): EventData? = listOf(Remove).firstOrNull { it.value == value }
    }
}
