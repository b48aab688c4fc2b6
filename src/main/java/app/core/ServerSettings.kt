package app.core

/**
 * Where the app finds its servers. The code's own addresses are the defaults; a start or a test
 * points them at a stand-in on this machine.
 */
object ServerSettings {
    var updatesBaseUrl = "https://updates.example"
    var tasksBaseUrl = "https://dev.api.example"
}
