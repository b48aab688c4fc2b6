/*
 * Builds the fixed description of each supported robot model and holds the shared sensor,
 * presenter and button-port definitions those descriptions draw on. buildRobotInfo picks, per
 * RobotType, which of the private component values go into a RobotInfo, and createRobotState wraps
 * that RobotInfo in a Robot. The filter methods work from the allPorts, allSensors and
 * allPresenters lists instead, keeping only entries whose port names appear in the caller's
 * collection. Each component is created once with the object, so every RobotInfo built here refers
 * to the same Sensor and Presenter instances, while the lists that hold them are new on each call.
 */
package app.robot

import app.ble.MtuNegotiator
import app.blocks.ButtonPort
import app.model.Robot
import app.model.RobotInfo
import app.model.RobotType
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor

object RobotCatalog {

    /**
     * Placeholder device of type HMSOFT named "No robot", built anew on each call.
     */
    fun createNoRobotDevice() = Device("", Device.Type.HMSOFT, "No robot")

    /**
     * The second Robot argument is always null here, and a null type yields the empty "No Robot"
     * description.
     */
    fun createRobotState(robotType: RobotType?) : Robot = Robot(buildRobotInfo(robotType), null)

    /** The seconds that a program run may take before the editor gives up: MtuNegotiator's delay. */
    fun retryDelay() = MtuNegotiator.retryDelay()

    /**
     * The when is exhaustive over the enum plus null, so a new RobotType value fails to compile
     * until it gets a branch here. Each branch makes fresh ArrayLists, so adding to or removing
     * from one result leaves later calls untouched. The private values it reads are declared
     * further down, which works because this function only runs once the object has finished
     * initializing.
     */
    private fun buildRobotInfo(robotType: RobotType?): RobotInfo {
        return when (robotType) {
            RobotType.Skribot ->
                RobotInfo(
                    name = "Skribot",
                    sensors = arrayListOf(contrastSensor1, contrastSensor2, contrastSensor3, distanceSensor1, distanceSensor2),
                    presenters = arrayListOf(motor1, motor2, servo1, servo2, led1, led2, ledBoth, gripper),
                    buttons = arrayListOf()
                )
            // Rider and Music Station share the two distance sensors, buzzer5, the matrix
            // presenters and button ports 1 to 4; Rider adds the two engines.
            RobotType.Rider ->
                RobotInfo(
                    name = "Rider",
                    sensors = arrayListOf(distanceSensor1, distanceSensor2),
                    presenters = arrayListOf(engineLeft, engineRight, buzzer5, matrice1, matrice2, matriceBoth),
                    buttons = arrayListOf(port1, port2, port3, port4)
                )
            RobotType.MusicStation ->
                RobotInfo(
                    name = "Music Station",
                    sensors = arrayListOf(distanceSensor1, distanceSensor2),
                    presenters = arrayListOf(buzzer5, matrice1, matrice2, matriceBoth),
                    buttons = arrayListOf(port1, port2, port3, port4)
                )
            // My Robot and the null case both get empty sensor, presenter and button lists; only
            // the name differs.
            RobotType.MyRobot ->
                RobotInfo(
                    name = "My Robot",
                    sensors = arrayListOf(),
                    presenters = arrayListOf(),
                    buttons = arrayListOf()
                )
            // Same sensors as Skribot; the presenters add motorBoth and leave out the gripper.
            RobotType.SkriController ->
                RobotInfo(
                    name = "SkriController",
                    sensors = arrayListOf(contrastSensor1, contrastSensor2, contrastSensor3, distanceSensor1, distanceSensor2),
                    presenters = arrayListOf(motor1, motor2, motorBoth, servo1, servo2, led1, led2, ledBoth),
                    buttons = arrayListOf()
                )
            // Four pin sensors plus sixteen gpio presenters, in the order listed rather than by
            // number.
            RobotType.SkriControllerProto ->
                RobotInfo(
                    name = "SkriControllerProto",
                    sensors = arrayListOf(pinHigh, pinLow, pinRising, pinFalling),
                    presenters = arrayListOf(gpio39, gpio36, gpio33, gpio32, gpio34, gpio25, gpio26, gpio19, gpio18, gpio17, gpio16, gpio15, gpio13, gpio12, gpio5, gpio2),
                    buttons = arrayListOf()
                )
            null ->
                RobotInfo(
                    name = "No Robot",
                    sensors = arrayListOf(),
                    presenters = arrayListOf(),
                    buttons = arrayListOf()
                )
        }
    }

