/*
 * Renders a collapsible proxy settings section whose labels are looked up through i18n using keys
 * from a string table decoded once at load time. The composable reads settings, the settings
 * manager, OS integration and i18n from composition locals, and builds a map from proxy type to
 * label for the type radio group. The current proxy type decides which fields fade in: a system
 * field, an automatic field, or a manual field shared by HTTP and SOCKS. A common body is shown
 * for every type except DISABLED.
 */
package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.AppSettings
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.views.settings.relocateOnInit

// Encoded string table, decoded once when the file is loaded.
// Each segment is split into chunks; the char after a chunk gives the next chunk's length.
private val strings: Array<String> = run {
    // Slots are filled in order through count across all segments, and the key indices used below
    // address this array.
    val result = arrayOfNulls<String>(11)
    var count = 0
    // Each triple holds the segment data, the length of its first chunk as a char code, and that
    // segment's XOR key.
    for ((data, firstLength, key) in listOf(Triple("", '\u0007', 63), Triple("", '\u0005', 82))) {
        var chunkLength = firstLength.code
        var index = 0
        // An empty segment fills every remaining slot from count onward with an empty string and
        // stops, so later segments are not read.
        if (data.isEmpty()) { result.fill("", count); break }
        while (true) {
            result[count++] = decryptString(key, toXorChars(data.substring(index, index + chunkLength)))
            index += chunkLength
            if (index >= data.length) break
            // The char after each chunk is a length prefix, not content. For example, a chunk at
            // 0..2 puts the next length at 3, and the next chunk starts at 4.
            chunkLength = data[index].code
            index++
        }
    }
    // arrayOfNulls yields Array<String?>, so a cast is needed to expose it as Array<String>.
    @Suppress("UNCHECKED_CAST")
    result as Array<String>
}
private inline fun toXorChars(base: String): CharArray {
    val chars = base.toCharArray()
    // Only single-character chunks get this extra XOR before the shared pass in decryptString.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 89).toChar()
    }

    return chars
}
private inline fun decryptString(key: Int, chars: CharArray): String {
    val length = chars.size
    for (i in 0 until length) {
        // The mask repeats every seven positions, so positions 0 and 7 get the same mask, combined
        // with the segment key.
        val chunk = when (i % 7) {
            0 -> 93
            1 -> 74
            2 -> 21
            3 -> 12
            4 -> 90
            5 -> 79
            else -> 89
        }
        chars[i] = (chars[i].code xor (key xor chunk)).toChar()
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return chars.concatToString().intern()
}
/**
 * Proxy options section.
 */
@Composable
fun ProxySection(
    expanded: Boolean = false,
    onClick: () -> Unit,
    revealOnInit: Boolean = false
) {
    val settings = AppSettings.current
    val settingsManager = LocalSettingsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val i18n = LocalI18n.current

    // Each label is translated once per composition. disabledType is reused both in the map and as
    // a separate radio-group argument.
    val disabledType = i18n.tr(strings[6])
    val systemType = i18n.tr(strings[7])
    val manualType = i18n.tr(strings[2])
    val automaticType = i18n.tr(strings[4])
    val socksType = i18n.tr(strings[9])

    // HTTP is paired with the manual label.
    val proxyTypeLabels = mapOf(
        ProxyType.DISABLED to disabledType,
        ProxyType.SYSTEM to systemType,
        ProxyType.AUTOMATIC to automaticType,
        ProxyType.HTTP to manualType,
        ProxyType.SOCKS to socksType,
    )

    // relocateOnInit applies only when revealOnInit is true.
    val sectionModifier = if (revealOnInit) Modifier.relocateOnInit() else Modifier
    CollapsibleSection(
        title = i18n.tr(strings[5]),
        expanded = expanded,
        onHeaderClick = onClick,
        accordionSwitchModifier = sectionModifier,
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Every visibility check below compares against this single read, so only one
            // type-specific field is visible for any given type.
            val currentType = settings.proxy.type
            Field(
                input = { ProxyTypeRadioGroup(
                    currentType,
                    proxyTypeLabels,
                    disabledType,
                    settingsManager
                )(this) }
            )
            // Type-specific fields stack at top-start in one Box, and animateContentSize smooths
            // the height change as they swap.
            Box(modifier = Modifier.animateContentSize(defaultTween()), contentAlignment = Alignment.TopStart) {
                FadeInOut(visible = currentType == ProxyType.SYSTEM, content = { SystemProxyField(
                    i18n,
                    osIntegrationManager
                )(this) })

                FadeInOut(visible = currentType == ProxyType.AUTOMATIC, content = { ProxySectionFieldContent(
                    settings = settings,
                    i18n = i18n,
                    settingsManager = settingsManager
                ) })

                // HTTP and SOCKS share one manual field.
                FadeInOut(visible = currentType == ProxyType.HTTP || currentType == ProxyType.SOCKS, content = { ProxyFieldContent(
                    settings,
                    i18n,
                    settingsManager
                )(this) })
            }

            // The description state is remembered outside the FadeInOut content, so it is kept
            // while the body is hidden, as long as this section stays composed.
            val descriptionState = remember { mutableStateOf("") }
            FadeInOut(visible = currentType != ProxyType.DISABLED, content = { ProxySectionBody(
                i18n,
                settings,
                settingsManager,
                descriptionState
            )(this) })
        }
    }
}
