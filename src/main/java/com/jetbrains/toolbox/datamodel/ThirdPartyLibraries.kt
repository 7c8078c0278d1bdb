/*
 * Models the third-party libraries and reads them from JSON. parseThirdPartyLibraries hands the
 * text to the private JsonReader, keeps only the object elements of the top-level array and turns
 * each into a Library, with any missing or null field as an empty string. JsonReader moves one
 * shared pos through the text; each read method starts at its opening character and leaves pos
 * just past its value.
 */
package com.jetbrains.toolbox.datamodel

/** The third-party libraries this app uses, as listed in its JSON resource. */
class ThirdPartyLibraries {
    data class Library(
        val name: String,
        val version: String,
        val url: String,
        val author: String,
        val licenseUrl: String,
        val license: License,
    )

    data class License(val name: String, val url: String)
}

/** Reads a JSON array of library objects (name, version, url, author, licenseUrl, license { name, url }). */
fun String.parseThirdPartyLibraries(): List<ThirdPartyLibraries.Library> =
    (JsonReader(this).read() as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { item ->
        fun Map<*, *>.text(key: String) = this[key]?.toString().orEmpty()
        // A license that is absent or is not an object gives License("", "").
        val license = item["license"] as? Map<*, *> ?: emptyMap<String, Any>()
        ThirdPartyLibraries.Library(
            name = item.text("name"),
            version = item.text("version"),
            url = item.text("url"),
            author = item.text("author"),
            licenseUrl = item.text("licenseUrl"),
            license = ThirdPartyLibraries.License(license.text("name"), license.text("url")),
        )
    }

/** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
private class JsonReader(private val text: String) {
    private var pos = 0

    fun read(): Any? {
        skipSpaces()
        return when (text[pos]) {
            '{' -> readObject()
            '[' -> readArray()
            '"' -> readString()
            else -> readLiteral()
        }
    }

    /**
     * For {"a": 1, "b": 2}, it skips '{', reads key "a", and next() skips spaces to ':'. It steps
     * over the ':' and reads 1.0. The loop then steps over ',' and repeats for "b" until next()
     * sees '}'.
     */
    private fun readObject(): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        pos++
        while (next() != '}') {
            if (text[pos] == ',') pos++
            skipSpaces()
            val key = readString()
            next()
            pos++ // ':'
            result[key] = read()
        }
        pos++
        return result
    }

    private fun readArray(): List<Any?> {
        val result = mutableListOf<Any?>()
        pos++
        while (next() != ']') {
            if (text[pos] == ',') pos++
            result.add(read())
        }
        pos++
        return result
    }

    /**
     * The escapes n, t, r, b, f and uXXXX (four hex digits) are translated. Any other escaped
     * character, such as a quote or a backslash, is kept as it is.
     */
    private fun readString(): String {
        val result = StringBuilder()
        pos++
        while (text[pos] != '"') {
            var c = text[pos++]
            if (c == '\\') {
                c = text[pos++]
                when (c) {
                    'n' -> c = '\n'
                    't' -> c = '\t'
                    'r' -> c = '\r'
                    'b' -> c = '\b'
                    'f' -> c = '\u000c'
                    'u' -> {
                        c = text.substring(pos, pos + 4).toInt(16).toChar()
                        pos += 4
                    }
                }
            }
            result.append(c)
        }
        pos++
        return result.toString()
    }

    /**
     * A literal runs up to a comma, a closing bracket or brace, or whitespace. Anything other than
     * null, true or false is read as a Double, so a version written as the number 2 comes back
     * from text() as "2.0".
     */
    private fun readLiteral(): Any? {
        val start = pos
        while (pos < text.length && text[pos] !in ",]} \t\r\n") pos++
        return when (val literal = text.substring(start, pos)) {
            "null" -> null
            "true" -> true
            "false" -> false
            else -> literal.toDouble()
        }
    }

    /**
     * Looks at the next non-space character without consuming it.
     */
    private fun next(): Char {
        skipSpaces()
        return text[pos]
    }

    private fun skipSpaces() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }
}
