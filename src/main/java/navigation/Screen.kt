/*
 * Defines the app's navigation destinations as a sealed hierarchy of screens, each with a
 * composable title and an id. Each screen reads its fixed text from a small string table that
 * xorDecode and xorChunk rebuild from a packed blob, a seed and a seven-entry key array. Singleton
 * screens keep the table on the object. Parameterised screens keep it in a private companion, so
 * it is built once per class. Titles either use a table entry directly or pass it through
 * LocalI18n, and ids join table entries with constructor values such as application ids, versions
 * or company names.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.SignedEnterpriseConfig
import com.jetbrains.toolbox.i18n.tra
import compose.views.settings.Fields

/**
 * Splits a blob of length-prefixed chunks (the first chunk's length is given, every later chunk
 * is preceded by a char holding its length) and XOR-decodes each chunk with [seed] and [keys].
 */
private fun String.xorDecode(firstLength: Int, seed: Int, keys: IntArray): List<String> {
    // The result has one entry per chunk. An empty receiver instead returns seven empty strings,
    // so callers can still index entries 0 to 6.
    val parts = ArrayList<String>()
    if (isEmpty()) return List(7) { "" }
    var length = firstLength
    var start = 0
    while (true) {
        // Trace: with firstLength 3 and a six-char blob whose fourth char has code 2, the first
        // chunk is chars 0..2. Start moves to 3, the length byte there gives 2, start moves to 4,
        // the next chunk is chars 4..5, and start reaches 6 and stops. A length byte that points
        // past the end makes substring throw.
        parts += xorChunk(substring(start, start + length), seed, keys)
        start += length
        if (start >= this.length) {
            break
        }
        // The length prefix is the char's code, so one chunk can be at most 65535 chars long.
        length = this[start].code
        start++
    }
    return parts
}

