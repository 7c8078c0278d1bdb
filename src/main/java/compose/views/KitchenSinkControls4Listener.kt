package compose.views

internal val KitchenSinkControls4Listener = { value: Boolean -> }
