package views

private var marker: Int = 0

// Decodes the string table when the class is loaded.
private val strings: Array<String> = run {
    val decoded = arrayOfNulls<String>(35)
    var index = 0
    setMarker(0)
    var source = ""
    var length = ""
            .length
    var chunkLength = '8'.code
    var pos = -1
    outer@ while (true) {
        var key = 21
        pos++
        var chunk = source.substring(pos, pos + chunkLength)
        var stage = -1
        while (true) {
            val text = decryptString(key, toMaskedChars(chunk))
            when (stage) {
                0 -> {
                    decoded[index++] = text
                    pos += chunkLength
                    if (pos < length) {
                        chunkLength = source[pos].code
                    } else {
                        break@outer
                    }
                }
                else -> {
                    decoded[index++] = text
                    pos += chunkLength
                    if (pos < length) {
                        chunkLength = source[pos].code
                        continue@outer
                    }
                    source = ""
                    length = ""
                            .length
                    chunkLength = '\u001c'.code
                    pos = -1
                }
            }
            key = 53
            pos++
            chunk = source.substring(pos, pos + chunkLength)
            stage = 0
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}
