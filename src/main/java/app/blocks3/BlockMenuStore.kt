/*
 * Tracks which block category menu is open and turns each selection into a BlockMenuEntry holding
 * that category's blocks and a color resource. toggleType pushes a BlockType into a
 * BehaviorSubject. blockStream maps every pushed type through the cached category map and the
 * color table, so a subscriber gets the latest entry at once and then each later change. reload
 * and setBlocks rebuild the map from BlockPalette, and a rebuilt map only affects entries emitted
 * after it.
 */
package app.blocks3

import app.model.Project
import app.blockmenu.BlockMenuEntry
import app.blockmenu.BlockMenuEntry.BlockType
import app.blockmenu.BlockMenuEntry.BlockType.*
import app.blockmenu.BlockMenuItem
import com.daftmobile.Skribots.v2.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class BlockMenuStore {

    /**
     * Starts with no value, so subscribers receive nothing until the first toggleType call; NULL
     * stands for the closed menu.
     */
    private val blockSubject = BehaviorSubject.create<BlockMenuEntry.BlockType>()

    private val menuMapper = BlockPalette()
    private var blockMap = menuMapper.blocksByCategory()

    /**
     * A category with no entry in the map yields an empty list instead of null.
     */
    private fun getBlocksFor(type: BlockType): List<BlockMenuItem>
        = blockMap[type] ?: emptyList()

    private fun mapMenuToColor(type: BlockType): Int {
        return when (type) {
            LED -> R.color.ledColor
            MATRIX -> R.color.matrixColor
            ENGINE -> R.color.engineColor
            GRIPPER -> R.color.gripperColor
            SERVO -> R.color.servoColor
            MOVE -> R.color.moveColor
            SERIAL -> R.color.serialColor
            BUZZER -> R.color.buzzerColor
            CONTROL_FLOW -> R.color.controlColor
            VARIABLES -> R.color.variableColor
            OPERATOR -> R.color.operatorColor
            SENSOR -> R.color.sensorColor
            DEVICE -> R.color.sensorColor
            MY_BLOCKS -> R.color.myBlocksColor
            RANDOM -> R.color.random_color
            GPIO_DIGITAL_WRITE -> R.color.digital_write_color
            GPIO_ANALOG_WRITE -> R.color.analog_write_color
            GPIO_DAC_WRITE -> R.color.dac_write_color
            GPIO_DIGITAL_READ -> R.color.digital_read_color
            GPIO_ANALOG_READ -> R.color.analog_read_color
            GPIO_TOUCH_READ -> R.color.touch_read_color
            // 0 means no color resource and goes with the closed-menu NULL type.
            NULL -> 0
        }
    }

    fun blockStream(): Observable<BlockMenuEntry> {
        // The lookup runs per emission against whatever blockMap holds at that moment, so a map
        // replaced by setBlocks is used by the next toggle or the next new subscriber's replayed
        // value.
        return blockSubject.map {
            BlockMenuEntry(
                getBlocksFor(it),
                mapMenuToColor(it)
            )
        }
    }

    fun toggleType(type: BlockType) {
        val current = blockSubject.value
        // Picking the open category again closes it: LED then LED emits NULL, while LED then SERVO
        // emits SERVO; on the first call the subject value is null, so the given type is emitted.
        val result = if (current == type) BlockType.NULL else type
        blockSubject.onNext(result)
    }

    fun reload() {
        blockMap = menuMapper.blocksByCategory()
    }

    fun setBlocks(blocks: List<Project>) {
        menuMapper.setBlocks(blocks)
        blockMap = menuMapper.blocksByCategory()
    }

}
