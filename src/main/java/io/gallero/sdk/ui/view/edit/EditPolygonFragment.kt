/*
 * Hosts the polygon-editing screen as a retained fragment. onCreate builds a Dagger component and
 * injects the presenter. onCreateView inflates the layout and applies an optional configuration
 * map to child views and to the presenter. The presenter is attached to the polygon view in
 * onViewCreated and paused in onDestroyView. A private navigator is bound to the host activity
 * between onStart and onStop, and turns presenter events into closing or finishing the activity.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import fj.F
import fj.data.List
import io.gallero.sdk.R
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.components.DaggerEditPolygonComponent
import io.gallero.sdk.ui.di.components.EditPolygonComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.NavigatorModule
import io.gallero.sdk.ui.utils.navigator.Navigable
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.utils.navigator.NodeNavigator
import io.gallero.sdk.ui.utils.navigator.Nodes
import io.gallero.sdk.ui.view.base.BaseFragment
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfigurationParams
import javax.inject.Inject
import net.syvodor.snap.ui.EditPolygonImageView

class EditPolygonFragment : BaseFragment(), Navigable {
    private lateinit var editPolygonComponent: EditPolygonComponent
    @Inject
    lateinit var editPolygonPresenter : EditPolygonPresenter
    private lateinit var fragmentView: View
    private val navigator = EditPolygonNavigator()
    private lateinit var ediPolygonView: EditPolygonView
    /**
     * Keys are CroppingConfigurationParams keys. Each value is cast to the type its param expects:
     * Page, Int for colours and width, String for titles. A value of the wrong type throws
     * ClassCastException while the view is being built. The default empty map applies nothing.
     */
    private var editPolygonConfiguration : Map<String, Any> = HashMap()

    init {
        // Because the instance is retained, onCreate does not run again when the activity is
        // recreated, but onCreateView does. The injected presenter and the configuration map
        // survive, and the map is reapplied to every new view.
        setRetainInstance(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component depends on the host's SDKUIComponent, and NavigatorModule receives this
        // fragment as its Navigable.
        editPolygonComponent = DaggerEditPolygonComponent.builder()
            .sDKUIComponent(getSDKUIComponent(SDKUIComponent::class.java))
            .navigatorModule(NavigatorModule(this))
            .build()
        // Injection must happen before onCreateView, because applyConfiguration writes
        // editPolygonPresenter.page.
        editPolygonComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_edit_polygon, container, false)
        ediPolygonView = fragmentView.findViewById(R.id.polygonView)
        // This has to run after inflation, since every branch looks up child views through
        // fragmentView.
        applyConfiguration()
        return fragmentView
    }

    private fun applyConfiguration() {
        // Every enum value is visited. Values whose key is absent from the map are skipped, and
        // the else branch ignores any value not handled here.
        CroppingConfigurationParams.values().forEach {
            when(it){
                CroppingConfigurationParams.PAGE ->
                    checkIfValuePresented(it){
                            // The page is set before onViewCreated calls resume on the presenter.
                            editPolygonPresenter.page = (editPolygonConfiguration[it.key] as Page)
                    }
                CroppingConfigurationParams.POLYGON_COLOR ->
                    checkIfValuePresented(it){
                        fragmentView.findViewById<EditPolygonImageView>(R.id.image).setEdgeColor(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.POLYGON_COLOR_MAGNETIC ->
                    checkIfValuePresented(it){
                        fragmentView.findViewById<EditPolygonImageView>(R.id.image).setEdgeColorOnLine(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.POLYGON_LINE_WIDTH ->
                    checkIfValuePresented(it){
                        // The width is stored in the map as an Int and converted to Float for the
                        // view.
                        fragmentView.findViewById<EditPolygonImageView>(R.id.image).setEdgeWidth((editPolygonConfiguration[it.key] as Int).toFloat())
                    }
                CroppingConfigurationParams.TOP_BAR_BACKGROUND_COLOR ->
                    checkIfValuePresented(it){
                        fragmentView.findViewById<View>(R.id.top_bar).setBackgroundColor(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.TOP_BAR_BUTTONS_COLOR ->
                    checkIfValuePresented(it){
                        fragmentView.findViewById<TextView>(R.id.cancel).setTextColor(editPolygonConfiguration[it.key] as Int)
                        fragmentView.findViewById<TextView>(R.id.done).setTextColor(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.BOTTOM_BAR_BACKGROUND_COLOR ->
                    checkIfValuePresented(it){
                        fragmentView.findViewById<View>(R.id.bottomBar).setBackgroundColor(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.BOTTOM_BAR_BUTTONS_COLOR ->
                    checkIfValuePresented(it){
                        // The SRC_IN filter paints the spinner's drawable in the given colour
                        // while keeping its alpha. The same colour is also used for the rotate
                        // label.
                        fragmentView.findViewById<ProgressBar>(R.id.progress).indeterminateDrawable.setColorFilter(editPolygonConfiguration[it.key] as Int, PorterDuff.Mode.SRC_IN)
                        fragmentView.findViewById<TextView>(R.id.rotate).setTextColor(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.BACKGROUND_COLOR ->
                    checkIfValuePresented(it) {
                        fragmentView.findViewById<View>(R.id.backgroundView).setBackgroundColor(editPolygonConfiguration[it.key] as Int)
                    }
                CroppingConfigurationParams.CANCEL_BUTTON_TITLE ->
                    checkIfValuePresented(it) {
                        fragmentView.findViewById<TextView>(R.id.cancel).text = (editPolygonConfiguration[it.key] as String)
                    }
                CroppingConfigurationParams.ROTATE_BUTTON_TITLE ->
                    checkIfValuePresented(it) {
                        fragmentView.findViewById<TextView>(R.id.rotate).text = (editPolygonConfiguration[it.key] as String)
                    }
                CroppingConfigurationParams.DONE_BUTTON_TITLE ->
                    checkIfValuePresented(it) {
                        fragmentView.findViewById<TextView>(R.id.done).text = (editPolygonConfiguration[it.key] as String)
                    }
                else -> Unit
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The navigator is rebound on every start, so after recreation it points at the new host
        // activity.
        navigator.bind(activity)
    }

    override fun onStop() {
        // Unbinding in onStop keeps the navigator from driving an activity that is no longer
        // visible.
        navigator.unbind()
        super.onStop()
    }

    // Runs function only if the configuration holds a value for params; returns null otherwise.
    private fun checkIfValuePresented(params: CroppingConfigurationParams, function : Any.() -> Unit): Boolean? {
        return editPolygonConfiguration.containsKey(params.key)
            .takeIf { it }
            ?.apply { function(this) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resuming here means the presenter sees both the inflated polygon view and any page set
        // by applyConfiguration.
        editPolygonPresenter.resume(ediPolygonView)
    }

    override fun getNavigator(): Navigator = navigator

    override fun onDestroyView() {
        // This pause pairs with the resume in onViewCreated, so each view the retained fragment
        // creates gets one resume/pause cycle.
        editPolygonPresenter.pause()
        super.onDestroyView()
    }

    fun setConfiguration(map: MutableMap<String, Any>) {
        // The caller's map reference is stored, not copied. It is only read in onCreateView, so it
        // must be set before the view is created, and later edits to it show up on the next view
        // creation.
        editPolygonConfiguration = map
    }

    /**
     * The nodes are given in the order closeEditing, then cancel.
     */
    private class EditPolygonNavigator : NodeNavigator<CroppingActivity>(List.list(closeEditing(), cancel())) {
        companion object {
            private fun closeEditing(): NodeNavigator.NavigationNode<CroppingActivity> {
                return Nodes.actionNode<CroppingActivity>(
                    F<Any, Boolean> { it is EditPolygonPresenter.FinishEdit },
                    Nodes.Action2<CroppingActivity, Any> {
                        activity, event ->
                        activity.closeSnapping(event as EditPolygonPresenter.FinishEdit)
                    }
                )
            }

            private fun cancel(): NodeNavigator.NavigationNode<CroppingActivity> {
                return Nodes.actionNode<CroppingActivity>(
                    Nodes.anyOf(List.list<Any>(EditPolygonPresenter.NAVIGATE_CANCEL)),
                    Nodes.Action2<CroppingActivity, Any> { activity, _ -> activity.finish() }
                )
            }
        }
    }

    companion object {
        const val TAG = "EditPolygonFragmentTAG"
    }
}
