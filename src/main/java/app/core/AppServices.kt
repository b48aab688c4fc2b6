package app.core

import android.content.Context
import android.content.Intent
import com.garvenia.robots.robot.connectionService.RobotConnectionService

/**
 * Starts the app-wide services: the robot connection service, which keeps the BLE link and posts
 * its state on the EventBus for the whole app's life (HomeActivity stops it when it closes).
 */
object AppServices {
    fun init(context: Context) {
        context.startService(Intent(context, RobotConnectionService::class.java))
    }
}
