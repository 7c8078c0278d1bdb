package compose.views

internal val KitchenSink2Action: () -> Unit = {}
