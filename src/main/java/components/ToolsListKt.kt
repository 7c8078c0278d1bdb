package components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import components.layout.ScrollableColumn
import compose.navigation.dragDown
import compose.navigation.dragUp
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription

// The viewport size in dp of the tools list
private val LocalViewportSize: ProvidableCompositionLocal<IntSize> = compositionLocalOf { IntSize.Zero }
private val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> = compositionLocalOf { ScrollState(0) }

@Composable
fun ToolsList(
  model: ModelJson,
  filter: String = "",
  ) {
  val applicationManager = LocalApplicationManager.current
  val storageManager = LocalStorageManager.current
  val statisticsManager = LocalStatisticsManager.current
  val density = LocalDensity.current.density
  val i18n = LocalI18n.current
  val scrollState = rememberScrollState()
  var size by remember { mutableStateOf(IntSize.Zero) }
  var selectedIndex by remember { mutableStateOf(-1) }
  var selectedKey by remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
  val selectionMutex = remember { Mutex() }
  val scope = rememberCoroutineScope()
  val listIsFiltered = filter.isNotEmpty()

  val installedTools = model.local.filter { tool ->
    tool.matches(filter)
  }.map { tool ->
    ToolItem(ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
            { if (tool.isInstalled) {
              scope.launch {
                applicationManager.open(tool)
              }
            } }) { selected ->
      InstalledTool(
        tool,
        !listIsFiltered,
        selected,
        model.remote.any { it.feedItem.applicationType == tool.feedItem.applicationType })
      tool.openItems.filter { soa -> soa.isPrivate == false }.forEach {
        ChildTool(it, tool)
      }
    }
  }

  val manuallyInstalledTools = model.manual.filter { model ->
    model.matches(filter)
  }
  val onlineTools = model.online.filter { model ->
    model.matches(filter)
  }
  val installedToolIds = model.local.map { it.feedItem.applicationType }.toSet()
  val availableToolIds = model.online.map { it.feedItem.applicationType }.toSet()
  val readyToInstallTools = model.remote.filter { item ->
    !installedToolIds.contains(item.feedItem.applicationType) && !availableToolIds.contains(item.feedItem.applicationType)
  }
  val availableTools = readyToInstallTools.filter { model ->
    model.matches(filter)
  }

  // While filtering, a section is shown exactly when it has matches; without a filter the saved choice applies.
  var manualToolsVisible by rememberSaveable { mutableStateOf(storageManager.storage.displayManuallyInstalledTools) }
  var enforcedManualToolsVisibility by remember(filter, manuallyInstalledTools.size) {
    mutableStateOf(if (filter.isEmpty()) null else manuallyInstalledTools.isNotEmpty())
  }
  var onlineToolsVisible by rememberSaveable { mutableStateOf(storageManager.storage.displayOnlineTools) }
  var enforcedOnlineToolsVisibility by remember(filter, onlineTools.size) {
    mutableStateOf(if (filter.isEmpty()) null else onlineTools.isNotEmpty())
  }
  var availableToolsVisible by rememberSaveable { mutableStateOf(storageManager.storage.displayAvailableTools) }
  var enforcedAvailableToolsVisibility by remember(filter, availableTools.size) {
    mutableStateOf(if (filter.isEmpty()) null else availableTools.isNotEmpty())
  }

  if (installedTools.isEmpty() && manuallyInstalledTools.isEmpty() && onlineTools.isEmpty() && availableTools.isEmpty()) {
    NoToolsMessage()
    return
  }

  LaunchedEffect(installedTools.size) {
    selectionMutex.withLock(owner = null) {
      selectedIndex = installedTools.indexOfFirst { it.key == selectedKey }
      if (selectedIndex == -1) {
        selectedKey = null
      }
    }
  }
  val pageSize = 9
  DisposableShortcutSubscription(installedTools) {
    addShortcut(dragDown) {
      if (!listIsFiltered) {
        scope.launch {
          selectionMutex.withLock {
            val index = selectedIndex
            if (index in 0 until installedTools.lastIndex) {
              applicationManager.moveTool(installedTools[index].key, index + 1)
              selectedIndex = index + 1
              selectedKey = installedTools[index].key
            }
          }
        }
      }
    }
    addShortcut(dragUp) {
      if (!listIsFiltered) {
        scope.launch {
          selectionMutex.withLock {
            val index = selectedIndex
            if (index in 1..installedTools.lastIndex) {
              applicationManager.moveTool(installedTools[index].key, index - 1)
              selectedIndex = index - 1
              selectedKey = installedTools[index].key
            }
          }
        }
      }
    }
    addShortcut(Key.Home) {
      if (installedTools.isNotEmpty() && selectedIndex != 0) {
        scope.launch {
          selectionMutex.withLock {
            selectedIndex = 0
            selectedKey = installedTools[0].key
          }
        }
      }
    }
    addShortcut(Key.MoveEnd) {
      scope.launch {
        selectionMutex.withLock {
          if (installedTools.isNotEmpty()) {
            selectedIndex = installedTools.lastIndex
            selectedKey = installedTools[selectedIndex].key
          }
        }
      }
    }
    addShortcut(Key.PageUp) {
      if (installedTools.isNotEmpty()) {
        scope.launch {
          selectionMutex.withLock {
            selectedIndex = (selectedIndex - pageSize).coerceAtLeast(0)
            selectedKey = installedTools[selectedIndex].key
          }
        }
      }
    }
    addShortcut(Key.PageDown) {
      scope.launch {
        selectionMutex.withLock {
          if (installedTools.isNotEmpty()) {
            selectedIndex = (selectedIndex + pageSize).coerceAtMost(installedTools.lastIndex)
            selectedKey = installedTools[selectedIndex].key
          }
        }
      }
    }
    addShortcut(Key.DirectionDown) {
      scope.launch {
        selectionMutex.withLock {
          if (installedTools.isNotEmpty()) {
            selectedIndex = (selectedIndex + 1).coerceAtMost(installedTools.lastIndex)
            selectedKey = installedTools[selectedIndex].key
          }
        }
      }
    }
    addShortcut(Key.DirectionUp) {
      scope.launch {
        selectionMutex.withLock {
          if (installedTools.isNotEmpty()) {
            selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
            selectedKey = installedTools[selectedIndex].key
          }
        }
      }
    }
    addShortcut(Key.Enter) {
      scope.launch {
        selectionMutex.withLock {
          installedTools.getOrNull(selectedIndex)?.onClick?.invoke()
        }
      }
    }
  }

  val viewportModifier = Modifier.fillMaxSize().onGloballyPositioned {
    size = it.size / density.toInt()
  }
  ScrollableColumn(viewportModifier, scrollState = scrollState) {
    CompositionLocalProvider(LocalViewportSize provides size, LocalViewportScrollState provides scrollState) {
      Column {
        installedTools.forEachIndexed { index, item ->
          item.content(index == selectedIndex)
        }
        if (enforcedManualToolsVisibility ?: manualToolsVisible) {
          manuallyInstalledTools.forEach { item ->
            Text(item.feedItem.displayName)
          }
        }
        if (enforcedOnlineToolsVisibility ?: onlineToolsVisible) {
          onlineTools.forEach { item ->
            Text(item.feedItem.displayName)
          }
        }
        if (enforcedAvailableToolsVisibility ?: availableToolsVisible) {
          availableTools.forEach { item ->
            Text(item.feedItem.displayName)
          }
        }
      }
    }
  }
}
