/*
 * Each action is a singleton event part that stores its value under the key action, so adding it
 * to other parts with plus sets that field.
 */
package com.jetbrains.toolbox.analytics

/**
 * What the user did.
 */
sealed class EventAction(val value: String) : EventData("action" to value) {
    object Action : EventAction("Action")
    /**
     * Combining two actions keeps only the right-hand one, because plus merges the maps and both
     * parts use the key action.
     */
    object Cancel : EventAction("Cancel")
    object ChangeLanguage : EventAction("ChangeLanguage")
    object Click : EventAction("Click")
    object Close : EventAction("Close")
    object ExpandSection : EventAction("ExpandSection")
    object Install : EventAction("Install")
    object Launch : EventAction("Launch")
    object Log : EventAction("Log")
    object Login : EventAction("Login")
    object Logout : EventAction("Logout")
    object Ok : EventAction("Ok")
    object Open : EventAction("Open")
    object Register : EventAction("Register")
    object Remove : EventAction("Remove")
    object Search : EventAction("Search")
    object SearchActivation : EventAction("SearchActivation")
    object Skip : EventAction("Skip")
    object Switch : EventAction("Switch")
    object Uninstall : EventAction("Uninstall")
    object Update : EventAction("Update")
    object UpdateAll : EventAction("UpdateAll")
}
