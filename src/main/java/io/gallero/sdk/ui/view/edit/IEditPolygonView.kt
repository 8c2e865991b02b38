/*
 * Defines the contract for the polygon edit screen: a listener for rotate, cancel and save, and a
 * State whose processors carry data to and from the view. The Publish processors (the loading
 * signals and rotate) reach only current subscribers, while the Behavior processors (polygon,
 * image, the line lists and polygonSet) replay their latest value to new subscribers.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal

import net.syvodor.snap.entity.RotationType
import net.syvodor.snap.lib.detector.Line2D

interface IEditPolygonView : StatelessView<IEditPolygonView.State> {

    interface Listener {
        fun rotate()
        fun cancel()
        fun save()

        companion object {
            // A no-op default for views that have no listener.
            val NULL: Listener = object : Listener {
                override fun rotate() {}
                override fun cancel() {}
                override fun save() {}

            }
        }
    }

    class State {
        companion object {
            /**
             * A shared mutable instance. resetDefault swaps in fresh processors, but any view
             * already holding the old instance keeps it.
             */
            var DEFAULT = IEditPolygonView.State()

            fun resetDefault() {
                DEFAULT = IEditPolygonView.State()
            }
        }

        val loadingStarted: PublishProcessor<Signal> = PublishProcessor.create<Signal>()
        val loadingFinished: PublishProcessor<Signal> = PublishProcessor.create<Signal>()
        val polygonSet: BehaviorProcessor<Signal> = BehaviorProcessor.create<Signal>()
        /**
         * A plain property rather than a stream. EditPolygonView reads it only when attached to a
         * window.
         */
        var rotation: RotationType = RotationType.ROTATION_0

        val rotate = PublishProcessor.create<Signal>()

        val polygon = BehaviorProcessor.create<List<PointF>>()
        val image = BehaviorProcessor.create<Bitmap>()

        val horizontal = BehaviorProcessor.create<List<Line2D>>()
        val vertical = BehaviorProcessor.create<List<Line2D>>()
    }

    val polygon: List<PointF>

    fun setListener(listener: IEditPolygonView.Listener)
}
