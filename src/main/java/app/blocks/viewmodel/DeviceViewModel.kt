/*
 * Holds a device input and lets the parent swap it for another one.
 */
package app.blocks.viewmodel

import app.blocks.DeviceInput

class DeviceViewModel(val dev: DeviceInput, private val parentViewModel: ParentViewModel) {

    fun setDevice(newDevice: DeviceInput) {
        parentViewModel.replaceChild(dev, newDevice)
    }

}
