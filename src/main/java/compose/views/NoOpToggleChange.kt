/*
 * Boolean-change lambda that ignores its argument, for toggles that need a callback.
 */
package compose.views

internal val NoOpToggleChange = { value: Boolean -> }
