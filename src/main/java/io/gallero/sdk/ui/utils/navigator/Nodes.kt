/*
 * Builds NavigationNodes from a condition on the event and an action on the bound target, in three
 * shapes: an action that ignores the event, one taking the event as Any, and one typed to the
 * event.
 */
package io.gallero.sdk.ui.utils.navigator

import fj.F

/**
 * Builders of [NodeNavigator.NavigationNode]s.
 */
object Nodes {

    fun interface Action2<T, E> {
        fun call(target: T, navigationEvent: E)
    }

    fun <T> actionNode(condition: F<Any, Boolean>, action: (T) -> Unit): NodeNavigator.NavigationNode<T> =
            NodeNavigator.NavigationNode(condition, Action2 { target, _ -> action(target) })

    /**
     * Without this JVM name, the method would erase to the same signature as the typed overload
     * below.
     */
    @JvmName("actionNodeOf")
    fun <T> actionNode(condition: F<Any, Boolean>, action: Action2<T, Any>): NodeNavigator.NavigationNode<T> =
            NodeNavigator.NavigationNode(condition, action)

    @Suppress("UNCHECKED_CAST")
    fun <T, E> actionNode(condition: F<E, Boolean>, action: Action2<T, E>): NodeNavigator.NavigationNode<T> =
            NodeNavigator.NavigationNode(condition as F<Any, Boolean>, action as Action2<T, Any>)

    /**
     * Matches an event equal to one of the given ones.
     */
    fun anyOf(events: fj.data.List<*>): F<Any, Boolean> = F { event -> events.exists { it == event } }
}
