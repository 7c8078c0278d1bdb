package com.jetbrains.toolbox

import java.util.concurrent.CopyOnWriteArrayList

/** A listener registered on a [Signal]; [dispose] removes it. */
interface Subscription<T> {
    fun dispose()
}

/** The side of a [Signal] that others subscribe to. */
interface Slot<T> {
    fun subscribe(handler: suspend (T) -> Unit): Subscription<T>
}

/** Holds listeners and calls each of them with every value [fire]d. */
class Signal<T> {
    /**
     * Copy-on-write, so a handler may subscribe or dispose during [fire] without breaking the loop
     * that is running. Such changes apply from the next fire.
     */
    private val handlers = CopyOnWriteArrayList<suspend (T) -> Unit>()

    val slot: Slot<T> = object : Slot<T> {
        override fun subscribe(handler: suspend (T) -> Unit): Subscription<T> {
            // Adding the same handler twice makes it run twice per fire. [dispose] removes one
            // occurrence.
            handlers.add(handler)
            return object : Subscription<T> {
                override fun dispose() {
                    handlers.remove(handler)
                }
            }
        }
    }

    /**
     * Handlers run one after another in subscription order, on the caller's coroutine. An
     * exception from one handler skips the rest and reaches the caller.
     */
    suspend fun fire(value: T) {
        handlers.forEach { it(value) }
    }
}
