/*
 * A functional interface whose get method returns a value of type T.
 */
package com.valmelor.sdk.internal

fun interface Supplier<T> {

    fun get(): T
}
