/*
 * Item selector over DeviceItems bound to a DeviceViewModel; its companion's OverridableLazy
 * builds DevicePickerImpl.
 */
package app.editor.picker

import app.blocks.viewmodel.DeviceViewModel
import app.devices.DeviceItem
import app.support.OverridableLazy

interface DevicePicker : ItemSelector<DeviceItem> {
    fun getDevices(): List<DeviceItem>

    fun bindViewModel(viewModel: DeviceViewModel)

    companion object : OverridableLazy<DevicePicker>({ DevicePickerImpl() })
}
