/*
 * Supplies a StepFactory through OverridableLazy, with ProgramDeserializer as the default.
 */
package app.support

import app.blocks2.StepFactory
import com.garvenia.codeblocks.serialization.ProgramDeserializer

object RobotFactories : OverridableLazy<StepFactory>({ ProgramDeserializer })
