/*
 * Shows a screen that asks the user whether to accept a signed enterprise config from the named
 * company. Accepting launches a coroutine that first calls acceptConfig and then schedules an
 * application list refresh with reason CONFIG_CHANGED, while the screen closes at once. Declining
 * only closes the screen. The label texts come from the string table built by unpackStrings, which
 * cuts each block into segments and XORs every char of a segment with the block key XOR a mask
 * that repeats every seven positions.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.SignedEnterpriseConfig

import components.layout.DefaultViewContentPaddings

import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit

import navigation.LocalNavigator

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// String table, unpacked when the file class loads from two length-prefixed, XOR-encoded blocks.
private val strings: Array<String> = unpackStrings()

@Suppress("UNCHECKED_CAST")
private fun unpackStrings(): Array<String> {
    // count carries over between blocks, so the second block's strings follow the first block's in
    // the 15 slots.
    val result = arrayOfNulls<String>(15)
    var count = 0
    val blocks = arrayOf("", "")
    // The first segment of each block has no length prefix, so its length is taken from these char
    // codes.
    val firstLengths = intArrayOf(','.code, '\u0006'.code)
    val keys = intArrayOf(59, 120)
    for (block in blocks.indices) {
        val packed = blocks[block]
        var length = firstLengths[block]
        var index = 0
        while (true) {
            if (packed.isEmpty()) { result.fill("", count); break }
            // substring throws if a length prefix points past the end of the block.
            result[count++] = decode(keys[block], flipSingleChar(packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) break
            // each following segment is preceded by its length as a char
            length = packed[index].code
            index++
        }
    }
    return result as Array<String>
}

/**
 * Only a one-char segment is altered, with that char XORed with 0x11; longer segments pass through
 * unchanged.
 */
private fun flipSingleChar(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x11).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // For example, position 8 gives 8 % 7 = 1, so that char is XORed with key xor 114.
        val mask = when (i % 7) {
            0 -> 37
            1 -> 114
            2 -> 62
            3 -> 19
            4 -> 66
            5 -> 49
            else -> 17
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern makes equal decoded strings share one instance.
    return String(chars).intern()
}

@Composable
fun ProposeEnterpriseConfig(config: SignedEnterpriseConfig) {
    val navigator = LocalNavigator.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current

    val enterpriseConfig = config.config
    Column(
        modifier = Modifier.fillMaxSize().padding(DefaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ImageFromDataUrl(enterpriseConfig.companyLogoURL, "", Modifier.size(16.unit))
        // The company name and '?' are joined to the table entry before translation.
        Label(i18n.tr(strings[7] + enterpriseConfig.company + '?'))
        Label(i18n.tr(strings[10]))
        Button(i18n.tr(strings[13]), onClick = {
            GlobalScope.launch {
                enterpriseConfigManager.acceptConfig(config)
                applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED)
            }
            navigator.back()
        }, primary = true)
        Button(i18n.tr(strings[2]), onClick = {
            navigator.back()
        })
    }
}
