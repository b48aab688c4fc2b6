/*
 * Source of copy and move gestures on block positions.
 */
package app.cyrorex

import io.reactivex.Observable

interface ManipulationDetector {
    fun observeManipulations(): Observable<ManipulationEvent>
}
