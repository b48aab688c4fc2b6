package com.garvenia.robots.common.views

import kotlin.jvm.internal.FunctionReferenceImpl

// Function reference to MotherboardView.handleTouchAt
internal class MotherboardClickAdapter(receiver: Any?) : FunctionReferenceImpl(2, receiver, MotherboardView::class.java, "handleTouchAt", "handleTouchAt(FF)V", 0) , (Float, Float) -> Any? {
    /**
     * The receiver must be a MotherboardView, or this cast throws. The arity 2 and signature
     * passed to FunctionReferenceImpl must match handleTouchAt(Float, Float).
     */
    fun dispatchClick(a: Float, b: Float) = (receiver as MotherboardView).handleTouchAt(a, b)

    override fun invoke(a: Float, b: Float) = dispatchClick(a, b)
}
