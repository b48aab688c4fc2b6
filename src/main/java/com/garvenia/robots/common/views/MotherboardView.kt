/*
 * Draws a motherboard picture scaled to the view's height and overlays one icon per port of the
 * current sensor type. A port the robot already uses gets a filled icon and any other port an
 * empty one. setSensorData must be called first: it stores the type, fills selectedPorts from the
 * RobotInfo, loads and tints both icons, then invalidates so onDraw repaints. The port table and
 * the background both depend on RobotApi.Default and the firmware version from
 * RobotConnectionService, and are read again on every measure, draw and tap. Taps are reported
 * through portClickListener only while remove icons are shown, and the view itself never changes
 * selectedPorts in response.
 */
package com.garvenia.robots.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.model.Port
import app.model.RobotInfo
import app.model.RobotType
import app.model.SensorType
import app.project.RobotApi
import ui.gesture.GestureHandlerFactory
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.model.Presenter
import com.garvenia.robots.model.Sensor
import com.garvenia.robots.robot.connectionService.RobotConnectionService

/**
 * Custom view which displays a background motherboard image with
 * select highlighter for selected sensors.
 * Also allows to select ports which then can be mapped to an operation
 * to a sensor.
 */
class MotherboardView @JvmOverloads constructor(
        context: Context?,
        attrs: AttributeSet?
) : View(context, attrs) {

    /**
     * Add is reported for a tapped port not yet in selectedPorts, Remove for one that already is.
     */
    enum class PortSelectionAction {
        Remove,
        Add
    }

    /**
     * Receives each tapped port of the current type with the action chosen in handleTouchAt; the
     * drawn selection only changes once setSensorData is called again.
     */
    var portClickListener: ((port: Port, action: PortSelectionAction) -> Unit)? = null

    // region Fields

    private val motherboardImage = MotherboardBackgroundSupplier(this)
    /**
     * Loaded on first access, which happens only in onDraw for a selected port while
     * showRemoveIcon is true.
     */
    private val removeIconLazy = lazy { ContextCompat.getDrawable(this.context, R.drawable.ic_remove) }

    /**
     * Both icons come from the first port of the current type and keep their previous drawables if
     * a later setSensorData finds no port for its type.
     */
    private var unselectedIcon: Drawable? = null
    private var selectedIcon: Drawable? = null

    private var sensorType: SensorType? = null

    /**
     * Scratch rectangle shared by every port in onDraw; each toRect call overwrites it before it
     * is read.
     */
    private val portBounds = RectF()

    private val selectedPorts = arrayListOf<Port>()

    // endregion

    // region Constructor

    init {
        // Single taps are routed to handleTouchAt, and the handler's onTouch result is returned as
        // this listener's result.
        val clickHandler = GestureHandlerFactory.createSingleTapHandler(this.context) { x, y -> handleTouchAt(x, y) }

        setOnTouchListener { view, event ->
            return@setOnTouchListener clickHandler.onTouch(view, event)
        }
    }

    // endregion


    // region Private methods

    private fun getPortsForType(sensorType: SensorType, robotInfo: RobotInfo): List<Port> = when(sensorType) {
        // Collects the port names the robot uses for this type: sensors and buttons by portName,
        // presenters by the first entry of dependsOnPort. The names are then matched against the
        // current port table, so a name that table lacks yields no Port.
        SensorType.DISTANCE -> robotInfo.sensors.filter { it.type == Sensor.Type.DISTANCE }.map { it.portName }.toSet()
        SensorType.ENGINE -> robotInfo.presenters.filter{ it.type == Presenter.Type.ENGINE }.map { it.dependsOnPort.first() }.toSet()
        SensorType.MATRIX -> robotInfo.presenters.filter{ it.type == Presenter.Type.MATRIX }.map { it.dependsOnPort.first() }.toSet()
        SensorType.BUZZER -> robotInfo.presenters.filter{ it.type == Presenter.Type.BUZZER }.map { it.dependsOnPort.first() }.toSet()
        SensorType.BUTTON -> robotInfo.buttons.map { it.portName }
        SensorType.LED -> robotInfo.presenters.filter{ it.type == Presenter.Type.LED }.map { it.dependsOnPort.first() }.toSet()
        SensorType.GRIPPER -> robotInfo.presenters.filter{ it.type == Presenter.Type.GRIPPER }.map { it.dependsOnPort.first() }.toSet()
        SensorType.SERVO -> robotInfo.presenters.filter{ it.type == Presenter.Type.SERVO }.map { it.dependsOnPort.first() }.toSet()
        SensorType.GPIO -> robotInfo.presenters.filter{ it.type == Presenter.Type.GPIO }.map { it.dependsOnPort.first() }.toSet()
        SensorType.CONTRAST -> robotInfo.sensors.filter { it.type == Sensor.Type.CONTRAST }.map { it.portName }.toSet()
        SensorType.PININT -> robotInfo.sensors.filter { it.type == Sensor.Type.PININT }.map { it.portName }.toSet()
    }.let { portNames ->
        getPortList().map { it.second }.filter { portNames.contains(it.name) }
    }


    /**
     * Returns the table ports tagged with this type in table order, or an empty list while no type
     * has been set.
     */
    private fun getPortsOfType(sensorType: SensorType?): List<Port> {
        sensorType ?: return emptyList()
        return getPortList().filter { it.first == sensorType }.map { it.second }
    }


    /**
     * Does nothing unless remove icons are shown; each port of the current type whose area, scaled
     * to the measured size, holds the point fires the listener once.
     */
    internal fun handleTouchAt(x: Float, y: Float) {
        if (showRemoveIcon) {
            getPortsOfType(sensorType)
                    .forEach {
                        if (it.containsPoint(x, y, measuredWidth, measuredHeight)) {
                            val action = if (selectedPorts.contains(it)) PortSelectionAction.Remove else PortSelectionAction.Add
                            portClickListener?.invoke(it, action)
                        }
                    }
        }
    }


    /**
     * Truncates each edge toward zero, so 10.7 becomes 10.
     */
    private fun RectF.toRect() : Rect {
        return Rect(left.toInt(),top.toInt(), right.toInt(), bottom.toInt())
    }

    // endregion

    // region Open methods

    private fun getPortList(): ArrayList<Pair<SensorType, Port>> {
        // A Skribot on firmware "3.1" uses Port.getPorts(), a Skribot on any other firmware the
        // alternate table, a SkriController the servo table, and every other value the default
        // table.
        return when (RobotApi.Default.value.robotInfo) {
            RobotType.Skribot -> if (RobotConnectionService.getFirmwareVersion() == "3.1") Port.getPorts() else Port.getAltPorts()
            RobotType.SkriController -> Port.getServoPorts()
            else -> Port.getPorts()
        }
    }

    // Motherboard image resource for the current robot type and firmware version
    internal val motherboardImageRes: Int
        get() = when (RobotApi.Default.value.robotInfo) {
            RobotType.Skribot -> if (RobotConnectionService.getFirmwareVersion() == "3.1") R.drawable.ic_motherboard_skribot else R.drawable.ic_motherboard_skribot_old
            RobotType.SkriController -> R.drawable.ic_motherboard_skricontroller
            else -> R.drawable.ic_motherboard_skribot_old
        }

    /**
     * Set only by setSensorData; gates both tap handling and the drawing of remove icons.
     */
    private var showRemoveIcon: Boolean = false

    /**
     * Set the underlying data model for the view
     */
    fun setSensorData(sensorType: SensorType, robotInfo: RobotInfo, showRemoveIcon: Boolean) {
        this.showRemoveIcon = showRemoveIcon
        this.sensorType = sensorType
        // Cleared before refilling, so ports from an earlier type or robot never carry over.
        this.selectedPorts.clear()
        this.selectedPorts.addAll(getPortsForType(sensorType, robotInfo))

        // check if we have all info we need:
        context?.let { context ->
            getPortsOfType(sensorType).firstOrNull()?.also {
                // SRC_IN keeps the drawable's shape but replaces its colour with the sensor type's
                // colour.
                unselectedIcon = ContextCompat.getDrawable(context, it.emptyDrawable)
                unselectedIcon?.setColorFilter(
                    ContextCompat.getColor(context, sensorType.color),
                    PorterDuff.Mode.SRC_IN
                )
            }
            getPortsOfType(sensorType).firstOrNull()?.also {
                selectedIcon = ContextCompat.getDrawable(context, it.occupiedDrawable)
                selectedIcon?.setColorFilter(
                    ContextCompat.getColor(context, sensorType.color),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
        // Schedules onDraw with the new data; measurement is not requested here.
        invalidate()
    }

    // endregion

    // region Overrides

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The image is looked up on every draw, so a later firmware change swaps it along with the
        // port layout.
        motherboardImage()?.also {
            // Stretched to the measured size, which onMeasure has already matched to the image's
            // aspect ratio when a height is given.
            it.setBounds(0, 0, measuredWidth, measuredHeight)
            it.draw(canvas)
        }

        getPortsOfType(sensorType).forEach {

            // Writes this port's area, scaled to the measured size, into the shared portBounds.
            it.toRect(portBounds, measuredWidth, measuredHeight)

            if (selectedPorts.contains(it)) {
                selectedIcon?.setBounds(portBounds.toRect())
                selectedIcon?.draw(canvas)

                if (showRemoveIcon) {
                    // The remove icon keeps its intrinsic size and is centred on the port: for a
                    // port centred at (100, 50) and a 24 by 24 icon, the bounds are 88, 38 to 112,
                    // 62. Half sizes use integer division.
                    removeIconLazy.value?.also { removeIcon ->
                        val centerX = (portBounds.centerX() - removeIcon.intrinsicWidth/2).toInt()
                        val centerY = (portBounds.centerY() - removeIcon.intrinsicHeight/2).toInt()
                        removeIcon.setBounds(centerX, centerY, removeIcon.intrinsicWidth + centerX, removeIcon.intrinsicHeight + centerY)
                        removeIcon.draw(canvas)
                    }
                }
            } else {
                unselectedIcon?.setBounds(portBounds.toRect())
                unselectedIcon?.draw(canvas)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val height = MeasureSpec.getSize(heightMeasureSpec)
        val motherboardImage = motherboardImage()

        // Width is forced to height times the image's aspect ratio: a 400 by 200 image and a
        // height of 300 give a ratio of 2.0 and an exact width of 600. With zero height or no
        // image, the incoming width spec is kept.
        val overrideWidthSpec =
                if (height > 0 && motherboardImage != null) {
                    val ratio = motherboardImage.intrinsicWidth.toFloat() / motherboardImage.intrinsicHeight.toFloat()
                    MeasureSpec.makeMeasureSpec((height * ratio).toInt(), MeasureSpec.EXACTLY)
                } else {
                    widthMeasureSpec
                }

        super.onMeasure(overrideWidthSpec, heightMeasureSpec)
    }


    // endregion
}
