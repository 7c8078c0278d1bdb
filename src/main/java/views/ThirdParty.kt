/*
 * Shows a scrollable list of third-party libraries, giving each one's name, author, version and
 * license link. The list is read once from a JSON resource on the classpath and parsed by
 * parseThirdPartyLibraries. The resource path comes from a private string table that is built when
 * the file loads. That table splits an encoded source into length-prefixed segments and passes
 * each through toKeyedChars and decodeString.
 */
package views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries
import components.layout.ViewHeader
import compose.components.BottomBlinker
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.TopBlinker
import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun ThirdParty() {
    // remember keeps the parsed list across recompositions, so the resource is read only on first
    // composition; use closes the stream even if reading throws.
    val dependencies = remember {
        // while the list's resource path is unknown (a hidden string) the list stays empty
        if (strings[4].isEmpty()) return@remember emptyList()
        val jsonText = Thread.currentThread().contextClassLoader.getResourceAsStream(strings[4]).use { it.readAllBytes() }
            .toString(Charsets.UTF_8)
        jsonText.parseThirdPartyLibraries()
    }

    Column {
        ViewHeader()
        Box {
            TopBlinker(DEFAULT_BLINKER_HEIGHT)
            LazyColumn(modifier = Modifier.padding(PaddingValues(horizontal = APP_HORIZONTAL_PADDING))) {
                // The index is ignored; each entry stacks four texts, each with 5 dp vertical
                // padding, inside a column with 8 dp vertical padding.
                itemsIndexed(dependencies) { _, d ->
                    Box {
                        Column(modifier = Modifier.padding(vertical = 8.dp)) {
                            Text(
                                style = MaterialTheme.typography.subtitle1.copy(
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.W700
                                ),
                                text = d.name, modifier = Modifier.padding(vertical = 5.dp)
                            )
                            Text(
                                style = MaterialTheme.typography.subtitle1.copy(
                                    fontWeight = FontWeight.W500
                                ),
                                text = d.author,
                                modifier = Modifier.padding(vertical = 5.dp)
                            )
                            Text(
                                text = d.version,
                                modifier = Modifier.padding(vertical = 5.dp)
                            )
                            Text(d.licenseUrl, modifier = Modifier.padding(vertical = 5.dp))
                        }
                    }

                }
            }
            // Box draws its children in order, so this blinker is drawn over the list and the top
            // blinker.
            BottomBlinker(DEFAULT_BLINKER_HEIGHT)
        }
    }
}

// Decodes the file's string table from two length-prefixed encoded segments.
private val strings: Array<String> = run {
    // Both loops fill these twelve slots in order, and requireNoNulls at the end throws if any
    // slot was left unwritten.
    val strings = arrayOfNulls<String>(12)
    var i = 0
    var string = ""
    if (string.isEmpty()) return@run Array(12) { "" }
    var length = string.length
    // A segment's length is the char code of its prefix char, and the first segment has no prefix,
    // so '2' gives it 50 chars. Position starts at -1 so that the increment lands on the segment
    // start: the first segment spans indices 0 to 49, the char at 50 gives the next length, and
    // the next segment starts at 51.
    var segmentLength = '2'
    var position = -1
    var key: Int
    var end: Int
    while (true) {
        key = 25
        position++
        end = position + segmentLength.code
        strings[i++] = decodeString(
            key,
            string.substring(position, end).toKeyedChars()
        )
        position += segmentLength.code
        if (position < length) {
            segmentLength = string[position]
            continue
        }
        string = ""
        break
    }
    length = string.length
    // The second loop reads the same layout, with a first length of '@' (64 chars) and key 7
    // instead of 25.
    segmentLength = '@'
    position = -1
    while (true) {
        key = 7
        position++
        end = position + segmentLength.code
        strings[i++] = decodeString(
            key,
            string.substring(position, end).toKeyedChars()
        )
        position += segmentLength.code
        if (position < length) {
            segmentLength = string[position]
            continue
        }
        break
    }
    strings.requireNoNulls() as Array<String>
}

private fun decodeString(i: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 chars and is XORed with the key; for example, key 25 at index 0
        // gives 25 xor 94 = 71, and key 7 at index 8 (8 % 7 = 1) gives 7 xor 55 = 48.
        val mask = when (index % 7) {
            0 -> 94
            1 -> 55
            2 -> 122
            3 -> 46
            4 -> 36
            5 -> 76
            else -> 36
        }
        chars[index] = (chars[index].code xor (i xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * A one-char segment has its char XORed with 36 before decodeString applies its own mask; longer
 * segments pass through unchanged.
 */
private fun String.toKeyedChars(): CharArray = toCharArray().also { itemChars ->
    if (itemChars.size < 2) itemChars[0] = (itemChars[0].code xor 36).toChar()
}
