/*
 * Typed view lookups for the camera screen's layout, written as extension properties on any View.
 * Each read calls findViewById again on the receiver, so nothing is cached and every access
 * searches the subtree anew. A caller therefore holds on to a result it reads often, and reads
 * these properties only on a view that contains this layout.
 */
package kotlinx.android.synthetic.main.camera_view.view

import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.gallero.sdk.R
import io.gallero.sdk.ui.camera.ShutterButton
import io.gallero.sdk.ui.utils.CheckableFrameLayout

import net.syvodor.snap.camera.GalleroCameraView
import net.syvodor.snap.ui.PolygonView

/**
 * The view accessors of layout camera_view that the Kotlin Android Extensions plugin generated,
 * written out by hand: each looks its view up by id below the receiver.
 */
val View.hint: TextView get() = findViewById(R.id.hint)
val View.saveBtn: TextView get() = findViewById(R.id.saveBtn)
val View.cancelBtn: TextView get() = findViewById(R.id.cancelBtn)
val View.autoSnapBtn: CheckableFrameLayout get() = findViewById(R.id.autoSnapBtn)
val View.multiPageBtn: CheckableFrameLayout get() = findViewById(R.id.multiPageBtn)
val View.flashBtn: CheckableFrameLayout get() = findViewById(R.id.flashBtn)
val View.shutterBtn: ShutterButton get() = findViewById(R.id.shutterBtn)
val View.enableCameraBtn: Button get() = findViewById(R.id.enableCameraBtn)
/**
 * The camera preview widget, which opens the camera only in its onResume and releases it in
 * onPause, so the screen that owns it must forward both calls.
 */
val View.galleroCameraView: GalleroCameraView get() = findViewById(R.id.galleroCameraView)
val View.polygonView: PolygonView get() = findViewById(R.id.polygonView)
val View.progressView: ProgressBar get() = findViewById(R.id.progressView)
val View.cameraPermissionView: LinearLayout get() = findViewById(R.id.cameraPermissionView)
/**
 * The support-library Toolbar (android.support.v7), not the platform class, so the layout must
 * declare that same class.
 */
val View.cameraTopToolbar: Toolbar get() = findViewById(R.id.cameraTopToolbar)
val View.startup_massage: TextView get() = findViewById(R.id.startup_massage)
