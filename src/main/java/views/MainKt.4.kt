package views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

private fun readProjectEntries(state: State<List<ApplicationManagerModelProjectEntry>>): List<ApplicationManagerModelProjectEntry> {
    return state.value
}

private fun readIntState(state: State<Int>): Int {
    return state.value
}

private fun readFirstText(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun writeFirstText(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun readSecondText(state: MutableState<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun writeSecondText(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private var flowKey: Int = 0

private fun readSearchText(state: State<TextFieldValue>): TextFieldValue {
    return state.value
}

private fun readSearchFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeSearchFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun flowKey(value: Int) {
    flowKey = value
}

fun flowKey(): Int {
    return flowKey
}

fun flowKeyFallback(): Int {
    // Returns 57 only while the key is 0, otherwise 0.
    return if (flowKey() == 0) 57 else 0
}

// Single-character strings get their only character masked with 0x14.
private fun toMaskedChars(str: String): CharArray {
    val charArray = str.toCharArray()
    // Input must be non-empty, since index 0 is read even when the size is 0; strings of two or
    // more characters are returned unchanged.
    if (charArray.size < 2) {
        charArray[0] = (charArray[0].code xor 20).toChar()
    }
    return charArray
}

// XORs each character with the key and a position-dependent value, in place.
private fun decryptString(key: Int, masked: CharArray): String {
    for (i in masked.indices) {
        // The mask cycles every 7 positions, so index 7 uses the same value as index 0. With key
        // 0, index 0 is XORed with 122.
        val part: Int = when (i % 7) {
            0 -> 122
            1 -> 22
            2 -> 40
            3 -> 39
            4 -> 70
            5 -> 15
            else -> 20
        }
        // XOR is its own inverse, so running this again with the same key restores the input.
        masked[i] = (masked[i].code xor (key xor part)).toChar()
    }
    // Interning makes equal results share one instance.
    return String(masked).intern()
}
