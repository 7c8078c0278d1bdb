/*
 * Shows a confirmation screen offering to install a remote feed item, with its icon, name, version
 * and download size. All visible text is looked up by index in a string table that is decoded once
 * when the file loads, then passed through the i18n translator. Confirming starts installFeedjet
 * in a coroutine and moves to the main screen without waiting for it, while cancelling goes back.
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

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalFeedjetManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.tra

import components.layout.DefaultViewContentPaddings

import compose.components.decorations.SecondaryText

import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navigation.LocalNavigator
import navigation.Screen

/**
 * Decoded once at file initialization, then read by fixed index in ProposeInstall.
 */
private val strings: Array<String> = decodeStrings()

// Each blob holds length-prefixed chunks; the first chunk's length is given separately.
private fun decodeStrings(): Array<String> {
    // Sixteen slots are filled in call order across both readBlob calls, so the first blob's
    // chunks take the lowest indices.
    val result = arrayOfNulls<String>(16)
    var count = 0
    fun readBlob(blob: String, firstLength: Int, key: Int) {
        var length = firstLength
        var index = 0
        while (true) {
            // An empty blob fills every slot from count onward with empty strings and stops.
            if (blob.isEmpty()) { result.fill("", count); break }
            result[count++] = decryptString(key, prepareKey(blob.substring(index, index + length)))
            index += length
            if (index >= blob.length) break
            // The char after each chunk gives the next chunk's length by its code and is skipped,
            // so reading continues until the index reaches the blob end.
            length = blob[index].code
            index++
        }
    }
    readBlob("", 27, 27)
    readBlob("", 17, 35)
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun prepareKey(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-character chunks get this extra XOR with 0x26 before decryptString.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x26).toChar()
    }
    return chars
}

private val keyTable = intArrayOf(66, 63, 60, 67, 25, 85, 38)

private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Each char is XORed with the blob key combined with a keyTable entry, cycling every seven
        // positions, so index 8 reuses keyTable[1].
        chars[i] = (chars[i].code xor (key xor keyTable[i % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun ProposeInstall(feedItem: RemoteFeedItem) {
    val navigator = LocalNavigator.current
    val feedjetManager = LocalFeedjetManager.current
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxSize().padding(DefaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        ImageFromDataUrl(feedItem.iconUrl, "", Modifier.size(16.unit))
        Label(i18n.tr(strings[13]))
        // The named arguments pair placeholder keys from the table with the item's name and
        // version.
        Label(i18n.tra(strings[7], strings[9] to feedItem.name, strings[6] to feedItem.version))
        SecondaryText(feedItem.downloadSize.humanFileSize())
        Button(i18n.tr(strings[11]), primary = true, onClick = {
            GlobalScope.launch { 
                feedjetManager.installFeedjet(feedItem) 
            }
            navigator.navigate(Screen.Main)
        })
        Button(i18n.tr(strings[5]), onClick = {
        navigator.back()
        })
    }
}
