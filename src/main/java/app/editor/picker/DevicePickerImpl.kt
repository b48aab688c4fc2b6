/*
 * Lets the user replace the bound view model's device with another one drawn from
 * RobotApi.value.instructions, copying the choice into the DeviceViewModel's dev. bindViewModel
 * must run first: it clears any earlier pick and seeds selectedDevice from dev's tag_type and
 * color_id. getDevices lists the instructions that share the bound tag_type. applyResult copies
 * the picked item's fields into dev before calling setDevice.
 */
package app.editor.picker

import android.content.Context
import app.blocks.viewmodel.DeviceViewModel
import app.devices.DeviceItem
import app.editor.picker.ItemSelector.ItemType
import app.project.RobotApi
import com.daftmobile.Skribots.v2.R
import hardware.config.DeviceType
import hardware.config.HardwareDevice
import io.reactivex.Single

class DevicePickerImpl : DevicePicker {
    private lateinit var deviceViewModel: DeviceViewModel
    private var selectedDevice: DeviceItem? = null
    private var pickedDevice: DeviceItem? = null
    private var _devices: List<DeviceItem> = emptyList<DeviceItem>().toMutableList()
    /**
     * Resolved on first use, not when the picker is constructed.
     */
    private val repository by lazy { RobotApi.value }
    private val mode = ItemType.DEVICE_INPUT

    override val spanCount = 3

    override fun getSelectedItem(): DeviceItem? = this.selectedDevice

    override fun setSelectedItem(item: DeviceItem) {
        this.selectedDevice = item
        // The view model's device is updated from the last picked item in applyResult.
        this.pickedDevice = item
    }

    override fun getType(): ItemType = mode

    override fun applyResult() {
        pickedDevice?.let { item ->
            deviceViewModel.dev.id = item.id
            deviceViewModel.dev.tag_type = HardwareDevice.codeFromType(item.type)
            deviceViewModel.dev.color_id = item.colorId
            deviceViewModel.dev.user_name = item.user_devie_name
            // Takes the first instruction with the picked id and type code; it throws
            // IndexOutOfBoundsException when none matches.
            val instruction = repository.instructions.filter { it.id == item.id && it.typeCode == HardwareDevice.codeFromType(item.type) }[0]
            // Only display code 'A' sets a pin, taking the instruction's first pin value.
            when (instruction.displayCode) {
                'A' -> deviceViewModel.dev.pin_number = instruction.pinValues.first()
            }
        }
        // selectedDevice is non-null after bindViewModel, so once bound, setDevice is called even
        // when nothing was picked.
        selectedDevice?.let { deviceViewModel.setDevice(deviceViewModel.dev) }
    }

    override fun observeItems(context: Context): Single<List<DeviceItem>> {
        return Single.just(_devices)
    }

    override fun getTitleResId(): Int = R.string.change_device_title

    override fun bindViewModel(viewModel: DeviceViewModel) {
        this.deviceViewModel = viewModel
        this.pickedDevice = null
        this.selectedDevice = DeviceItem(HardwareDevice.typeFromCode(viewModel.dev.tag_type), viewModel.dev.color_id)
    }

    override fun getDevices(): List<DeviceItem> {
        val instructions = repository.instructions.filter { it.typeCode == deviceViewModel.dev.tag_type }
        val deviceItems = mutableListOf<DeviceItem>()
        for (instruction in instructions) {
            // PIN_OPERATION instructions are never offered as devices.
            if (instruction.type === DeviceType.PIN_OPERATION) {
                continue
            }
            deviceItems.add(DeviceItem(instruction.type, instruction.sequenceNumber, instruction.id, instruction.userDeviceName))
        }
        return deviceItems
    }
}
