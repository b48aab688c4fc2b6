package app.ble

import com.garvenia.robots.robot.connectionService.RobotConnectionService

/**
 * Picks the MTU to request and the retry delay derived from it.
 */
object MtuNegotiator {
    // Requests an MTU of 23 while the service status contains UNAVAILABLE, otherwise 503.
    fun mtuForStatus(): Int {
        val connectionService by lazy { RobotConnectionService }
        // A null availability status makes this throw instead of picking a size.
        return if (connectionService.availabilityStatus?.contains("UNAVAILABLE")!!) 23 else 503
    }
    
    private var backoffBase = 0
    private var mtuSize = 0
    
    // Grows with the backoff base divided by the MTU, never below 5.
    fun retryDelay(): Long {
        // Integer division, e.g. a base of 1000 gives 1000 / 503 + 1 = 2, raised to 5, or 1000 /
        // 23 + 10 = 53.
        val delay = backoffBase / mtuForStatus() + (if (mtuForStatus() == 23) 10 else 1)
        return if (delay < 5) 5 else delay.toLong()
    }
    
    fun setBackoffBase(value: Int) { backoffBase = value }
    fun setMtuSize(value: Int) { mtuSize = value }
}
