package compose.components

internal val HomepageLinkLambda1: () -> Unit = { }
