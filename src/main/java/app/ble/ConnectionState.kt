package app.ble

/**
 * Represents the state of a BLE connection.
 */
enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    /**
     * ConnectionStateMapper never yields this value.
     */
    FORGOTTEN
}
