/*
 * A task with optional text, an image and pages, made Parcelable by hand. writeToParcel and
 * CREATOR must read and write the fields in the same order, or the values land in the wrong
 * fields.
 */
package com.garvenia.robots.model

import android.os.Parcel
import android.os.Parcelable

data class Task(
    val id: Int,
    val title: String?,
    val overview: String?,
    val image: String?,
    val slides: List<TaskPage>?
): Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(title)
        out.writeString(overview)
        out.writeString(image)
        // A 0/1 flag comes before the size, so a null list and an empty list unpack differently.
        if (slides == null) {
            out.writeInt(0)
        }
        else {
            out.writeInt(1)
            out.writeInt(slides.size)
            slides.forEach { it.writeToParcel(out, flags) }
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Task> = object: Parcelable.Creator<Task> {
            override fun createFromParcel(source: Parcel?): Task {
                // A null parcel throws a NullPointerException here.
                val id = source!!.readInt()
                val title = source.readString()
                val overview = source.readString()
                val image = source.readString()
                val slides = if (source.readInt() == 0) null else {
                    val pages = source.readInt()
                    // Pages are read with TaskPage's creator in the order they were written, each
                    // taking three strings.
                    List(pages) {
                        TaskPage.CREATOR.createFromParcel(source)
                    }
                }
                return Task(id, title, overview, image, slides)
            }

            override fun newArray(size: Int): Array<out Task?> = arrayOfNulls(size)
        }
    }
}
