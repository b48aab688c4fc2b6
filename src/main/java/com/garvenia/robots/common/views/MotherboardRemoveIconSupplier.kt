/*
 * Supplies the remove icon: each call loads R.drawable.ic_remove through the view's context, and
 * the view only provides that context.
 */
package com.garvenia.robots.common.views

import android.graphics.drawable.Drawable
import com.daftmobile.Skribots.v2.R
import app.support.loadDrawableCompat

internal class MotherboardRemoveIconSupplier(internal val view: MotherboardView) : () -> Drawable? {
    override fun invoke(): Drawable? = loadDrawableCompat(view.context, R.drawable.ic_remove)
}
