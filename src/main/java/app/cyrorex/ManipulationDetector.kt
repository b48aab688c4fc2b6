package app.cyrorex

import y9.m_2

interface ManipulationDetector {
    /**
     * Emits copy and move requests, each carrying the touched position and point.
     */
    fun observeManipulations(): m_2<ManipulationEvent>
}
