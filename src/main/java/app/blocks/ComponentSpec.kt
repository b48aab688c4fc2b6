/*
 * Contract for a component that exposes its button ports and its note, image and melody nodes.
 */
package app.blocks

interface ComponentSpec {
	val ports: Array<ButtonPort>
	val wires: Array<NoteNode>
	val slots: Array<ImageNode>
	val labels: Array<MelodyNode>
}
