/*
 * Exposes one shared ComponentSpec whose ports, wires, slots and labels are read lazily, on first
 * access, from RobotCatalog and the note, image and melody view models.
 */
package app.model

import app.blocks.ComponentSpec
import app.blocks.viewmodel.ImageViewModel
import app.blocks.viewmodel.MelodyViewModel
import app.blocks.viewmodel.NoteViewModel
import app.robot.RobotCatalog

object DeviceCatalog : ComponentSpec {

  override val ports by lazy {
    RobotCatalog.ports.toTypedArray()
  }

  override val wires by lazy {
    NoteViewModel.notes
  }

  override val slots by lazy {
    ImageViewModel.images
  }

  override val labels by lazy {
    MelodyViewModel.melodies.toTypedArray()
  }
}
