/*
 * One page of a task, holding a nullable title, content and image, made Parcelable by hand.
 */
package com.garvenia.robots.model

import android.os.Parcel
import android.os.Parcelable

data class TaskPage(
    val title: String?,
    val content: String?,
    val image: String?
): Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The strings are written in order title, content, image, and createFromParcel must read
        // them in that same order.
        out.writeString(title)
        out.writeString(content)
        out.writeString(image)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = (object: Parcelable.Creator<TaskPage> {
            override fun createFromParcel(source: Parcel?): TaskPage {
                // A null source throws here, and each readString may return null if null was
                // written.
                val title = source!!.readString()
                val content = source.readString()
                val image = source.readString()
                return TaskPage(title, content, image)
            }

            override fun newArray(size: Int): Array<out TaskPage?> = arrayOfNulls(size)
        })
    }
}