private fun xorChunk(chunk: String, seed: Int, keys: IntArray): String {
    val chars = chunk.toCharArray()
    if (chars.isEmpty()) return ""
    // A one-char chunk is XORed with keys[6] first and then again in the loop with seed xor
    // keys[0].
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor keys[6]).toChar()
    }
    for (j in chars.indices) {
        // The key index cycles with period 7, so keys needs at least seven entries; for example,
        // char 8 uses keys[1].
        chars[j] = (chars[j].code xor (seed xor keys[j % 7])).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * canGoBack defaults to true; only EndUserAgreement and ModalAction pass false. The title getter
 * is composable, so it can only be read during composition, where it may read CompositionLocals.
 */
sealed class Screen(val canGoBack: Boolean = true) {
    abstract val title: String
    @Composable get
    abstract val id: String

    companion object {
        // Externally settable string table; class init only resets it when it is already set.
        @JvmStatic
        var stringTable: Array<String?>? = null

        init {
            if (stringTable != null) {
                stringTable = arrayOfNulls(1)
            }
        }
    }

    object Main : Screen() {
        override val title: String
            @Composable get() = strings[0]
        override val id: String
            get() = strings[1]

        /**
         * Main indexes this table up to entry 1, so the decoded list must have at least two
         * entries or the getters throw IndexOutOfBoundsException.
         */
        private val strings = "".xorDecode(4, 41, intArrayOf(82, 122, 88, 118, 71, 16, 5))
    }

    object ThirdParty : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[0])
        override val id: String
            get() = strings[1]

        /**
         * The two decoded lists are joined, so an index past the first list's size selects from
         * the second. Both getters here use the first two positions of the combined list.
         */
        private val strings = "".xorDecode(25, 61, intArrayOf(11, 98, 51, 77, 123, 117, 106)) +
            "".xorDecode(49, 38, intArrayOf(11, 98, 51, 77, 123, 117, 106))
    }

    class TestWhatsNew : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[2])
        override val id: String
            get() = strings[3]

        private companion object {
            /**
             * Getters read entries 2 and 3 of the combined list, so together the two lists must
             * yield at least four entries.
             */
            private val strings = "".xorDecode(43, 29, intArrayOf(47, 104, 32, 112, 38, 113, 17)) +
                "".xorDecode(19, 111, intArrayOf(47, 104, 32, 112, 38, 113, 17))
        }
    }

    class Settings(val scrollToField: Fields? = null) : Screen() {
        override val title: String
            @Composable get() = strings[0]
        override val id: String
            get() = strings[1]

        private companion object {
            private val strings =
                "".xorDecode(11, 32, intArrayOf(42, 107, 117, 33, 35, 16, 125))
        }
    }

    class InstalledToolSettings(val idAndChannel: ApplicationIdAndChannel) : Screen() {
        override val title: String
            @Composable get() {
                // collectAsState subscribes the composition to the application manager state, so
                // the title recomposes when installed applications change.
                val installedTools = LocalApplicationManager.current.state.collectAsState()
                val name = derivedStateOf {
                    // Falls back to an empty name when the state is null, the idAndChannel is not
                    // installed, or the entry has no item or name.
                    installedTools.value?.installedApplications?.get(idAndChannel)?.item?.simplePresentableName ?: ""
                }
                return name.value
            }
        override val id: String
            get() = "${idAndChannel.applicationId}-${idAndChannel.channelId}"

        private companion object {
            private val strings =
            "".xorDecode(28, 47, intArrayOf(126, 101, 69, 42, 22, 1, 57))
        }
    }

    class AvailableTool(val applicationId: String, val name: String) : Screen() {
        override val title: String
            @Composable get() = name
        override val id: String
            get() = strings[0] + applicationId + " " + name

        private companion object {
            private val strings = "".xorDecode(10, 38, intArrayOf(44, 66, 109, 78, 77, 111, 89))
        }
    }

    class ToolVersions(val applicationId: String, val name: String) : Screen() {
        override val title: String
            /**
             * tra gets the table key and a pair that binds the entry at index 3 to the tool name.
             */
            @Composable get() = LocalI18n.current.tra(strings[1], strings[3] to name)
        override val id: String
            get() = strings[0] + applicationId + " " + name

        private companion object {
            private val strings = "".xorDecode(12, 33, intArrayOf(95, 69, 76, 96, 15, 69, 50)) +
                "".xorDecode(28, 32, intArrayOf(95, 69, 76, 96, 15, 69, 50))
        }
    }

    object EndUserAgreement : Screen(false) {
        override val title: String
            @Composable get() = strings[0]
        override val id: String
            get() = strings[1]

        private val strings = "".xorDecode(24, 117, intArrayOf(14, 36, 87, 61, 50, 90, 100))
    }

    class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[2])

        override val id: String
            get() = strings[3] + toolAndItem.item.presentableFullNameAndVersionAndBuild

        private companion object {
            private val strings = "".xorDecode(28, 52, intArrayOf(82, 71, 30, 31, 3, 81, 12)) +
                "".xorDecode(22, 126, intArrayOf(82, 71, 30, 31, 3, 81, 12))
        }
    }

    class ProposeInstall(val feedItem: RemoteFeedItem) : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[4])
        /**
         * Entries 3 and 4 are read, so the two joined lists must hold at least five entries
         * together.
         */
        override val id: String
            get() = strings[3] + feedItem.presentableFullNameAndVersionAndBuild

        private companion object {
            private val strings = "".xorDecode(8, 68, intArrayOf(115, 127, 118, 22, 89, 109, 12)) +
                "".xorDecode(8, 45, intArrayOf(115, 127, 118, 22, 89, 109, 12))
        }
    }

    class ProposeEnterpriseConfig(val signedConfig: SignedEnterpriseConfig) : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tr(strings[0])
        /**
         * The id is a prefix plus the signed config's company, so two configs from the same
         * company share an id.
         */
        override val id: String
            get() = strings[4] + signedConfig.config.company

        private companion object {
            private val strings = "".xorDecode(6, 45, intArrayOf(46, 78, 36, 71, 20, 1, 10)) +
                "".xorDecode(28, 50, intArrayOf(46, 78, 36, 71, 20, 1, 10))
        }
    }

    class WhatsNewInInstalledTool(val toolVersion: ApplicationManagerModelRemoteFeedItem,
                                  val applicationIdAndChannel: ApplicationIdAndChannel,
                                  val isDetected: Boolean = false) : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[6], strings[4] to toolVersion.nameAndVersion)
        /**
         * The id uses only the version's name, version and build. applicationIdAndChannel and
         * isDetected do not affect it, so screens for one build on different channels share an id.
         */
        override val id: String
            get() = strings[1] + toolVersion.nameAndVersion + strings[0] + toolVersion.build

        private companion object {
            private val strings = "".xorDecode(7, 23, intArrayOf(56, 54, 99, 84, 14, 56, 40)) +
                "".xorDecode(11, 83, intArrayOf(56, 54, 99, 84, 14, 56, 40))
        }
    }

    class WhatsNewInAvailableTool(val toolVersion: ApplicationManagerModelRemoteFeedItem,
                                  val applicationId: String) : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[5], strings[4] to toolVersion.nameAndVersion)
        /**
         * Same id shape as WhatsNewInInstalledTool, but built from this class's own table and
         * indexes, so the two screens for one build still get different ids.
         */
        override val id: String
            get() = strings[3] + toolVersion.nameAndVersion + strings[2] + toolVersion.build

        private companion object {
            private val strings = "".xorDecode(13, 26, intArrayOf(87, 90, 72, 88, 98, 42, 66)) +
                "".xorDecode(25, 47, intArrayOf(87, 90, 72, 88, 98, 42, 66))
        }
    }

    class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen() {
        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[4], strings[2] to updateInfo.nameAndVersion)
        /**
         * Only nameAndVersion goes into the id, so two updates with the same name and version map
         * to one id.
         */
        override val id: String
            get() = strings[1] + updateInfo.nameAndVersion

        private companion object {
            private val strings = "".xorDecode(10, 36, intArrayOf(115, 9, 65, 37, 71, 80, 119)) +
                "".xorDecode(28, 85, intArrayOf(115, 9, 65, 37, 71, 80, 119))
        }
    }

    class WhatsNewInCurrentApp(val currentFeedItem: RemoteFeedItem) : Screen() {
        /**
         * Built once at construction as name, a space, then version; both title and id reuse it.
         */
        private val nameAndVersion = "${currentFeedItem.name} ${currentFeedItem.version}"

        override val title: String
            @Composable get() = LocalI18n.current.tra(strings[3],
                strings[4] to nameAndVersion)
        override val id: String
            get() = strings[1] + nameAndVersion

        private companion object {
            private val strings = "".xorDecode(15, 89, intArrayOf(4, 108, 116, 39, 105, 84, 37)) +
                "".xorDecode(25, 12, intArrayOf(4, 108, 116, 39, 105, 84, 37))
        }
    }

    class ModalAction(val message: String) : Screen(false) {
        override val title: String
            @Composable get() = ""
        override val id: String
            get() = message

        private companion object {
            private val label = xorChunk("", 66, intArrayOf(17, 44, 66, 85, 20, 118, 123))
        }
    }

    object KitchenSink : Screen() {
        override val title: String
            @Composable get() = strings[1]
        /**
         * Unlike Main, the id comes from entry 0 and the title from entry 1.
         */
        override val id: String
            get() = strings[0]

        private val strings = "".xorDecode(12, 72, intArrayOf(120, 6, 122, 36, 26, 37, 7))
    }
}
