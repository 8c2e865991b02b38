/*
 * Runs a polygon editor over an image, with a magnifier, a progress bar and rotate, cancel and
 * done buttons, all driven by a State made of Rx processors. The buttons only forward taps to the
 * Listener. updateState stores the State and subscribes the views to its streams on the main
 * thread. Each time a polygon and image pair arrives, the polygon is pushed into the image view
 * and polygonSet is emitted, and that signal gates both the inner-bounds update from the detected
 * lines and the rotate handling. On detach the edited polygon is written back into the State and
 * every subscription is dropped, and only another updateState subscribes again.
 */
package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.gallero.sdk.R
import io.gallero.sdk.ui.utils.events.Signal

import java.util.concurrent.TimeUnit

import net.syvodor.snap.lib.detector.Line2D
import net.syvodor.snap.ui.EditPolygonImageView
import net.syvodor.snap.ui.MagnifierView

class EditPolygonView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), IEditPolygonView {

    private lateinit var rotate: TextView
    private lateinit var done: TextView
    private lateinit var cancel: TextView
    private lateinit var progressBar: ProgressBar

    /**
     * Starts as the no-op listener, so taps that come before setListener do nothing.
     */
    private var listener: IEditPolygonView.Listener = IEditPolygonView.Listener.NULL

    /**
     * Collects the subscriptions made by subscribeViews so onDetachedFromWindow can clear them
     * together.
     */
    private val subscribtions = CompositeDisposable()

    /**
     * The view both reads this State and writes to it: the polygon on detach and polygonSet after
     * each polygon update.
     */
    private var state: IEditPolygonView.State = IEditPolygonView.State.DEFAULT

    private lateinit var magnifierView: MagnifierView

    private lateinit var editPolygonImageView: EditPolygonImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.polygon_view, this, true)
        initViews()
    }

    override val polygon: List<PointF>
        get() = editPolygonImageView.polygon

    override fun onDetachedFromWindow() {
        // The polygon is pushed before the subscriptions are cleared. Because polygon is a
        // BehaviorProcessor, whoever next subscribes to this State gets the user's edits as the
        // latest value.
        with(state.polygon) {
            onNext(editPolygonImageView.polygon)
        }
        subscribtions.clear()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Applies the rotation stored in whichever State is held at attach time, which is DEFAULT
        // unless updateState ran first.
        editPolygonImageView.rotation = state.rotation.degrees
    }

    private fun initViews() {

        progressBar = findViewById(R.id.progress)
        magnifierView = findViewById(R.id.magnifier)

        cancel = findViewById(R.id.cancel)
        rotate = findViewById(R.id.rotate)
        done = findViewById(R.id.done)

        editPolygonImageView = findViewById(R.id.image)
        editPolygonImageView.setEditPolygonAnimationEndListener(object : EditPolygonImageView.EditPolygonAnimationEndListener {
            override fun onAnimationEnded() {
                // Pairs with the click handler below, which turns clicking off until the image
                // view reports that its animation has ended.
                rotate.isClickable = true
            }
        })

        rotate.setOnClickListener {
            // Turned off so that taps made during the rotation animation cannot request further
            // rotations.
            rotate.isClickable = false
            listener.rotate()
        }

        cancel.setOnClickListener {
            listener.cancel()
        }

        done.setOnClickListener {
            listener.save()
        }

    }

    override fun setListener(listener: IEditPolygonView.Listener) {
        this.listener = listener
    }

    override fun updateState(newState: IEditPolygonView.State) {
        state = newState
        subscribeViews()
    }

    private fun subscribeViews() {

        val linesStateConsumer: Consumer<LinesViewState> = Consumer {

            val (vlines, hlines, image) = it

            // A rectangle with zero or negative width or height is skipped, which leaves the image
            // view's previous inner bounds in place.
            if (vlines.isNotEmpty() || hlines.isNotEmpty()) {
                val innerBounds = LineUtils.getInnerQuadrilateralBounds(vlines, hlines)
                if (innerBounds.width() > 0 && innerBounds.height() > 0) {
                    editPolygonImageView.setInnerBounds(innerBounds)
                    editPolygonImageView.invalidate()
                }
            }
        }

        subscribtions.add(

                state.loadingStarted.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            progressBar.visibility = View.VISIBLE
                        }
        )

        // The bar is hidden 2 seconds after each finish signal. delay moves the event off the main
        // thread, and observeOn brings it back before the view is touched.
        subscribtions.add(
                state.loadingFinished
                        .delay(2, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            progressBar.visibility = View.GONE
                        }
        )

        subscribtions.add(

                state.image.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    editPolygonImageView.setImageBitmap(it)
                }
        )

        subscribtions.add(
                Flowable.combineLatest(
                        state.polygon,
                        state.image,
                        BiFunction { polygon: List<PointF>, image: Bitmap -> EditPolygonViewState(polygon, image) }
                )
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // setPolygon is posted to the view's message queue, while the
                            // magnifier setup, invalidate and the polygonSet emission run at once,
                            // before the polygon is applied.
                            editPolygonImageView.post {
                                editPolygonImageView.setPolygon(it.polygon)
                            }
                            magnifierView.setupMagnifier(editPolygonImageView)
                            editPolygonImageView.invalidate()
                            // polygonSet is a BehaviorProcessor, so after its first emission it
                            // keeps a value and stops holding back the lines and rotate streams.
                            state.polygonSet.onNext(Signal.signal())
                        }
        )

        // Emits nothing until horizontal, vertical, image and polygonSet have each emitted at
        // least once. Note that LinesViewState takes vertical first.
        subscribtions.add(
                Flowable.combineLatest(
                        state.horizontal,
                        state.vertical,
                        state.image,
                        state.polygonSet,
                        Function4 { horizontal: List<Line2D>, vertical: List<Line2D>, image: Bitmap, _: Signal ->
                            LinesViewState(vertical, horizontal, image)
                        }
                ).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(linesStateConsumer)
        )

        // rotate replays nothing, so taps sent before this subscription are lost. Only a tap turns
        // the image: a new image or polygon does not repeat the last one.
        subscribtions.add(
                state.rotate.withLatestFrom(
                        state.image,
                        state.polygonSet,
                        Function3 { _: Signal, image: Bitmap, _: Signal -> image })
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // withLatestFrom also drops taps that arrive before both image and
                            // polygonSet have a value.
                            editPolygonImageView.rotateClockwise()
                        }
        )
    }

    private data class EditPolygonViewState(val polygon: List<PointF>, val image: Bitmap)
    /**
     * The field order matters: the consumer destructures it as (vlines, hlines, image), which
     * matches vertical, horizontal, image.
     */
    private data class LinesViewState(val vertical: List<Line2D>, val horizontal: List<Line2D>, val image: Bitmap)
}
