/*
 * Lets the user choose what one GPIO pin should do. On creation it inflates the layout, appends
 * the pin number to the title, and checks each of six function icons against GPIOBar's pin list
 * for that function. Icons whose list holds the pin report that PinType to the listener and close
 * the dialog; the others are dimmed and get no listener here. The clear button is bound for every
 * pin and reports EMPTY. Selection therefore reaches the caller only through the optional listener
 * passed at construction.
 */
package gpio

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.screens.skribrain.GPIOBar

/**
 * A null dialogListener is allowed; a choice then only closes the dialog.
 */
class GpioTypeDialog
(context: Context, private val pinToConnect: Int, private val dialogListener: ((PinType) -> Unit)?) :
    Dialog(context, R.style.FirmwareDialogTheme) {

    private val gpioPins =
        arrayOf(39, 36, 34, 33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)

    private val digitalPins =
        arrayOf(33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)

    private val analogPins =
        arrayOf(33, 32, 25, 26, 19, 18, 17, 16, 15, 13, 12, 5, 2)

    private val touchPins = arrayOf(39, 36, 34, 33, 32)

    private val dacPins = arrayOf(25, 26)

    private val pwmPins = arrayOf(33, 32, 15, 13)

    // The listener runs before dismiss, so the caller sees the choice while the dialog is still
    // showing.
    fun selectOutcome(outcome: PinType) {
        dialogListener?.invoke(outcome)
        dismiss()
    }

    /**
     * Checks if the specified pin is available to select from the source and connects to the specified
     * button. If the pin is available the specified click is set, otherwise nothing is set and the
     * button becomes greyed out.
     */
    fun bindPinButton(pin: Int, pinList: Array<Int>, button: AppCompatImageView, pinType: PinType) = if (pinList.indexOf(pin) == -1) {
        // Only the alpha changes, to 20% opacity; no click handler is attached on this branch.
        button.alpha = 0.2f
    } else {
        button.setOnClickListener { selectOutcome(pinType) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pick_gpio_type)
        val title: TextView = findViewById(ViewIds.pinTitle)

        // The pin is appended after a space to whatever title text the layout defines, so pin 25
        // adds " 25" to it.
        title.text = "${title.text} $pinToConnect"

        val analogRead: AppCompatImageView = findViewById(ViewIds.analogReadIcon)
        // Each icon is bound against the list GPIOBar gives for its own function, so availability
        // depends only on those lists.
        bindPinButton(pinToConnect, GPIOBar.getPinsForFunction(PinType.ANALOG_READ), analogRead, PinType.ANALOG_READ)
        val analogWrite: AppCompatImageView = findViewById(ViewIds.analogWriteIcon)
        bindPinButton(pinToConnect, GPIOBar.getPinsForFunction(PinType.ANALOG_WRITE), analogWrite, PinType.ANALOG_WRITE)
        val digitalRead: AppCompatImageView = findViewById(ViewIds.digitalReadIcon)
        bindPinButton(pinToConnect, GPIOBar.getPinsForFunction(PinType.DIGITAL_READ), digitalRead, PinType.DIGITAL_READ)
        val digitalWrite: AppCompatImageView = findViewById(ViewIds.digitalWriteIcon)
        bindPinButton(pinToConnect, GPIOBar.getPinsForFunction(PinType.DIGITAL_WRITE), digitalWrite, PinType.DIGITAL_WRITE)
        val dac: AppCompatImageView = findViewById(ViewIds.dacWriteIcon)
        bindPinButton(pinToConnect, GPIOBar.getPinsForFunction(PinType.DAC), dac, PinType.DAC)
        val touch: AppCompatImageView = findViewById(ViewIds.touchReadIcon)
        bindPinButton(pinToConnect, GPIOBar.getPinsForFunction(PinType.TOUCH), touch, PinType.TOUCH)

        val clear: AppCompatTextView = findViewById(ViewIds.clearButton)
        // Clear uses the debounced listener, unlike the icons, and is bound whatever the pin.
        clear.setDebouncedClickListener {
            selectOutcome(PinType.EMPTY)
        }
    }
}
