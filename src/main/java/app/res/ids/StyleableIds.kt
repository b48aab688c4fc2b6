package app.res.ids

import com.daftmobile.Skribots.v2.R

/** The attribute arrays of the custom views, from R.styleable (res/values/attrs.xml). */
object StyleableIds {
    @JvmField val RoundedImageView: IntArray = R.styleable.RoundedImageView
    @JvmField val VectorCompatSpinner: IntArray = R.styleable.VectorCompatSpinner
    @JvmField val VectorCompatTextView: IntArray = R.styleable.VectorCompatTextView
}
