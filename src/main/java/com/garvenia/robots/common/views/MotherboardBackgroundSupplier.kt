/*
 * Loads the view's motherboardImageRes drawable from the view's context again on each call,
 * serving as a background supplier.
 */
package com.garvenia.robots.common.views

import android.graphics.drawable.Drawable
import app.support.loadDrawableCompat

internal class MotherboardBackgroundSupplier(internal val view: MotherboardView) : () -> Drawable? {

    override fun invoke(): Drawable? = loadDrawableCompat(view.context, view.motherboardImageRes)

}
