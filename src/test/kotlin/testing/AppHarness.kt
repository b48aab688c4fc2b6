package testing

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.view.DragEvent
import android.view.View
import android.os.Looper
import app.ble.DeviceConnector
import app.ble.Scanner
import app.core.ServerSettings
import app.support.PairingEvent
import com.garvenia.robots.bluetooth.Device
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowWindowManagerGlobal
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import robot.standin.StandInRobot
import standin.server.StandInServer
import java.time.Duration

/**
 * Runs the app as Android would under Robolectric, with the stand-ins in place of the robot and the
 * servers. Robolectric has created the Application (GarveniaApplication.onCreate) before a test
 * starts; [launch] plays the host's part for the rest: it creates the services that the app asked
 * to start, then the launcher activity that the manifest names.
 */
object AppHarness {
    private val activities = mutableListOf<ActivityController<out Activity>>()
    private val services = mutableListOf<ServiceController<out Service>>()
    var server: StandInServer? = null

    val app get() = RuntimeEnvironment.getApplication()

    /** A fresh stand-in robot as the app's BLE seam; install it before the app first scans or connects. */
    fun installRobot(robot: StandInRobot = StandInRobot()): StandInRobot {
        Scanner.override(robot)
        DeviceConnector.override(robot)
        return robot
    }

    /** The stand-in update and task server on loopback, with the app's settings pointed at it. */
    fun startServer(): StandInServer {
        val started = StandInServer().start()
        server = started
        ServerSettings.updatesBaseUrl = started.baseUrl
        ServerSettings.tasksBaseUrl = started.baseUrl
        return started
    }

    /** Creates the services that the app has asked to start (startService), as the host would. */
    fun startServices() {
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            services += Robolectric.buildService(type, intent).create().startCommand(0, services.size + 1)
        }
    }

    /**
     * Starts the app on a phone with Bluetooth LE, as the manifest requires (or, for the case that
     * the app checks, without it): its services, then the launcher activity, created and resumed.
     */
    fun launch(bluetoothLe: Boolean = true): Activity {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe)
        startServices()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(intent)
    }

    /** Creates and resumes the activity that the intent names (as the host does for startActivity). */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        activities += controller
        idle()
        return controller.get()
    }

    /** The next activity that the app started (from any screen), opened; null when it started none. */
    fun openNext(): Activity? = shadowOf(app).nextStartedActivity?.let { open(it) }

    /** Hands a finished activity's result back to the screen that started it for a result. */
    fun returnResult(finished: Activity, to: Activity) {
        val shadow = shadowOf(finished)
        shadowOf(to).receiveResult(finished.intent, shadow.resultCode, shadow.resultIntent)
        idle()
    }

    /** Runs what the main thread has due now. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Lets time pass until the condition holds: the main looper's clock moves with the real one, so
     * delayed posts, background threads (the stand-in robot, Rx schedulers) and timeouts all run.
     */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        return condition()
    }

    /** Closes what the harness opened (so nothing stays registered for the next test) and the server. */
    fun tearDown() {
        activities.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        services.reversed().forEach { runCatching { it.destroy() } }
        activities.clear()
        services.clear()
        server?.stop()
        server = null
    }

    /**
     * Plays the system's part in the drag that the app last started (startDragAndDrop): the drag
     * events go through the window of [target], which hands them the app's local state, with the
     * drop at ([x], [y]) inside [target].
     */
    fun dropOn(target: View, x: Float = 10f, y: Float = 10f) {
        val clip = ShadowWindowManagerGlobal.getLastDragClipData()!!
        val at = IntArray(2).also { target.getLocationInWindow(it) }
        val actions = listOf(DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED)
        for (action in actions) {
            val event = DragEventBuilder.newBuilder().setAction(action).setX(at[0] + x).setY(at[1] + y)
                .setClipDescription(clip.description).setClipData(clip).setResult(true).build()
            ReflectionHelpers.callInstanceMethod<Any>(target.rootView.parent, "dispatchDragEvent", ClassParameter.from(DragEvent::class.java, event))
            idle()
        }
        ShadowWindowManagerGlobal.clearLastDragClipData()
    }

    /** Creates the content providers that the manifest names, as the host does at the app's start (Picasso takes its Context from one). */
    fun installProviders() {
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        @Suppress("UNCHECKED_CAST")
        providers?.forEach { Robolectric.setupContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>, it.authority) }
    }

    /** Waits for the app to start an activity of [type] (skipping others it started), and opens it; null if none came. */
    fun openStarted(type: Class<out Activity>, timeoutMs: Long = 5000): Activity? {
        var intent: Intent? = null
        waitFor(timeoutMs) {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            intent != null
        }
        return intent?.let { open(it) }
    }
}

/**
 * Pairs the started app with the stand-in robot as the pairing screens end: the PairingEvent that
 * PairingHost posts with the chosen device. Returns once the service's handshake (versions, the
 * first-run test program, the battery level) is over, i.e. false if it didn't end in time.
 */
fun AppHarness.pairRobot(robot: StandInRobot): Boolean {
    EventBus.getDefault().post(PairingEvent(Device(robot.mac, robot.type, robot.name)))
    return waitFor(10_000) { RobotConnectionService.batteryLevel == robot.firmware.batteryLevel.toString() }
}
