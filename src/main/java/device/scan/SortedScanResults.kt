/*
 * Turns each batch from the shared scanner into a list of the records that pass the predicate,
 * ordered from highest to lowest value.
 */
package device.scan

import app.ble.ScanRecord
import io.reactivex.Observable

class SortedScanResults(private val sharedDeviceScanner: DeviceScanner): ScanResultSource {
    private fun sortAndFilter(
        filter: (ScanRecord) -> Boolean,
        scanResults: Map<ScanRecord, Int>
    ): List<ScanRecord> {
        // Negating the value sorts in descending order: values -40, -70 and -55 come out as -40,
        // -55, -70.
        val sortedResults = scanResults.asIterable()
            .sortedBy { -it.value }
            .filter { filter(it.key) }
            .map { it.key }

        return sortedResults.toList()
    }

    override fun scan(filter: (ScanRecord) -> Boolean): Observable<List<ScanRecord>> {
        return sharedDeviceScanner.getScanResults().map { scanResults -> sortAndFilter(filter, scanResults) }
    }
}
