package io.gallero.sdk.ui.view.edit

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * The cropping screen a host starts for a result with a configuration map as CONFIGURATION_EXTRA
 * (keys of CroppingConfigurationParams; PAGE holds the page to edit). Done returns RESULT_OK with
 * the edited page as EDITED_PAGE_EXTRA and its rotation in degrees as ROTATION_EXTRA; cancel
 * returns RESULT_CANCELED.
 */
class CroppingActivity : AppCompatActivity() {

    companion object {
        const val CONFIGURATION_EXTRA = "configuration"
        const val EDITED_PAGE_EXTRA = "editedPage"
        const val ROTATION_EXTRA = "rotation"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The retained fragment comes back by itself after a configuration change.
        if (savedInstanceState == null) {
            val editPolygonFragment = EditPolygonFragment()
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra(CONFIGURATION_EXTRA) as MutableMap<String, Any>?)?.let { editPolygonFragment.setConfiguration(it) }
            supportFragmentManager.beginTransaction().add(android.R.id.content, editPolygonFragment, EditPolygonFragment.TAG).commit()
        }
    }

    fun closeSnapping(finishEdit: EditPolygonPresenter.FinishEdit) {
        setResult(RESULT_OK, Intent()
                .putExtra(EDITED_PAGE_EXTRA, finishEdit.page)
                .putExtra(ROTATION_EXTRA, finishEdit.rotation.degrees.toInt()))
        finish()
    }
}
