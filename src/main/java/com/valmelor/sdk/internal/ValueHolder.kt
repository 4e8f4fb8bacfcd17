/*
 * A nullable value of type T, read through Supplier's get and written through set.
 */
package com.valmelor.sdk.internal

interface ValueHolder<T> : Supplier<T?> {

    fun set(value: T?)
}
