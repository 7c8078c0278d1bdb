package compose.components

internal val ToolLinkLambda1: () -> Unit = { }
