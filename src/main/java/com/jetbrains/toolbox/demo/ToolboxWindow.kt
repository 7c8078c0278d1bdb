/*
 * Builds, shows and hides the app's Compose desktop window, and reuses a hidden window when it is
 * shown again. create sizes and places a new AppWindow with fitWindowIntoScreen. It attaches a
 * focus listener whose loss callback hides the window and saves Compose state into savedState, and
 * it hands a ComposeApplicationWindow to the content. show acts on the first window AppManager
 * lists: it reveals it, or hides it when it is visible and the call is not forced, or creates one
 * if none exists. hideWindow hides the frame at once and schedules a delayed close in
 * closeWindowJob, which a later show cancels.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.desktop.AppFrame
import androidx.compose.desktop.AppManager
import androidx.compose.desktop.AppWindow
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.JBPrivacyPolicy
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.platform.setupWindowPlatformSpecific
import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.jewel.Cursor
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.navigation.CheckForUpdates
import compose.navigation.NavigateBack
import compose.navigation.NavigateToSettings
import compose.navigation.QuitApp
import jewel.darkTheme
import jewel.lightTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing
import navigation.Screen
import org.tinylog.kotlin.Logger
import java.awt.Color
import java.awt.Dimension
import java.awt.Frame
import java.awt.GraphicsConfiguration
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

/**
 * The class is a CoroutineScope on Dispatchers.IO, used for shortcut actions and for the delayed
 * close job, which switches to Dispatchers.Swing.
 */
