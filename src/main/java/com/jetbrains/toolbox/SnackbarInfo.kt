package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra

/**
 * Short is the default for every [SnackbarInfo]; here Long is used for the two removal
 * confirmations and Indefinite only for the proxy settings notice.
 */
enum class InAppNotificationDuration {
    Short,
    Long,
    Indefinite,
}

/**
 * An in-app notification. [legacyMessage] holds the title and the body, [legacyActionLabel] the action and the
 * dismiss label, each pair joined as [Strings.split] splits them.
 */
class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    val notificationType: EventData? = null,
) {
    companion object {
        /**
         * Each pair is passed to [i18n.tra] as a named placeholder and its value.
         */
        private fun text(vararg args: Pair<String, Any?>) = i18n.tra("", *args)

        /**
         * Joined with [Strings.SEPARATOR] so that [Strings.split] gives the two parts back. A
         * first part that itself holds a newline would be split at that newline instead.
         */
        private fun pair(first: String, second: String) = first + Strings.SEPARATOR + second

        fun confirmRemoval(name: String) = SnackbarInfo(
            pair(text("name" to name), text("name" to name)),
            pair(text(), text()),
            InAppNotificationDuration.Long,
        )

        fun confirmUninstall(name: String) = SnackbarInfo(
            pair(text("name" to name), text("name" to name)),
            pair(text(), text()),
            InAppNotificationDuration.Long,
        )

        /**
         * No action label, so [Strings.split] of it gives two nulls.
         */
        fun statisticsWasSent() = SnackbarInfo(pair(text(), text()))

        fun toolLogsNotFound(name: String) = SnackbarInfo(pair(text("name" to name), text("name" to name)))

        fun editProxySettings(proxyUrl: String) = SnackbarInfo(
            pair(text("url" to proxyUrl), text("url" to proxyUrl)),
            pair(text(), text()),
            InAppNotificationDuration.Indefinite,
        )
    }
}

/** Two texts carried in one string: a title and a body, or an action and a dismiss label. */
class Strings(val string1: String?, val string2: String?) {
    companion object {
        internal const val SEPARATOR = "\n"

        /**
         * Splits at the first newline only, so the second part may hold newlines. For example,
         * "a\nb\nc" gives "a" and "b\nc". Text with no newline gives a null second part, and null
         * text gives two nulls.
         */
        fun split(text: String?): Strings {
            val parts = text?.split(SEPARATOR, limit = 2)
            return Strings(parts?.getOrNull(0), parts?.getOrNull(1))
        }
    }
}