    private val port1 = ButtonPort("1", "1", "P1")
    private val port2 = ButtonPort("2", "2", "P2")
    private val port3 = ButtonPort("3", "3", "P3")
    private val port4 = ButtonPort("4", "4", "P4")
    /**
     * port5 is in allPorts, and so can come back from ports and filterPorts, but it is in no
     * robot's buttons list.
     */
    private val port5 = ButtonPort("5", "5", "P5")

    private val distanceSensor1 = Sensor(Sensor.Type.DISTANCE, "1", "D1", "D1")
    private val distanceSensor2 = Sensor(Sensor.Type.DISTANCE, "2", "D2", "D2")

    private val contrastSensor1 = Sensor(Sensor.Type.CONTRAST, "1", "l1", "L1")
    private val contrastSensor2 = Sensor(Sensor.Type.CONTRAST, "2", "l2", "L2")
    private val contrastSensor3 = Sensor(Sensor.Type.CONTRAST, "3", "l3", "L3")

    private val engineLeft = Presenter(Presenter.Type.ENGINE, "0", "L", mutableListOf("R1"))
    private val engineRight = Presenter(Presenter.Type.ENGINE, "1", "R", mutableListOf("R2"))

    // skribot
    private val motor1 = Presenter(Presenter.Type.ENGINE2, "1", "M1", mutableListOf("Q1"))
    private val motor2 = Presenter(Presenter.Type.ENGINE2, "2", "M2", mutableListOf("Q2"))
    private val motorBoth = Presenter(Presenter.Type.ENGINE2, "0", "M1&M2", mutableListOf("Q1", "Q2"))
    private val servo1 = Presenter(Presenter.Type.SERVO, "1", "SERVO 1", mutableListOf("A1"))
    private val servo2 = Presenter(Presenter.Type.SERVO, "2", "SERVO 2", mutableListOf("A2"))
    private val led1 = Presenter(Presenter.Type.LED, "1", "LED 1", mutableListOf("W1"))
    private val led2 = Presenter(Presenter.Type.LED, "2", "LED 2", mutableListOf("W2"))
    private val ledBoth = Presenter(Presenter.Type.LED, "0", "LED 1&2", mutableListOf("W1", "W2"))
    private val gripper = Presenter(Presenter.Type.GRIPPER, "0", "0", mutableListOf("C0"))

    private val matrice1 = Presenter(Presenter.Type.MATRIX, "0", "1", mutableListOf("M1"))
    private val matrice2 = Presenter(Presenter.Type.MATRIX, "1", "2", mutableListOf("M2"))
    private val matriceBoth = Presenter(Presenter.Type.MATRIX, "2", "1&2", mutableListOf("M1", "M2"))

    private val buzzer1 = Presenter(Presenter.Type.BUZZER, "1", "1", mutableListOf("B1"))
    private val buzzer2 = Presenter(Presenter.Type.BUZZER, "2", "2", mutableListOf("B2"))
    private val buzzer3 = Presenter(Presenter.Type.BUZZER, "3", "3", mutableListOf("B3"))
    private val buzzer4 = Presenter(Presenter.Type.BUZZER, "4", "4", mutableListOf("B4"))
    private val buzzer5 = Presenter(Presenter.Type.BUZZER, "5", "5", mutableListOf("B5"))

