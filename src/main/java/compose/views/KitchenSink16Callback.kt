package compose.views

internal val KitchenSink16Callback: (String) -> Unit = {}
