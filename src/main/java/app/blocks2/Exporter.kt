/*
 * Defines exporting a block program to text using a supplied string encoder.
 */
package app.blocks2

import app.blocks.BlockProgram

interface Exporter {

    fun export( program: BlockProgram, base64Encoder:(String)->String):String

}
