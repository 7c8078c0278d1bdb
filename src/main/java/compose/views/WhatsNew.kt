/*
 * Renders what's-new notes and a footer for starting an update, with a second composable that
 * shows given notes without a footer. The first reads the update manager's status as Compose
 * state, so the view recomposes whenever the status changes. While an update runs, the footer
 * shows a loader. Otherwise it shows a button that records a statistics event and starts a manual
 * update in the background. Labels are looked up through the i18n provider using entries of
 * trStrings.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import components.layout.View
import compose.components.Loader
import jewel.Button
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Encoded UI texts, decoded once when the file is loaded.
private val trStrings: Array<String> = "".let { sh ->
    fun decode(key: Int, chars: CharArray): String { for (i in chars.indices) {  chars[i] = chars[i].code.xor(key.xor(when (i % 7) { 0->19 1->45 2->51 3->44 4->102 5->59 else->9 } ).xor(0)) .toChar() }; return String(chars).intern() }
    // A one-character array gets one extra XOR before decode, while longer arrays pass through
    // unchanged.
    fun toChars(text: String): CharArray { val chars = text.toCharArray(); return if (chars.size < 2) { chars[0] = chars[0].code.xor(9).toChar(); chars } else { chars } }

    // Each entry is built once at file load by XOR-ing its literal per character, then passing it
    // through toChars and decode, and the interned result is stored.
    arrayOf(
        run { val mask = -1; val encoded = "f("; val key = 28; var s = ""; for (c in encoded) { s += (c.code xor (0x42 xor mask)).toChar(); }; decode(key, toChars(s)) },
        run { val mask = -1; val encoded = "k"; val key = 5; var s = ""; for (c in encoded) { s += (c.code xor (0x22 xor mask)).toChar(); }; decode(key, toChars(s)) },
        run { val mask = -1; val encoded = "y"; val key = 34; var s = ""; for (c in encoded) { s += (c.code xor (0x8 xor mask)).toChar(); }; decode(key, toChars(s)) },
        run { val mask = -1; val encoded = ":#Ke'"; val key = 6; var s = ""; for (c in encoded) { s += (c.code xor (0x56 xor mask)).toChar(); }; decode(key, toChars(s)) },
        run { val mask = -1; val encoded = "?^:`X"; val key = 12; var s = ""; for (c in encoded) { s += (c.code xor (0x34 xor mask)).toChar(); }; decode(key, toChars(s)) },
    )
}

@Composable
fun WhatsNewInLatestApp() {
    val updateManager = LocalUpdateManager.current
    val statisticsManager = LocalStatisticsManager.current
    // Every read below goes through updateInfo.value, so each new status emitted triggers
    // recomposition.
    val updateInfo = updateManager.status.collectAsState()

    View(
        footerContent = {
            if (updateInfo.value.updateRunning) {
                // The loader replaces the button for as long as updateRunning stays true.
                Loader(LocalI18n.current.tr(trStrings[0]))
            } else {
                // This branch is only reached when no update is running, and onClick reads the
                // status value as it is at click time.
                Button(
                    enabled = !updateInfo.value.updateRunning,
                    onClick = {
                        statisticsManager.whatsNew(
                            EventAction.Update,
                            EventGenerator.Mouse,
                            updateInfo.value.version,
                            EventSource.ToolboxSettings
                        )
                        GlobalScope.launch {
                            // GlobalScope keeps the update running even after this view leaves
                            // composition, and auto = false marks the update as user-started.
                            updateManager.update(auto = false)
                        }
                    }, textContent = LocalI18n.current.tr(trStrings[4])
                )
            }
        },
        footerVisible = updateInfo.value.updateAvailable || updateInfo.value.updateRunning
    ) {
        // When whats_new is null, the body stays empty.
        updateInfo.value.whats_new?.let {
            compose.components.WhatsNew(it)
        }
    }
}

/**
 * Passes no footer arguments, so View's defaults decide the footer.
 */
@Composable
fun WhatsNewInCurrentApp(wn: WhatsNew) {
    View(
        content = {
            compose.components.WhatsNew(wn)
        }
    )
}
