package app.core

import android.content.Context
import android.content.Intent
import app.data.SongSource
import com.garvenia.robots.robot.connectionService.RobotConnectionService

/**
 * Starts the app-wide services: the robot connection service, which keeps the BLE link and posts
 * its state on the EventBus for the whole app's life (HomeActivity stops it when it closes). It also
 * loads the bundled songs into the shared melody list, which stored programs' melody blocks are
 * read back against (DeviceCatalog.labels).
 */
object AppServices {
    fun init(context: Context) {
        context.startService(Intent(context, RobotConnectionService::class.java))
        SongSource.value.observeSongs(context).subscribe({}, {})
    }
}
