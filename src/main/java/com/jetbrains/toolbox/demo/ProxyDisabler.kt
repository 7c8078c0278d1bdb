/*
 * Reading disableProxy sets the proxy type of these settings to DISABLED as a side effect and
 * yields Unit.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings

internal val SelfSettings.disableProxy: Unit
    get() {
        proxy.type = ProxyType.DISABLED
    }
