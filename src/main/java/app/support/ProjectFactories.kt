/*
 * Supplies an Exporter through OverridableLazy, with ProgramExporter as the default.
 */
package app.support

import app.blocks2.Exporter
import app.blocks2.ProgramExporter

object ProjectFactories : OverridableLazy<Exporter>({ ProgramExporter })
