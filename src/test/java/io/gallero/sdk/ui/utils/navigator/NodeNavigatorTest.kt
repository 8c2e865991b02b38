package io.gallero.sdk.ui.utils.navigator

import android.app.Activity
import fj.F
import fj.data.List
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NodeNavigatorTest {

    @Test
    fun boundNavigatorRunsTheFirstMatchingActionOnly() {
        val activity = Robolectric.setupActivity(Activity::class.java)
        val ran = ArrayList<String>()
        val navigator = NodeNavigator<Activity>(List.list(
                Nodes.actionNode<Activity>(Nodes.anyOf(List.list("CANCEL")), { it.finish() }),
                Nodes.actionNode(F<Any, Boolean> { it is Int }, Nodes.Action2<Activity, Any> { a, code -> a.setResult(code as Int) }),
                Nodes.actionNode<Activity>(F<Any, Boolean> { it is Int }, Nodes.Action2<Activity, Any> { _, _ -> ran.add("second") })))

        assertFalse(navigator.navigate("CANCEL"))
        navigator.bind(activity)
        assertFalse(navigator.navigate("UNKNOWN"))
        assertFalse(activity.isFinishing)

        assertTrue(navigator.navigate(7))
        assertEquals(7, shadowOf(activity).resultCode)
        assertTrue(ran.isEmpty())

        assertTrue(navigator.navigate("CANCEL"))
        assertTrue(activity.isFinishing)

        navigator.unbind()
        assertFalse(navigator.navigate(7))
    }
}
