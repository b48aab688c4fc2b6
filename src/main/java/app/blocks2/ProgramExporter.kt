/*
 * Serializes a block program into one string of semicolon-terminated entries. The export first
 * gathers the distinct Variable names and writes one declaration for each. It then walks every
 * position, including empty ones, and writes the index path plus a token for the node found there.
 * Variables appear as their index in the gathered list. Text values pass through the encoder given
 * to export, which is held in a field that nodeToText reads.
 */
package app.blocks2

import app.blocks.Angle
import app.blocks.Assignment
import app.blocks.Block
import app.blocks.BlockInstruction
import app.blocks.BlockProgram
import app.blocks.ButtonMode
import app.blocks.ButtonPort
import app.blocks.Commands
import app.blocks.Condition
import app.blocks.Constant
import app.blocks.DeviceInput
import app.blocks.EmptyInstruction
import app.blocks.ImageNode
import app.blocks.InputNode
import app.blocks.IrqCondition
import app.blocks.MelodyNode
import app.blocks.NoteNode
import app.blocks.OperatorNode
import app.blocks.OutputNode
import app.blocks.ProjectReference
import app.blocks.ReadOnlyVariable
import app.blocks.RgbColor
import app.blocks.TextValue
import app.blocks.TreeNode
import app.blocks.Variable

object ProgramExporter : Exporter {

    /**
     * Extends Throwable rather than Exception, so a catch of Exception will not catch it.
     */
    class ExportException(message: String) : Throwable(message)

    private val actionNames = Commands.allCommands

    /**
     * Keeps first-seen order and skips repeated names, so each name's index stays the same for the
     * whole export.
     */
    private fun collectVariables(program: BlockProgram):List<String>{
        val list = mutableListOf<String>()
        program.forEach { index, node ->
            if(node is Variable && !list.contains(node.name)){
                list.add(node.name)
            }
        }
        return list
    }

    /**
     * Identity encoder, used until export supplies one.
     */
    private object def: (String)->String
    {
        override fun invoke(p1: String): String {
            return p1
        }
    }

    /**
     * Set at the start of each export and left in place afterwards; nodeToText reads it for
     * TextValue nodes.
     */
    private var encoder:(String)->String = def


    /**
     * Variable references become their index in the gathered list; indexOf gives -1 for a name
     * that is absent.
     */
    private fun nodeToText(node: TreeNode? , all_variables:List<String>)= when(node){
        is Block -> node.type.name.lowercase()
        is OperatorNode -> node.type.name.lowercase()
        is Condition -> node.type.name.lowercase()
        is IrqCondition -> node.type.name.lowercase()
        is Constant -> valueToText(node)
        is Angle -> angleToText(node)
        is BlockInstruction -> {
            // Only names found in Commands.allCommands are written; any other action aborts the
            // whole export.
            if(node.name !in actionNames){
                throw ExportException("Unsupported action type: ${node.name}")
            }else node.name
        }

        is ProjectReference -> node.toString()
        is InputNode -> node.toString()
        is OutputNode -> node.toString()
        is ButtonPort -> node.toString()
        is ButtonMode -> node.toString()
        is Assignment -> "assign"

        is ReadOnlyVariable -> "variable_only ${all_variables.indexOf(node.name)}"
        is Variable -> "variable ${all_variables.indexOf(node.name)}"
        is EmptyInstruction -> "break"

        is RgbColor -> "color ${node.rgb}"
        is TextValue -> "text_${encoder(node.text)}"
        is ImageNode,is NoteNode,is MelodyNode -> node.toString()
        is DeviceInput -> node.toString()
        null -> "null"
        else -> throw ExportException("Unsupported node type: ${(node as Object).javaClass.canonicalName}")
    }

    private fun angleToText(angle:Angle):String{
        return "angle_${angle.value}"
    }

    private fun valueToText(constant: Constant):String {
        return if (constant.isInfinity())
            "infinity"
        else if (constant.isTrue())
            "true"
        else if (constant.isFalse())
            "false"
        else
            constant.value.toString()
    }

    /**
     * For example, index [0,2] holding an Assignment gives "(0,2) assign;".
     */
    private fun formatLine(index:IntArray, node: TreeNode?, variables: List<String>):String{
       return "(${index.toList().joinToString(",")}) ${nodeToText(node,variables)};"
    }

    override fun export(program: BlockProgram,base64Encoder:(String)->String): String {
        // Must be assigned before any node is formatted, since nodeToText reads the field.
        encoder = base64Encoder
        val stringBuilder = StringBuilder()

        val vars = collectVariables(program)

        // Variable declarations come first, followed by one line per node
        MutableList(vars.size){
            // With variables x and y this appends "(v,0) 0 x;(v,1) 0 y;"; the list built here is
            // discarded.
            stringBuilder.append("(v,$it) 0 ${vars[it]};")
            stringBuilder
        }

        program.forEachWithNull{ index, node ->
            stringBuilder.append(formatLine(index,node,vars))
        }

        return stringBuilder.toString()
    }
}
