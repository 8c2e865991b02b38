package io.gallero.sdk.persistence

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable

/**
 * A stored page: its ID (the name of its directory) and the document polygon in fractions (0..1)
 * of the original image, clockwise from top-left. Parcelable, to travel in Intents to and from the
 * screens.
 */
class Page(val pageId: String, val polygon: List<PointF>) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pageId)
        dest.writeTypedList(polygon)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Page> {
            override fun createFromParcel(source: Parcel) =
                    Page(source.readString()!!, source.createTypedArrayList(PointF.CREATOR)!!)

            override fun newArray(size: Int) = arrayOfNulls<Page>(size)
        }
    }
}
