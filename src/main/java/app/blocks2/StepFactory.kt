package app.blocks2

import app.blocks.BlockProgram
import app.blocks.ComponentSpec

/**
 * Builds a program from its text form; ProgramDeserializer is the one implementation.
 */
interface StepFactory {
    fun createStep(name: String, spec: ComponentSpec, transform: (String) -> String): BlockProgram
}
