package compose.views

internal val KitchenSink20Action: () -> Unit = {}
