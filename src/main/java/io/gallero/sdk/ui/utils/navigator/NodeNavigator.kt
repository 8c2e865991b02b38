package io.gallero.sdk.ui.utils.navigator

import android.app.Activity
import fj.F

/**
 * Runs the action of the first node whose condition matches an event, on the activity bound
 * between bind and unbind. Events arriving while nothing is bound are dropped.
 */
open class NodeNavigator<T>(private val nodes: fj.data.List<NavigationNode<T>>) : Navigator {

    private var bound: T? = null

    @Suppress("UNCHECKED_CAST")
    fun bind(activity: Activity?) {
        bound = activity as T?
    }

    fun unbind() {
        bound = null
    }

    override fun navigate(navigationEvent: Any): Boolean {
        val target = bound ?: return false
        val node = nodes.find { it.matches(navigationEvent) }
        if (node.isNone) return false
        node.some().run(target, navigationEvent)
        return true
    }

    /**
     * A condition on the event and the action it triggers.
     */
    class NavigationNode<T>(private val condition: F<Any, Boolean>, private val action: Nodes.Action2<T, Any>) {
        fun matches(navigationEvent: Any): Boolean = condition.f(navigationEvent)

        fun run(target: T, navigationEvent: Any) = action.call(target, navigationEvent)
    }
}
