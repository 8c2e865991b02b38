package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.ui.utils.events.Signal
import io.gallero.sdk.ui.utils.navigator.Navigator
import javax.inject.Inject
import net.syvodor.snap.entity.RotationType
import net.syvodor.snap.util.log.LoggerProvider

/**
 * Drives the cropping screen: loads the page's image and polygon into the view's state once,
 * turns rotate taps into quarter turns, and ends with a FinishEdit or the "CANCEL" event.
 */
class EditPolygonPresenter @Inject constructor(
        private val navigator: Navigator,
        private val pageFileStorage: PageFileStorage,
        private val backgroundTaskScheduler: Scheduler) : IEditPolygonView.Listener {

    companion object {
        const val NAVIGATE_CANCEL = "CANCEL"
    }

    /**
     * Closes editing with the page carrying the edited polygon, and the rotation chosen.
     */
    class FinishEdit(val page: Page, val rotation: RotationType)

    lateinit var page: Page

    private val logger = LoggerProvider.getLogger()

    // Kept across view rebuilds, so a new view shows the image, polygon and rotation already set.
    private val state = IEditPolygonView.State()

    private var view: IEditPolygonView? = null

    private var loaded = false

    fun resume(view: IEditPolygonView) {
        this.view = view
        view.setListener(this)
        view.updateState(state)
        if (!loaded) {
            loaded = true
            load()
        }
    }

    fun pause() {
        view?.setListener(IEditPolygonView.Listener.NULL)
        view = null
    }

    private fun load() {
        val page = page
        // Posted behind the view's own main-thread subscriptions, so it is not missed.
        AndroidSchedulers.mainThread().scheduleDirect { state.loadingStarted.onNext(Signal.signal()) }
        Single.fromCallable<Bitmap> {
            BitmapFactory.decodeFile(pageFileStorage.getPreviewImageURI(page.pageId, PageFileStorage.PageFileType.ORIGINAL).path)
        }
                .subscribeOn(backgroundTaskScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ image ->
                    state.horizontal.onNext(emptyList())
                    state.vertical.onNext(emptyList())
                    state.polygon.onNext(page.polygon)
                    state.image.onNext(image)
                    state.loadingFinished.onNext(Signal.signal())
                }, { error ->
                    logger.logException(error)
                    state.loadingFinished.onNext(Signal.signal())
                })
    }

    override fun rotate() {
        state.rotation = RotationType.getByDegrees(state.rotation.degrees.toInt() + 90)
        state.rotate.onNext(Signal.signal())
    }

    override fun cancel() {
        navigator.navigate(NAVIGATE_CANCEL)
    }

    override fun save() {
        val polygon: List<PointF> = view?.polygon ?: return
        navigator.navigate(FinishEdit(Page(page.pageId, ArrayList(polygon)), state.rotation))
    }
}
