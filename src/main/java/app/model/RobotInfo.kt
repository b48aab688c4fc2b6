/*
 * Describes a robot by name and by mutable lists of its sensors, presenters and buttons, all keyed
 * by port names. portNames merges the ports used by all three lists. addPort and removePort edit
 * those port sets, then refill each list in place from RobotCatalog.
 */
package app.model

import app.blocks.ButtonPort
import app.robot.RobotCatalog
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import java.io.Serializable

data class RobotInfo(val name: String, val sensors: MutableList<Sensor>, val presenters: MutableList<Presenter>, val buttons: MutableList<ButtonPort>): Serializable {
    /**
     * Renames the getter on the JVM, because its default name getPortNames would clash with the
     * function below.
     */
    @get:JvmName("portNameSet")
    val portNames get() = getPortNames()
    /**
     * A presenter can depend on several ports, hence flatten, and the final set drops names shared
     * between lists.
     */
    fun getPortNames(): Set<String> = (sensors.map { it.portName } + presenters.map { it.dependsOnPort }.flatten() + buttons.map { it.portName }).toSet()
    private fun updatePorts(port: Port, update: (ports: Set<String>, port: String) -> Set<String>) {
        // Each list is rebuilt from its own port set with the port added or removed. Whatever
        // RobotCatalog returns for that set replaces the list contents.
        val updatedSensors = update(sensors.map { it.portName }.toSet(), port.name)
        this.sensors.clear()
        this.sensors.addAll(RobotCatalog.filterSensors(updatedSensors))

        val updatedPresenters = update(presenters.map { it.dependsOnPort }.flatten().toSet(), port.name)
        this.presenters.clear()
        this.presenters.addAll(RobotCatalog.filterPresenters(updatedPresenters))

        val updatedPorts = update(buttons.map { it.portName }.toSet(), port.name)
        this.buttons.clear()
        this.buttons.addAll(RobotCatalog.filterPorts(updatedPorts))
    }

    fun addPort(port: Port) {
        // Adding a name already in a set leaves it unchanged, and removing an absent name does
        // nothing.
        updatePorts(port) { list, newItem -> list + newItem }
    }

    fun removePort(port: Port) {
        updatePorts(port) { list, newItem -> list - newItem }
    }
}
