package com.garvenia.robots.common.views

import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to MotherboardView.handleClick
internal class MotherboardClickAdapter(receiver: Any?) : FunctionReferenceImpl(2, receiver, MotherboardView::class.java, "handleClick", "handleClick(FF)V", 0) , (Float, Float) -> Unit {
    /**
     * The receiver must be a MotherboardView, or this cast throws. The arity 2 and signature
     * passed to FunctionReferenceImpl must match handleClick(Float, Float).
     */
    fun dispatchClick(a: Float, b: Float) = (receiver as MotherboardView).handleClick(a, b)

    override fun invoke(a: Float, b: Float) = dispatchClick(a, b)
}
