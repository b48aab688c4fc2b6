package analytics

/**
 * Starts analytics for the tutorial. Analytics is Firebase's, which is a stand-in here (stubs/)
 * that records nothing and has no configured app, so there is nothing to start.
 */
class AnalyticsInitializer {

    fun initialize() {
    }
}
