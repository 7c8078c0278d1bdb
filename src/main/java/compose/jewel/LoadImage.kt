package compose.jewel

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ExternalResourceLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads src asynchronously in the receiver scope and stores the bytes in the state for readers to
 * observe.
 */
internal fun CoroutineScope.loadImage(data: MutableState<ByteArray?>, resourceLoader: ExternalResourceLoader, src: String) {
    launch {
        data.value = resourceLoader.load(src)
    }
}
