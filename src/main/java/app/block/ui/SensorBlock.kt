/*
 * Sensor-styled palette entry wrapping an Assignment. Its label joins the read_action_prefix_
 * resource with the caller's suffix resource, and the icon and tutorial name are chosen by the
 * caller.
 */
package app.block.ui

import app.blocks.Assignment
import app.support.IconSource
import app.support.TextSource
import com.daftmobile.Skribots.v2.R
import java.util.UUID

class SensorBlock(val instruction: Assignment, tutorialName: Int, labelSuffix: Int, icon: Int) :
    TutorialBlock(
        UUID.randomUUID(),
        R.drawable.blocks_gradient_sensor,
        R.color.sensorColor,
        TextSource.resource(R.string.read_action_prefix_, labelSuffix),
        IconSource.resource(icon),
        TextSource.string(tutorialName),
        TextSource.string(R.string.empty))
{
    /**
     * Returns the wrapped Assignment itself, not a copy.
     */
    override fun create(): Assignment {
        return instruction
    }
}