class ToolboxWindow(
  val onWindowShown: () -> Unit,
  val onWindowHidden: () -> Unit,
  val themeManager: ThemeManager,
  val applicationManager: ApplicationManager,
  val projectsManager: ProjectsManager,
  val accountManager: AccountManager,
  val updateManager: UpdateManager,
  val diskUsage: ApplicationDiskUsage,
  val osIntegrationManager: OSIntegrationManager,
  val snackbarManager: SnackbarManagerImpl,
  val settingsManager: SettingsManager,
  val storageManager: StorageManager,
  val feedjetManager: FeedjetManager,
  val jbPrivacyPolicy: JBPrivacyPolicy,
  val resourceLoader: ExternalResourceLoader,
  val statisticsManager: StatisticsManager,
  val configManager: EnterpriseConfigManager
) : CoroutineScope {

  /**
   * Carries Compose saveable state between window instances: each focus-loss hide merges
   * performSave output into it, and the next create seeds a new SaveableStateRegistry from it, so
   * screen state survives a close and re-create.
   */
  val savedState: MutableMap<String, List<Any?>> = mutableMapOf()

  /**
   * Point.zero means no location is known; show only overwrites it with a non-zero point, and
   * fitWindowIntoScreen then falls back to the display under the pointer.
   */
  private var lastKnownLocation: Point = Point.zero
  /**
   * Epoch millis of the last show or focus-loss hide; on Windows, show uses it to drop non-forced
   * requests that arrive within 250 ms.
   */
  private var lastShowStateChange = 0L

  /**
   * Set by create; the delayed close removes it from the window it closes and resets it to null.
   */
  var focusListener: ToolboxWindowFocusListener? = null

  init {
    // Replaces the handler AppManager runs when no windows remain with one that does nothing.
    AppManager.setEvents(onWindowsEmpty = {})
  }

  override val coroutineContext: CoroutineContext
    get() = Job() + Dispatchers.IO

  fun create(initialScreen: Screen = Screen.Main): AppWindow {
    // While lastKnownLocation is still Point.zero, this targets the display under the mouse
    // pointer.
    val (initialSize, initialOffset) = fitWindowIntoScreen(lastKnownLocation)

    val uiSettings = settingsManager.settings.ui

    // A missing or unreadable icon resource is logged, and the window is then built without an
    // icon instead of failing.
    val icon = try {
      Thread.currentThread().contextClassLoader.getResourceAsStream(strings[17]).use { ImageIO.read(it) }
    } catch (e: Throwable) {
      Logger.error(e)
      null
    }

    // macOS windows keep native decoration; elsewhere decoration follows windowMode, e.g.
    // windowMode false on Windows gives an undecorated window.
    val undecorated = !OS.isMac() && !uiSettings.windowMode

    val appWindow = AppWindow(
      title = strings[23],
      size = initialSize,
      location = initialOffset,
      centered = false,
      icon = icon,
      undecorated = undecorated,
      resizable = false
    )

    // The frame background copies the theme background's RGBA channels, so the window matches the
    // theme before Compose paints.
    val background = if (themeManager.isDarkTheme) darkTheme.background else lightTheme.background
    appWindow.window.background =
      Color(
        background.red,
        background.green,
        background.blue,
        background.alpha
      )

    // The registry restores from savedState, and CanBeSaved decides which values it accepts.
    val saveableStateRegistry = SaveableStateRegistry(savedState, CanBeSaved)

    // The third argument runs on focus loss: it hides the window, then stamps lastShowStateChange
    // so a show arriving within 250 ms on Windows is dropped, then stores the registry's saved
    // values.
    focusListener = ToolboxWindowFocusListener(
      uiSettings.windowMode,
      onWindowShown,
      {
        hideWindow(appWindow)
        lastShowStateChange = System.currentTimeMillis()
        savedState.putAll(saveableStateRegistry.performSave())
      }
    )
    appWindow.window.addWindowFocusListener(focusListener)

    // Closing from the frame goes through hideWindow, the same delayed close as focus loss.
    appWindow.window.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent?) {
        hideWindow(appWindow)
      }
    })
    appWindow.window.isAutoRequestFocus = true
    appWindow.window.pack()

    // On macOS the platform setup runs both before and after show; other platforms get it only
    // after show.
    if (OS.isMac()) {
      setupWindowPlatformSpecific(appWindow, uiSettings.windowMode)
    }

    // The wrapper gets the same focusListener so preventWindowFocusLoss can detach and reattach
    // it.
    val window = ComposeApplicationWindow(appWindow, focusListener)

    appWindow.show {
      ToolboxWindowContent(
        saveableStateRegistry,
        this,
        initialScreen,
        window
      )()
    }

    // Show window in the last known location after the window content has been created
    appWindow.window.location = java.awt.Point(initialOffset.x, initialOffset.y)
    appWindow.window.size = Dimension(initialSize.width, initialSize.height)
    appWindow.window.toFront()

    setupWindowPlatformSpecific(appWindow, uiSettings.windowMode)

    Logger.info(strings[3] + appWindow.window.renderApi)

    return appWindow
  }

  /**
   * Always forced, so the 250 ms gap check is skipped and a visible window is brought forward
   * instead of hidden.
   */
  fun show(initialScreen: Screen = Screen.Main) {
    show(initialScreen = initialScreen, force = true)
  }

  /**
   * Non-forced calls toggle: a visible window is hidden and a hidden one shown. Example: on
   * Windows, a call 120 ms after the last show or hide returns early and logs the gap, while one
   * at 300 ms proceeds.
   */
  fun show(location: Point = Point.zero, initialScreen: Screen = Screen.Main, force: Boolean = false) {
    val now = System.currentTimeMillis()
    val lastShowChangeGap = now - lastShowStateChange
    if (OS.isWindows() && lastShowChangeGap < 250 && !force) {
      Logger.info("${strings[1]}$lastShowChangeGap${strings[6]}")
      return
    }
    lastShowStateChange = now
    if (location != Point.zero) {
      lastKnownLocation = location
    }

    // Window work runs on the Swing event thread; the timing check above runs on the caller's
    // thread.
    SwingUtilities.invokeLater {
      val frame = AppManager.windows.firstOrNull()
      if (frame != null) {
        Logger.debug(strings[28])
        // Cancelling the pending close keeps a hidden window alive so it is shown again instead of
        // rebuilt.
        closeWindowJob?.cancel()
        closeWindowJob = null
        if (force || !frame.window.isVisible) {
          // Re-fitting the stored location keeps the window inside a display even if the screen
          // layout changed while it was hidden.
          if (lastKnownLocation != Point.zero) {
            val (size, offset) = fitWindowIntoScreen(lastKnownLocation)
            frame.setLocation(offset.x, offset.y)
            frame.setSize(size.width, size.height)
          }
          frame.window.isVisible = true
          frame.window.toFront()
          if (frame is AppWindow) {
            setupWindowPlatformSpecific(frame, settingsManager.settings.ui.windowMode)
          }
          if (OS.isMac()) {
            NativeInteropMacOs.allowActivation()
          }
          onWindowShown()
        } else {
          hideWindow(frame)
        }
      } else {
        if (OS.isMac()) {
          NativeInteropMacOs.allowActivation()
        }
        // A new window is built; when windowMode is on, onWindowShown is not called here.
        create(initialScreen)
        if (!settingsManager.settings.ui.windowMode) {
          onWindowShown()
        }
      }
    }
  }

  /**
   * Returns at once for a hidden window, so repeated hide requests don't restart the close timer.
   */
  private fun hideWindow(window: AppFrame) {
    if (!window.window.isVisible) return

    // Only one close job exists at a time; the previous one is cancelled before a new one is
    // scheduled.
    closeWindowJob?.cancel()
    closeWindowJob = launch(Dispatchers.Swing) {
      val delayMillis = settingsManager.settings.internal.reuseWindowTimeoutMillis
      // Negative timeouts are treated as zero, so the close then runs without waiting.
      delay(delayMillis.coerceAtLeast(0L))
      Logger.debug(hideWindowStrings[2])

      try {
        // A failed close is only logged, so the listener cleanup below still runs.
        window.close()
      } catch (e: Throwable) {
        Logger.error(e, hideWindowStrings[0])
      }

      // The shared focusListener is detached and cleared; the next create sets a new one.
      focusListener?.let {
        try {
          window.window.removeWindowFocusListener(it)
        } catch (e: Throwable) {
          // ignore
        }
        focusListener = null
      }
      closeWindowJob = null
    }

    // The window disappears at once, while disposal waits for the delay in the job above.
    window.window.isVisible = false
    Logger.debug(strings[12] + AppManager.windows.size)

    onWindowHidden()
  }

  /**
   * Registers four shortcuts on the wrapper. Only NavigateBack passes false for onPreviewEvent, so
   * it fires in the normal key pass; the other three use the default for that flag.
   */
  fun ApplicationShortcuts(window: ToolboxWindow.ComposeApplicationWindow, navigator: Navigator, applicationManager: ApplicationManager) {
    window.addShortcut(NavigateBack, false) {
      escapeShortcutAction(navigator, window)()
    }
    window.addShortcut(NavigateToSettings) {
      statisticsManager.event(Counters.UI.SelfSettings, EventAction.Open + EventGenerator.Hotkey)
      navigator.navigate(Screen.Settings())
    }
    window.addShortcut(CheckForUpdates) {
      // The refresh runs in this class's scope on Dispatchers.IO, off the UI thread.
      launch(block = refreshApplicationsAction(applicationManager))
    }
    window.addShortcut(QuitApp) {
      exitApplicationAction()
    }
  }

  class ComposeApplicationWindow(
    appWindow: AppWindow,
    private val focusListener: ToolboxWindowFocusListener?
  ) : ApplicationWindow {

    /**
     * Nulled when the frame starts closing; window and handle throw on access after that.
     */
    private var _appWindow: AppWindow? = appWindow

    override val window: Frame
      get() = _appWindow!!.window

    override val handle: Long
      get() = _appWindow!!.window.windowHandle

    private val shortcuts: MutableList<Shortcut> = mutableListOf()
    /**
     * Fallback handlers per event type, used for keys that no normal-pass shortcut claims and for
     * every non-key-down event.
     */
    override val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean> = mutableMapOf()

    /**
     * Token of the last setCursor call; 0 means no cursor change is pending.
     */
    private val cursorChangeToken = AtomicInteger(0)

    init {
      // Preview pass: only the first matching shortcut is checked, and it fires only if flagged
      // for preview; returning true consumes the event before content sees it.
      appWindow.keyboard.onPreviewKeyEvent = { event ->
        var result = false
        if (event.type == KeyEventType.KeyDown) {
          val hotkey: Shortcut? = shortcuts.firstOrNull { it.hotkey.matches(event) }
          if (hotkey != null && hotkey.isOnPreviewEvent) {
            hotkey.action()
            result = true
          }
        }
        result
      }
      appWindow.keyboard.onKeyEvent = { event ->
        var result = false
        if (event.type == KeyEventType.KeyDown) {
          val hotkey: Shortcut? = shortcuts.firstOrNull { it.hotkey.matches(event) }
          if (hotkey != null && !hotkey.isOnPreviewEvent) {
            hotkey.action()
            result = true
          } else {
            // If the first match is a preview shortcut, the default action runs instead, because
            // that shortcut already fired in the preview pass.
            result = defaultKeyAction[event.type]?.invoke(event) ?: false
          }
        } else {
          result = defaultKeyAction[event.type]?.invoke(event) ?: false
        }
        result
      }
      // On close, the shortcuts and key handlers are dropped, this listener removes itself, and
      // the frame reference is released.
      appWindow.window.addWindowListener(object : WindowAdapter() {
        override fun windowClosing(e: WindowEvent) {
          shortcuts.clear()
          appWindow.keyboard.onPreviewKeyEvent = null
          appWindow.keyboard.onKeyEvent = null
          appWindow.window.removeWindowListener(this)
          _appWindow = null
        }
      })
    }

    /**
     * The token is always recorded, even when the cursor already matches.
     */
    override fun setCursor(cursor: Cursor, token: Int) {
      val newCursor = java.awt.Cursor.getPredefinedCursor(cursor.type)
      if (window.cursor != newCursor) {
        window.cursor = newCursor
      }
      cursorChangeToken.set(token)
    }

    /**
     * Resets only if no newer setCursor replaced the token. Example: setCursor(hand, 5) then
     * setCursor(text, 7); revertCursor(5) fails the compare and keeps text, while revertCursor(7)
     * restores the default and stores 0.
     */
    override fun revertCursor(token: Int) {
      if (cursorChangeToken.compareAndSet(token, 0)) {
        window.cursor = java.awt.Cursor.getDefaultCursor()
      }
    }

    /**
     * Detaches the focus listener while action runs, so any focus loss it causes does not hide the
     * window; on Windows, reattaching waits 200 ms on the Swing thread so focus events arriving
     * shortly after the action are not handled.
     */
    override fun preventWindowFocusLoss(action: () -> Unit) {
      if (focusListener != null) {
        window.removeWindowFocusListener(focusListener)
        action.invoke()
        if (OS.isWindows()) {
          GlobalScope.launch(Dispatchers.Swing) {
            // Restore the focus listener after a short delay
            delay(200)
            window.addWindowFocusListener(focusListener)
          }
        } else {
          window.addWindowFocusListener(focusListener)
        }
      } else {
        action.invoke()
      }
    }

    /**
     * Shortcuts keep insertion order and the first match wins, so an earlier registration shadows
     * later ones for the same key.
     */
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut {
      val shortcut = Shortcut(hotkey, onPreviewEvent, action)
      shortcuts.add(shortcut)
      return shortcut
    }

    override fun removeShortcut(shortcut: Shortcut) {
      shortcuts.remove(shortcut)
    }
  }

  /**
   * Returns a size 440 wide whose height is 80% of the display height capped at 700, or 700 with
   * no display; e.g. a display 1080 high gives 864, capped to 700, and one 768 high gives 614.
   */
  private fun fitWindowIntoScreen(location: Point): Pair<IntSize, IntOffset> {
    val (mainDisplay, insets) = if (location == Point.zero) {
      // No known location yet, use the display under the mouse pointer
      getDisplaySize(getMouseLocation() ?: Point.zero)
    } else {
      getDisplaySize(location)
    }

    val regularModeDefaultHeight = if (mainDisplay == null) {
      700
    } else {
      (mainDisplay.height * 0.8).toInt().coerceAtMost(700)
    }

    val initialSize = IntSize(
      width = 440,
      height = regularModeDefaultHeight
    )

    // With no known location, the start point is the display's right edge, at the bottom on
    // Windows and at the top elsewhere. Example on Windows: display 0,0 1920x1080, bottom inset
    // 40, height 700; the point 1920,1080 clamps to x 1480, y 340.
    val cachedLocationClamped = if (location == Point.zero && mainDisplay != null) {
      if (OS.isWindows()) {
        Point(mainDisplay.x + mainDisplay.width, mainDisplay.y + mainDisplay.height)
      } else {
        Point(mainDisplay.x + mainDisplay.width, mainDisplay.y)
      }
    } else {
      location
    }

    val initialOffset = if (mainDisplay != null) {
      IntOffset(
        x = cachedLocationClamped.x.coerceIn(
          minimumValue = mainDisplay.x + insets.left,
          maximumValue = mainDisplay.x + mainDisplay.width - insets.right - initialSize.width
        ),
        y = cachedLocationClamped.y.coerceIn(
          minimumValue = mainDisplay.y + insets.top,
          maximumValue = mainDisplay.y + mainDisplay.height - insets.bottom - initialSize.height
        )
      )
    } else {
      // Without display bounds, the raw location is used unclamped.
      IntOffset(location.x, location.y)
    }

    Logger.info("${strings[5]}$initialSize${strings[21]}$location${strings[34]}$initialOffset")

    return Pair(initialSize, initialOffset)
  }

  /**
   * Scans every configuration of every screen device and picks the first whose bounds contain the
   * point, else the first overall; insets come from the toolkit for that configuration, or are
   * zero when there is none.
   */
  private fun getDisplaySize(location: Point): Pair<Rectangle?, Insets> {
    val availableScreenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().run {
      screenDevices.flatMap { it.configurations.toList() }
    }
    Logger.info(strings[4] + availableScreenDevices.joinToString(transform = DisplayBoundsText))

    val mainDisplay: GraphicsConfiguration? = availableScreenDevices.firstOrNull {
      it.bounds.contains(location.x, location.y)
    } ?: availableScreenDevices.first()

    val bounds = mainDisplay?.bounds
    val insets = mainDisplay?.let { Toolkit.getDefaultToolkit().getScreenInsets(it) } ?: Insets(0, 0, 0, 0)
    Logger.info("${strings[10]}$bounds${strings[31]}$insets${strings[2]}$location")
    return Pair(bounds, insets)
  }

  /**
   * Returns null when pointer info is unavailable or the query throws, as in a headless
   * environment.
   */
  private fun getMouseLocation() = try {
    MouseInfo.getPointerInfo()?.location?.run {
      Point(x, y)
    }
  } catch (e: Throwable) {
    null
  }

  /**
   * Pending delayed close from hideWindow; show cancels it and each new hide replaces it.
   */
  private var closeWindowJob: Job? = null

  private companion object {
    // Encoded string tables, decoded when the class is initialised
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = arrayOfNulls<String>(39).let { table ->
      val count = decodeSegment("", 12, 103, table, 0, 0x69, ::primaryRound)
      // The second segment continues at the index the first one returned.
      decodeSegment("", 13, 42, table, count, 0x69, ::primaryRound)
      table as Array<String>
    }

    /**
     * Built like strings, but with its own key, mask and round function.
     */
    @Suppress("UNCHECKED_CAST")
    private val hideWindowStrings: Array<String> = arrayOfNulls<String>(3).let { table ->
      decodeSegment("", 29, 23, table, 0, 0x53, ::hideWindowRound)
      table as Array<String>
    }

    // Each chunk's length is stored in the character that precedes it
    private fun decodeSegment(
      segment: String,
      firstLength: Int,
      key: Int,
      table: Array<String?>,
      start: Int,
      singleCharMask: Int,
      round: (Int) -> Int
    ): Int {
      // Returns the next free table index so a later segment can continue filling the same table;
      // index starts at -1 because every step first skips one separator position.
      var count = start
      var index = -1
      var chunkLength = firstLength
      // An empty segment fills the table from start with empty strings and reports the whole table
      // as filled.
      if (segment.isEmpty()) return table.size.also { table.fill("", start) }
      while (true) {
        index++
        table[count++] = decodeChunk(segment.substring(index, index + chunkLength), key, singleCharMask, round)
        index += chunkLength
        if (index >= segment.length) return count
        chunkLength = segment[index].code
      }
    }

    /**
     * Each character is XORed with key combined with round of its position; a one-character chunk
     * is first XORed with singleCharMask as well. Results are interned.
     */
    private fun decodeChunk(chunk: String, key: Int, singleCharMask: Int, round: (Int) -> Int): String {
      val chars = chunk.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
      }
      for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor round(i))).toChar()
      }
      return String(chars).intern()
    }

    /**
     * Values repeat every seven positions, so position 7 uses the same value as position 0.
     */
    private fun primaryRound(position: Int): Int = when (position % 7) {
      0 -> 125
      1 -> 53
      2 -> 113
      3 -> 12
      4 -> 67
      5 -> 10
      else -> 105
    }

    /**
     * Same seven-step cycle with its own values, used only for hideWindowStrings.
     */
    private fun hideWindowRound(position: Int): Int = when (position % 7) {
      0 -> 104
      1 -> 70
      2 -> 68
      3 -> 102
      4 -> 39
      5 -> 10
      else -> 83
    }
  }
}
