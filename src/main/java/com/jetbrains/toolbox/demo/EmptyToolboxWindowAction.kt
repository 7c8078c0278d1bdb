package com.jetbrains.toolbox.demo

// Callback that does nothing
internal val emptyToolboxWindowAction: () -> Unit = {}
