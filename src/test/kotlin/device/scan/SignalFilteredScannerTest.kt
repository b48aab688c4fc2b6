package device.scan

import app.ble.ScanRecord
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The nearest-robot rule of the pairing scan: strong enough for this batch, and well ahead of the runner-up. */
class SignalFilteredScannerTest {

    private val batches = PublishSubject.create<Map<ScanRecord, Int>>()
    private val scanner = SignalFilteredScanner(object : DeviceScanner {
        override fun getScanResults() = batches
    })
    private val near = ScanRecord("AA", "near", listOf("robot"))
    private val far = ScanRecord("BB", "far", listOf("robot"))
    private val phone = ScanRecord("CC", "phone", null)

    @Test
    fun picksTheStrongestRobotOnlyWhenWellAheadOfTheRunnerUp() {
        val scan = scanner.scan { it.serviceUuids != null }.test()
        batches.onNext(mapOf(near to -40, far to -48))     // only 8 dB ahead
        batches.onNext(mapOf(near to -40, phone to -30, far to -55))   // the phone isn't a robot
        scan.assertValue(near)
    }

    @Test
    fun acceptsAWeakerSignalAfterEachBatchAndStartsAgainOnTheNextScan() {
        val first = scanner.scan { true }.test()
        batches.onNext(mapOf(far to -62))     // needs -45
        batches.onNext(mapOf(far to -62))     // needs -55
        first.assertNoValues()
        batches.onNext(mapOf(far to -62))     // needs -65
        first.assertValue(far)

        val second = scanner.scan { true }.test()
        batches.onNext(mapOf(far to -62))
        assertEquals(0, second.valueCount())
    }
}
