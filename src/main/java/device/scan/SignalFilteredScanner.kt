/*
 * Picks one ScanRecord from the shared scan stream. Each batch is filtered by the caller's
 * predicate and sorted by value. The top entry is emitted once it meets minSignalStrength and
 * leads the runner-up by more than 10. minSignalStrength starts at -45, drops by 10 after each
 * batch, and goes back to -45 on subscribe and when the Single finishes. It lives in the
 * companion, so every instance shares it.
 */
package device.scan

import app.ble.ScanRecord
import io.reactivex.disposables.Disposable
import io.reactivex.Single
import io.reactivex.SingleEmitter

class SignalFilteredScanner(private val sharedDeviceScanner: DeviceScanner): ScanRecordSource {
    private var subscription: Disposable? = null

    // The strongest signal must beat the one before it by more than 10
    private fun isStrongEnough(signal: Int?, topSignal: Int): Boolean {
        // A lone candidate has no runner-up, so it passes the margin test.
        if (signal == null) {
            return true
        }

        // Example: a top of -45 with a runner-up of -60 gives -50 < -45, which passes; a runner-up
        // of -55 gives -45, which is not below -45, so it fails.
        return signal + 10 < topSignal
    }

    private fun emitStrongest(scanResults: Map<ScanRecord, Int>, subscriber: SingleEmitter<ScanRecord>) {
        val bests = scanResults.entries
            .sortedWith(EntryValueComparator())

        // The comparator sorts in ascending order, so the last entry is the strongest; an empty
        // filtered batch emits nothing.
        val strongest = bests.lastOrNull()
        if (strongest == null) {
            return
        }

        // This is the second-highest value, or null when the batch has only one entry.
        val preStrongestSignal = bests
            .map { it.value }
            .dropLast(1)
            .lastOrNull()

        bests.forEach { println("SIGNAL POWER:${it.value} ${it.key}") }

        if (strongest.value >= minSignalStrength && isStrongEnough(preStrongestSignal, strongest.value)) {
            subscriber.onSuccess(strongest.key)
        }
    }

    private fun subscribe(filter: (ScanRecord) -> Boolean, subscriber: SingleEmitter<ScanRecord>) {
        // setDisposable ties this subscription to the Single, so disposing the Single also
        // unsubscribes from the shared stream; errors from the stream go to the emitter.
        subscriber.setDisposable(sharedDeviceScanner.getScanResults()
            .map { scanRecords -> filterMap(filter, scanRecords) }
            .subscribe(
                { handleScanResults(it, subscriber) }
            ) { subscriber.onError(it) })
    }

    private fun filterMap(filter: (ScanRecord) -> Boolean, scanResults: Map<ScanRecord, Int>): Map<ScanRecord, Int> {
        val filteredResults = mutableMapOf<ScanRecord, Int>()
        scanResults.forEach {
            if (filter(it.key)) {
                filteredResults[it.key] = it.value
            }
        }

        return filteredResults
    }

    private fun handleScanResults(scanRecords: Map<ScanRecord, Int>, subscriber: SingleEmitter<ScanRecord>) {
        emitStrongest(scanRecords, subscriber)
        // The check runs before the minimum is lowered, so the first batch needs -45, the second
        // -55, and the third -65.
        minSignalStrength -= 10
    }

    private fun dispose() {
        subscription?.dispose()
        minSignalStrength = -45
    }

    private fun resetCounter(disposable: Disposable) {
        minSignalStrength = -45
    }

    override fun scan(filter: (ScanRecord) -> Boolean): Single<ScanRecord> {
        return Single
            .create<ScanRecord> { subscriber -> subscribe(filter, subscriber) }
            .doFinally { dispose() }
            .doOnSubscribe { resetCounter(it) }
    }

    companion object {
        // Lowered by 10 after every scan result batch, reset on subscribe and dispose
        private var minSignalStrength: Int = -45
    }

    class EntryValueComparator: Comparator<Map.Entry<ScanRecord, Int>> {
        override fun compare(a: Map.Entry<ScanRecord, Int>, b: Map.Entry<ScanRecord, Int>): Int {
            return a.value.compareTo(b.value)
        }
    }
}
