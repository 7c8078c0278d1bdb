/*
 * Supplies Compose helpers: soft-hyphenated text, a localized relative-time label, effects that
 * tie signal subscriptions and shortcut registrations to composition lifetime, and lookups of
 * account providers from an AccountManager. The private strings table is filled once, when the
 * file's top-level properties initialize, by buildStrings working chunk by chunk through
 * toXorChars and decodeString. HumanizedRelativeTime and AccountManager.space then read fixed
 * indices of that table.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import compose.Shortcut

fun String.breakable() = buildString {
  for (char in this@breakable) append(char).append('\u00AD')
}

private val strings: Array<String> = buildStrings()

// Decodes the packed string table chunk by chunk; each chunk is prefixed by its length.
private fun buildStrings(): Array<String> {
    // There are 35 slots, and count grows by one per chunk, so more chunks would overflow the
    // array.
    val decoded = Array(35) { "" }
    var count = 0
    var data = ""
    var dataLength = "".length
    var chunkLength = 24
    var pos = -1
    if (data.isEmpty()) return decoded
    outer@ while (true) {
        var key = 85
        pos++
        var chunk = data.substring(pos, pos + chunkLength)
        // Chunks reached through continue@outer start at state -1 and key 85; once the inner loop
        // sets state 0, later chunks use key 115.
        var state = -1
        while (true) {
            val value = decodeString(key, toXorChars(chunk))
            when (state) {
                0 -> {
                    decoded[count++] = value
                    pos += chunkLength
                    if (pos < dataLength)
                        // After the first chunk, one char whose code is the next chunk's length
                        // sits before each chunk; the following pos++ steps over it.
                        chunkLength = data[pos].code
                    else return decoded
                }
                else -> {
                    decoded[count++] = value
                    pos += chunkLength
                    if (pos < dataLength) {
                        chunkLength = data[pos].code
                        continue@outer
                    }
                    data = ""
                    dataLength = "".length
                    chunkLength = 123
                    pos = -1
                }
            }
            key = 115
            pos++
            chunk = data.substring(pos, pos + chunkLength)
            state = 0
        }
    }
}
@Composable
fun HumanizedRelativeTime(timestamp: Long): String {
    val i18n = LocalI18n.current
    val now = System.currentTimeMillis()
    // Integer division truncates, and a future timestamp gives a negative value, which takes the
    // first branch; the result only changes on recomposition.
    val secondsAgo = (now - timestamp) / 1000

    fun Long.pluralize(singular: String, plural: String): String {
        return i18n.trn(singular, plural, this, this)
    }

    // Thresholds are a minute, an hour, a day, a week, 30 days and 365 days in seconds. For
    // example, 2,505,600 s (29 days) is below 2,592,000, so it becomes 2,505,600 / 604,800 = 4
    // with strings[4] and strings[14].
    return when {
        secondsAgo < 60 -> i18n.tr(strings[5])
        secondsAgo < 3600 -> (secondsAgo / 60).pluralize(strings[24], strings[3])
        secondsAgo < 86400 -> (secondsAgo / 3600).pluralize(strings[29], strings[27])
        secondsAgo < 604800 -> (secondsAgo / 86400).pluralize(strings[1], strings[2])
        secondsAgo < 2592000 -> (secondsAgo / 604800).pluralize(strings[4], strings[14])
        secondsAgo < 31536000 -> (secondsAgo / 2592000).pluralize(strings[11], strings[15])
        else -> (secondsAgo / 31536000).pluralize(strings[31], strings[25])
    }
}

@Composable
fun <T> DisposableSignalSubscription(block: DisposableEffectScope.() -> Subscription<T>) {
    // DisposableEffect is keyed on Unit, so the effect runs once per entry into composition; a
    // lambda rebuilt for a new block is not used until then.
    val effect: DisposableEffectScope.() -> DisposableEffectResult = remember(block) {
        {
            val subscription = block()
            // Returned as the effect result, so Compose calls its dispose when the effect leaves
            // composition.
            SignalSubscriptionDisposer(subscription)
        }
    }
    DisposableEffect(Unit, effect)
}

@Composable
fun DisposableShortcutSubscription(input: Any, block: ShortcutSubscriptionScope.() -> Unit) {
    val applicationWindow = LocalApplicationWindow.current
    // When input changes, Compose disposes the previous result and runs block again with a fresh
    // list.
    DisposableEffect(input) {
        val subscriptions = mutableListOf<Shortcut>()
        val scope = ShortcutSubscriptionScope(subscriptions, applicationWindow)
        scope.block()
        ShortcutSubscriptionDisposer(subscriptions, applicationWindow)
    }
}

/**
 * single() throws unless there is exactly one match and first() throws on none; in space, a
 * missing match or a provider of another type fails the cast.
 */
val AccountManager.jba: JetBrainsAccountProvider get() = providers.filterIsInstance<JetBrainsAccountProvider>().single()
val AccountManager.enterprise: ToolboxEnterpriseAccountProvider get() = providers.filterIsInstance<ToolboxEnterpriseAccountProvider>().first()
val AccountManager.space: SpaceAccountProvider get() = providers.firstOrNull { it.id == strings[10] } as SpaceAccountProvider

private fun toXorChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Only a one-char array is changed; longer arrays come back untouched, and an empty one throws
    // at chars[0].
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2d).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in 0..chars.lastIndex) {
        val ch = chars[index]
        // The mask repeats every 7 indices and is XORed with key; index 8 gives 8 % 7 = 1, mask
        // 17, and with key 85 the char is XORed with 68.
        val mask = when (index % 7) {
            0 -> 72
            1 -> 17
            2 -> 99
            3 -> 76
            4 -> 126
            5 -> 56
            else -> 45
        }
        chars[index] = (ch.code xor (key xor mask)).toChar()
    }
    // Interning returns the pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}
