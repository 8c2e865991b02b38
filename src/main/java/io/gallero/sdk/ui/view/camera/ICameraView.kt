/*
 * Contract between the camera screen's view and CameraPresenter. The view reports taps and snapped
 * pictures through Listener, and the presenter drives the view by handing it a State whose
 * processors the view subscribes to. Because CameraPresenter reads State.DEFAULT on every access,
 * presenter and view meet on that shared instance. reset() swaps it so that a new screen starts
 * from the default values below.
 */
package io.gallero.sdk.ui.view.camera

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.view.base.configuration.CameraOrientationMode

import net.syvodor.snap.camera.CameraPreviewMode

interface ICameraView : StatelessView<ICameraView.State> {

    interface Listener {
        fun onCancelClicked()
        fun onSavePagesClicked()
        fun onAutoSnappingClicked()
        fun onMultiPageClicked()
        fun onFlashClicked()
        fun onActivateCameraPermission()
        fun onCameraOpened()
        /**
         * imageOrientation is in degrees: CameraPresenter rotates the decoded picture by it, and
         * an orientation of 0 with scale 1 stores the bytes unchanged.
         */
        fun pageSnapped(image: ByteArray, imageOrientation: Int)

        companion object {
            // No-op listener, so clicks before setListener() are ignored without null checks.
            val NULL: Listener = object : Listener {
                override fun onCancelClicked() {}
                override fun onSavePagesClicked() {}
                override fun onAutoSnappingClicked() {}
                override fun onMultiPageClicked() {}
                override fun onFlashClicked() {}
                override fun onActivateCameraPermission() {}
                override fun onCameraOpened() {}
                override fun pageSnapped(image: ByteArray, imageOrientation: Int) {}
            }
        }
    }

    class State {
        companion object {
            /**
             * Mutable shared instance. Views built before reset() keep the old one.
             */
            var DEFAULT = ICameraView.State()

            /**
             * Subscribers of the replaced instance keep listening to its processors and receive
             * nothing further, since the presenter writes only to the new one.
             */
            fun reset() {
                DEFAULT = ICameraView.State()
            }
        }

        /**
         * Behavior processors replay their latest value to new subscribers; cameraClosed is a
         * publish processor, so only closes sent after subscribing arrive.
         */
        val cameraPermissionGranted: BehaviorProcessor<Boolean> = BehaviorProcessor.create<Boolean>()
        val cameraClosed: PublishProcessor<Signal> = PublishProcessor.create<Signal>()
        /**
         * Starts at 0 and is set to the list size after each stored page.
         */
        val snappedPagesCount: BehaviorProcessor<Int> = BehaviorProcessor.createDefault(0)

        /**
         * Defaults are auto snapping on, single page, flash off and startup message shown;
         * CameraPresenter's toggles read value!!, which these defaults keep non-null.
         */
        val autoSnapping: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true)
        val pictureProcessing: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val multiPage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val flash: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(false)
        val showStartupMessage: BehaviorProcessor<Boolean> = BehaviorProcessor.createDefault(true)
    }

    fun setListener(listener: ICameraView.Listener)

    fun setCameraPreviewMode(cameraPreviewMode: CameraPreviewMode)

    fun setIgnoreBadAspectRatio(ignoreBadAspectRatio: Boolean)

    fun setCameraOrientationMode(cameraOrientationMode: CameraOrientationMode)
}
