/*
 * Describes a named connection point on a robot board image as a rectangle whose corners are
 * stored as fractions of the container's width and height, together with two drawable resource ids
 * for its empty and occupied looks. toRect scales those fractions to pixels for a given container
 * size, and containsPoint builds on it to hit-test a touch. The companion holds three fixed lists
 * that pair a SensorType with a Port, one list per board layout, plus the Parcelable creator.
 * writeToParcel and PortCreator must keep the same field order so that a Port survives being
 * passed through a Parcel.
 */
package app.model

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.daftmobile.Skribots.v2.R

/**
 * The four bounds are meant as relative units in 0..1, but nothing checks that xStart < xEnd or
 * yStart < yEnd. A box with either pair inverted makes containsPoint return false for every point,
 * because RectF.contains rejects empty rectangles.
 */
class Port(
  val portName: String,
  private val xStart: Float,
  private val yStart: Float,
  private val xEnd: Float,
  private val yEnd: Float,
  val emptyPortDrawable: Int,
  val occupiedPortDrawable: Int
) : Parcelable {

  /**
   * Returns false for a zero-sized container without calling toRect, and otherwise scales into a
   * fresh RectF on each call. For D1 in ports and a 1000 by 500 container, the box spans about
   * 82.9 to 264.7 across and 129.8 to 165.0 down, so (100, 150) hits and (300, 150) misses. The
   * left and top edges count as inside; the right and bottom edges do not.
   */
  fun containsPoint(x: Float, y: Float, containerWidth: Int, containerHeight: Int) =
    if (containerWidth == 0 || containerHeight == 0) false
    else RectF().apply {
      // toRect fills the rectangle created by apply in place, so contains then tests the scaled
      // box.
      toRect(this, containerWidth, containerHeight)
    }.contains(x, y)

  // The names that the boards and the robot info read these under.
  val name get() = portName
  val emptyDrawable get() = emptyPortDrawable
  val occupiedDrawable get() = occupiedPortDrawable

  /**
   * No file descriptors are written, so the contents flag is 0.
   */
  override fun describeContents(): Int = 0
  /**
   * Writes the name, then the bounds in xStart, yStart, xEnd, yEnd order, then the two drawable
   * ids. PortCreator.createFromParcel reads in exactly this order, so reordering either side swaps
   * fields without any error.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(portName)
    out.writeFloat(xStart)
    out.writeFloat(yStart)
    out.writeFloat(xEnd)
    out.writeFloat(yEnd)
    out.writeInt(emptyPortDrawable)
    out.writeInt(occupiedPortDrawable)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Port> = PortCreator()

    /**
     * An empty read-only map; nameMap returns this same instance.
     */
    val portNames = mapOf<String, String>()
    val nameMap get() = portNames

    /**
     * Each entry pairs the SensorType that may plug in with the Port's box. For example, xStart
     * 0.1160221 puts R1's left edge at about 11.6% of the container width. The list is a mutable
     * ArrayList shared by every caller.
     */
    val ports = arrayListOf(
      // Distance sensors
      SensorType.DISTANCE to Port(
        portName = "D1",
        xStart = 0.08287293F,
        yStart = 0.2596685F,
        xEnd = 0.2647059F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.DISTANCE to Port(
        portName = "D2",
        xStart = 0.7403315F,
        yStart = 0.2647059F,
        xEnd = 0.9171271F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Engines (motors)
      SensorType.ENGINE to Port(
        portName = "R1",
        xStart = 0.1160221F,
        yStart = 0.81045754F,
        xEnd = 0.21546961F,
        yEnd = 0.86928105F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.ENGINE to Port(
        portName = "R2",
        xStart = 0.7900553F,
        yStart = 0.81045754F,
        xEnd = 0.8839779F,
        yEnd = 0.86928105F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Contrast
      SensorType.CONTRAST to Port(
        portName = "L1",
        xStart = 0.19337016F,
        yStart = 0.62091506F,
        xEnd = 0.34254143F,
        yEnd = 0.6797386F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.CONTRAST to Port(
        portName = "L2",
        xStart = 0.42541435F,
        yStart = 0.62091506F,
        xEnd = 0.5745856F,
        yEnd = 0.6797386F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.CONTRAST to Port(
        portName = "L3",
        xStart = 0.65745854F,
        yStart = 0.62091506F,
        xEnd = 0.80662984F,
        yEnd = 0.6797386F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // LED
      SensorType.LED to Port(
        portName = "W1",
        xStart = 0.30939227F,
        yStart = 0.44444445F,
        xEnd = 0.45856354F,
        yEnd = 0.503268F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.LED to Port(
        portName = "W2",
        xStart = 0.5359116F,
        yStart = 0.44444445F,
        xEnd = 0.68508285F,
        yEnd = 0.503268F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Gripper
      SensorType.GRIPPER to Port(
        portName = "C0",
        xStart = 0.3480663F,
        yStart = 0.2875817F,
        xEnd = 0.46961325F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.GRIPPER to Port(
        portName = "C0",
        xStart = 0.519337F,
        yStart = 0.2875817F,
        xEnd = 0.640884F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      )
    )

    /**
     * Holds the same distance, contrast and LED entries as ports. In place of the two GRIPPER
     * entries it has SERVO entries named A1 and A2, with the same bounds that ports gives its
     * gripper entries.
     */
    val servoPorts = arrayListOf(
      // Distance sensors
      SensorType.DISTANCE to Port(
        portName = "D1",
        xStart = 0.08287293F,
        yStart = 0.2596685F,
        xEnd = 0.2647059F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.DISTANCE to Port(
        portName = "D2",
        xStart = 0.7403315F,
        yStart = 0.2647059F,
        xEnd = 0.9171271F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Engines (motors)
      SensorType.ENGINE to Port(
        portName = "R1",
        xStart = 0.1160221F,
        yStart = 0.80045754F,
        xEnd = 0.21546961F,
        yEnd = 0.86928105F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.ENGINE to Port(
        portName = "R2",
        xStart = 0.7900553F,
        yStart = 0.80045754F,
        xEnd = 0.8839779F,
        yEnd = 0.86928105F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Contrast
      SensorType.CONTRAST to Port(
        portName = "L1",
        xStart = 0.19337016F,
        yStart = 0.62091506F,
        xEnd = 0.34254143F,
        yEnd = 0.6797386F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.CONTRAST to Port(
        portName = "L2",
        xStart = 0.42541435F,
        yStart = 0.62091506F,
        xEnd = 0.5745856F,
        yEnd = 0.6797386F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.CONTRAST to Port(
        portName = "L3",
        xStart = 0.65745854F,
        yStart = 0.62091506F,
        xEnd = 0.80662984F,
        yEnd = 0.6797386F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // LED
      SensorType.LED to Port(
        portName = "W1",
        xStart = 0.30939227F,
        yStart = 0.44444445F,
        xEnd = 0.45856354F,
        yEnd = 0.503268F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.LED to Port(
        portName = "W2",
        xStart = 0.5359116F,
        yStart = 0.44444445F,
        xEnd = 0.68508285F,
        yEnd = 0.503268F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Servo
      SensorType.SERVO to Port(
        portName = "A1",
        xStart = 0.3480663F,
        yStart = 0.2875817F,
        xEnd = 0.46961325F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.SERVO to Port(
        portName = "A2",
        xStart = 0.519337F,
        yStart = 0.2875817F,
        xEnd = 0.640884F,
        yEnd = 0.33006537F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
    )

    /**
     * A layout with its own coordinates. Its gripper entries use the ic_port_rectangle_6 drawables
     * instead of the plain rectangle ones that every other entry in the three lists uses.
     */
    val altPorts = arrayListOf(
      // Distance sensor
      SensorType.DISTANCE to Port(
        portName = "D1",
        xStart = 0.5822222F,
        yStart = 0.5862069F,
        xEnd = 0.73777777F,
        yEnd = 0.6228448F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.DISTANCE to Port(
        portName = "D2",
        xStart = 0.5822222F,
        yStart = 0.67025864F,
        xEnd = 0.73777777F,
        yEnd = 0.70689654F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Engines (motors)
      SensorType.ENGINE to Port(
        portName = "R1",
        xStart = 0.7688889F,
        yStart = 0.37931034F,
        xEnd = 0.8933333F,
        yEnd = 0.42887932F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.ENGINE to Port(
        portName = "R2",
        xStart = 0.7688889F,
        yStart = 0.5646552F,
        xEnd = 0.8933333F,
        yEnd = 0.61422414F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Contrast
      SensorType.CONTRAST to Port(
        portName = "L1",
        xStart = 0.044444446F,
        yStart = 0.08405172F,
        xEnd = 0.16444445F,
        yEnd = 0.11853448F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.CONTRAST to Port(
        portName = "L2",
        xStart = 0.044444446F,
        yStart = 0.1336207F,
        xEnd = 0.16444445F,
        yEnd = 0.16810344F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.CONTRAST to Port(
        portName = "L3",
        xStart = 0.044444446F,
        yStart = 0.18318966F,
        xEnd = 0.16444445F,
        yEnd = 0.21767241F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // LED
      SensorType.LED to Port(
        portName = "W1",
        xStart = 0.2888889F,
        yStart = 0.5280172F,
        xEnd = 0.44444445F,
        yEnd = 0.5926724F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),
      SensorType.LED to Port(
        portName = "W2",
        xStart = 0.2888889F,
        yStart = 0.6163793F,
        xEnd = 0.44444445F,
        yEnd = 0.6788793F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_full
      ),

      // Gripper
      SensorType.GRIPPER to Port(
        portName = "C0",
        xStart = 0.28444445F,
        yStart = 0.36637932F,
        xEnd = 0.4488889F,
        yEnd = 0.39655173F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_6_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_6_full
      ),
      SensorType.GRIPPER to Port(
        portName = "C0",
        xStart = 0.28444445F,
        yStart = 0.41594827F,
        xEnd = 0.4488889F,
        yEnd = 0.44612068F,
        emptyPortDrawable = R.drawable.ic_port_rectangle_6_empty,
        occupiedPortDrawable = R.drawable.ic_port_rectangle_6_full
      )
    )

    /**
     * The companion properties already compile to getPorts, getAltPorts and getServoPorts, so
     * these functions need other JVM names to avoid a signature clash. Java callers reach them as
     * portList, altPortList and servoPortList, and each returns the same list instance as its
     * property.
     */
    @JvmName("portList") fun getPorts() = ports
    @JvmName("altPortList") fun getAltPorts() = altPorts
    @JvmName("servoPortList") fun getServoPorts() = servoPorts
  }

  /**
   * Two ports are equal only when all seven constructor values match, so entries that share a name
   * but not bounds stay distinct.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Port) return false

    if (portName != other.portName) return false
    // Float.compareTo, unlike ==, treats NaN as equal to itself and 0.0 as greater than -0.0,
    // which keeps equals consistent with Float.hashCode.
    if (xStart.compareTo(other.xStart) != 0) return false
    if (yStart.compareTo(other.yStart) != 0) return false
    if (xEnd.compareTo(other.xEnd) != 0) return false
    if (yEnd.compareTo(other.yEnd) != 0) return false
    if (emptyPortDrawable != other.emptyPortDrawable) return false
    if (occupiedPortDrawable != other.occupiedPortDrawable) return false

    return true
  }

  /**
   * Mixes the same seven values that equals compares, using the usual multiplier of 31; Int
   * overflow simply wraps. Float.hashCode works on the raw bits, which matches the compareTo-based
   * equality.
   */
  override fun hashCode(): Int {
    var result = portName.hashCode()
    result = 31 * result + xStart.hashCode()
    result = 31 * result + yStart.hashCode()
    result = 31 * result + xEnd.hashCode()
    result = 31 * result + yEnd.hashCode()
    result = 31 * result + emptyPortDrawable.hashCode()
    result = 31 * result + occupiedPortDrawable.hashCode()
    return result
  }

  // Scales the relative port bounds to the container size
  fun toRect(rect: RectF, containerWidth: Int, containerHeight: Int) {
    // With a zero dimension the caller's rect is left as it was, not cleared. Otherwise each
    // fraction is multiplied by the matching side, so xStart 0.5 on a container 400 wide gives a
    // left edge of 200.
    if (containerWidth != 0 && containerHeight != 0) {
      rect.set(
        containerWidth * xStart,
        containerHeight * yStart,
        containerWidth * xEnd,
        containerHeight * yEnd
      )
    }
  }

  /**
   * Lists every constructor value, including the private bounds.
   */
  override fun toString(): String {
    return "Port(portName=$portName, xStart=$xStart, yStart=$yStart, xEnd=$xEnd, yEnd=$yEnd, emptyPortDrawable=$emptyPortDrawable, occupiedPortDrawable=$occupiedPortDrawable)"
  }

  /**
   * Rebuilds a Port from a Parcel and is the instance stored in CREATOR.
   */
  class PortCreator : Parcelable.Creator<Port> {
    /**
     * readString returns null only if null was written. writeToParcel always writes a non-null
     * portName, so the !! holds for parcels this class produced and throws NullPointerException
     * for any other.
     */
    override fun createFromParcel(parcel: Parcel) = Port(
      portName = parcel.readString()!!,
      xStart = parcel.readFloat(),
      yStart = parcel.readFloat(),
      xEnd = parcel.readFloat(),
      yEnd = parcel.readFloat(),
      emptyPortDrawable = parcel.readInt(),
      occupiedPortDrawable = parcel.readInt()
    )

    /**
     * Used when unparcelling arrays of Port; every slot starts out null.
     */
    override fun newArray(size: Int) = arrayOfNulls<Port>(size)
  }

}
