package app.blocks2

import app.blocks.BlockProgram
import app.blocks.ComponentSpec

/**
 * Callers may pass null for any argument and may get null back.
 */
internal interface StepFactory {
    fun createStep(name: String?, spec: ComponentSpec?, transform: ((String) -> String)?): BlockProgram?
}