    private val pinHigh = Sensor(Sensor.Type.PININT, "1", "HIGH", "A1")
    private val pinLow = Sensor(Sensor.Type.PININT, "2", "LOW", "A1")
    private val pinRising = Sensor(Sensor.Type.PININT, "3", "RISING", "A1")
    private val pinFalling = Sensor(Sensor.Type.PININT, "4", "FALLING", "A1")

    private val gpio39 = Presenter(Presenter.Type.GPIO, "39", "39", mutableListOf("A0"))
    private val gpio36 = Presenter(Presenter.Type.GPIO, "36", "36", mutableListOf("A0"))
    private val gpio34 = Presenter(Presenter.Type.GPIO, "34", "34", mutableListOf("A0"))
    private val gpio33 = Presenter(Presenter.Type.GPIO, "33", "33", mutableListOf("A0"))
    private val gpio32 = Presenter(Presenter.Type.GPIO, "32", "32", mutableListOf("A0"))
    private val gpio25 = Presenter(Presenter.Type.GPIO, "25", "25", mutableListOf("A0"))
    private val gpio26 = Presenter(Presenter.Type.GPIO, "26", "26", mutableListOf("A0"))
    private val gpio19 = Presenter(Presenter.Type.GPIO, "19", "19", mutableListOf("A0"))
    private val gpio18 = Presenter(Presenter.Type.GPIO, "18", "18", mutableListOf("A0"))
    private val gpio17 = Presenter(Presenter.Type.GPIO, "17", "17", mutableListOf("A0"))
    private val gpio16 = Presenter(Presenter.Type.GPIO, "16", "16", mutableListOf("A0"))
    private val gpio15 = Presenter(Presenter.Type.GPIO, "15", "15", mutableListOf("A0"))
    private val gpio13 = Presenter(Presenter.Type.GPIO, "13", "13", mutableListOf("A0"))
    private val gpio12 = Presenter(Presenter.Type.GPIO, "12", "12", mutableListOf("A0"))
    private val gpio5 = Presenter(Presenter.Type.GPIO, "5", "5", mutableListOf("A0"))
    private val gpio2 = Presenter(Presenter.Type.GPIO, "2", "2", mutableListOf("A0"))


    /**
     * allSensors and allPresenters must stay below the values they list: object properties
     * initialize top to bottom, so moving these lists above them would fill them with nulls.
     */
    private val allSensors = listOf<Sensor>(distanceSensor1, distanceSensor2,
        contrastSensor1, contrastSensor2, contrastSensor3,
        pinHigh, pinLow, pinRising, pinFalling)

    /**
     * filterPresenters can only return members of this list, in this order (servo2 before servo1);
     * motorBoth and the gpio presenters are not in it.
     */
    private val allPresenters = listOf<Presenter>(matrice1, matrice2, matriceBoth,
        buzzer1, buzzer2, buzzer3, buzzer4, buzzer5, engineLeft, engineRight, motor1, motor2, servo2, servo1, led1, led2, ledBoth, gripper)

    /**
     * A getter, so it can name allPorts, which is declared below, without reading it during
     * initialization; it hands out the same list on every access.
     */
    val ports get() = allPorts

    private val allPorts = listOf<ButtonPort>(port1, port2, port3, port4, port5)

    val allSensorsList: List<Sensor> get() = allSensors

    /**
     * Keeps each port whose portName is in the collection, in allPorts order, in a new ArrayList;
     * an empty collection gives an empty list, and duplicate names change nothing.
     */
    fun filterPorts(ports: Collection<String>) = allPorts.filterTo(ArrayList()) { ports.contains(it.portName) }

    /**
     * A presenter is kept only when every name in its dependsOnPort is in the collection, so one
     * on two ports needs both; one with an empty dependsOnPort is always kept.
     */
    fun filterPresenters(ports: Collection<String>) = allPresenters.filterTo(ArrayList()) { ports.containsAll(it.dependsOnPort) }

    /**
     * Same rule as filterPorts, applied to allSensors, returned in a new ArrayList.
     */
    fun filterSensors(ports: Collection<String>) = allSensors.filterTo(ArrayList()) { ports.contains(it.portName) }
}
