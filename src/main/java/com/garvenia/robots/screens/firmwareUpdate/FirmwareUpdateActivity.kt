/*
 * Drives a robot firmware update: it downloads the image, sends the update command, then streams
 * the image to the robot in 500-byte chunks, waiting for a reply after each. startFirmwareDownload
 * fills firmwareBytes on a worker thread, then switches the screen to the upload or failure step.
 * sendUpdateCommand arms a listener for the robot's ready line before the command goes out. On
 * that line onReadyReceived starts sendNextBatch, whose send arms awaitBinaryAck, and each reply
 * runs onBinaryAck, which sends the next chunk. batchIndex and the four subscriptions are shared
 * by these steps, and either timeout stops the connection manager and shows the failure step.
 */
package com.garvenia.robots.screens.firmwareUpdate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import io.reactivex.disposables.Disposable
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.pairing.ChooseFromListFragment
import app.crash.CrashReporter
import app.robot.RobotProxy
import support.ItemsModel
import app.support.ioToMainCompletable
import firmware.update.FirmwareUpdateFailFragment
import firmware.update.FirmwareUpdateProgressFragment
import firmware.update.FirmwareUpdateStartFragment
import firmware.update.FirmwareUpdateSuccessFragment

class FirmwareUpdateActivity : PairingHost() {

    /**
     * Taken from RobotProxy once, when the activity object is built; every send and response
     * stream below goes through its connector.
     */
    val robotClient = RobotProxy.value

    enum class FragmentType { START, UPLOAD, SUCCESS, FAILURE }

    /**
     * Null until the first showFragment call, so that first call always shows its fragment.
     */
    private var currentFragmentType: FragmentType? = null

    private var lastMessage = ""
    /**
     * Filled only by startFirmwareDownload; while it stays empty a later call downloads again, and
     * once filled it is reused.
     */
    var firmwareBytes = byteArrayOf()
        private set
    private var readySubscription: Disposable? = null
    private var commandSubscription: Disposable? = null
    private var ackSubscription: Disposable? = null
    private var batchSubscription: Disposable? = null
    val retryLimit = 5
    @set:JvmName("setUploadProgress")
    var progress = 0
    /**
     * Index of the next 500-byte chunk; sendNextBatch increments it after slicing, and
     * onReadyReceived resets it to 0.
     */
    private var batchIndex = 0
    private var baseDelay = 1L
    /**
     * Pause in milliseconds before each next chunk, set from baseDelay in onCreate: 1, or 100 when
     * the device reports the feature checked there.
     */
    var delay = 1L

    private fun awaitReadyResponse() {
        // RxJava timeout restarts for each emitted line, so any response within 18 s keeps the
        // wait alive; 18 s of silence errors, which shows the failure step and is also passed to
        // CrashReporter.
        readySubscription = robotClient.connector
            .responses()
            .timeout(18000, TimeUnit.MILLISECONDS)
            .doOnError { onReadyTimeout() }
            .subscribe(::onReadyReceived, CrashReporter.instance::report)
    }

    private fun onReadyTimeout() {
        RobotConnectionService().stopConnectionManager()
        showFragment(FragmentType.FAILURE)
    }

    private fun onReadyReceived(v: String) {
        ackSubscription?.dispose()
        // Other lines are ignored and the subscription stays open for the ready line.
        if (v.contains("READY FOR BINARY FILE")) {
            batchIndex = 0
            sendNextBatch()
            // Disposed only after the first chunk is queued, so later replies go to the ack
            // handler instead of this one.
            readySubscription?.dispose()
        }
    }

    private fun awaitBinaryAck() {
        ackSubscription?.dispose()
        ackSubscription = robotClient.connector
            .responses()
            .timeout(5000, TimeUnit.MILLISECONDS)
            .doOnError { onBinaryAckTimeout() }
            .subscribe(::onBinaryAck, CrashReporter.instance::report)
    }

    private fun onBinaryAckTimeout() {
        RobotConnectionService().stopConnectionManager()
        showFragment(FragmentType.FAILURE)
    }

    private fun onBinaryAck(v: String) {
        // Any line counts as the acknowledgement; its text is only printed.
        println(v)
        ackSubscription?.dispose()
        // Busy-waits for the configured delay before sending the next chunk
        val start = SystemClock.uptimeMillis()
        while (SystemClock.uptimeMillis() - start < delay) Unit
        // That send re-arms awaitBinaryAck through onBatchAck while chunks remain.
        sendNextBatch()
    }

    fun sendUpdateCommand() {
        commandSubscription?.dispose()
        // doOnSubscribe runs at subscription time, so the ready listener is active before the
        // command is written and a fast reply is not missed.
        commandSubscription = robotClient.connector
            .sendCommand("U\n")
            .ioToMainCompletable()
            .doOnSubscribe(::onUpdateCommandAck)
            .subscribe(::onCommandComplete)
    }

    private fun onUpdateCommandAck(c: Disposable) {
        awaitReadyResponse()
    }

    private fun onCommandComplete() {}

    // Sends the firmware in chunks of 500 bytes
    fun sendNextBatch() {
        // Example with 1200 bytes: index 0 gives 0..500, index 1 gives 500..1000, index 2 gives
        // 1000..1200 because 1500 is not below 1200.
        val bytesToSend =
            firmwareBytes.copyOfRange(
                500 * batchIndex, if (500 * (batchIndex + 1) < firmwareBytes.size) 500 *
                    (batchIndex + 1) else firmwareBytes.size
            )
        println("Batch:$batchIndex ${bytesToSend.size}")
        ++batchIndex
        batchSubscription?.dispose()
        // onBatchAck runs when this send is subscribed, before the bytes go out, so the ack
        // listener is in place for the reply.
        batchSubscription = robotClient.connector
            .sendBytes(bytesToSend)
            .ioToMainCompletable()
            .doOnSubscribe { onBatchAck() }
            .subscribe()
    }

    private fun onBatchAck() {
        // Checked after the increment: with 1200 bytes, after index 2 it tests 1500 < 1200, so no
        // ack is awaited after the last chunk.
        if (batchIndex * 500 < firmwareBytes.size) awaitBinaryAck()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun nextBatch(event: ItemsModel) {
        // Each ItemsModel event delivered on the main thread schedules one more chunk after delay
        // ms, via a Handler on that thread.
        Handler().postDelayed(::sendNextBatchDelayed, delay)
    }

    private fun sendNextBatchDelayed() {
        this.sendNextBatch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_update)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        showFragment(FragmentType.START)
        if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) baseDelay = 100
        delay = baseDelay
    }

    fun showFragment(fragmentType: FragmentType, arguments: Bundle? = null, animate: Boolean = true) {
        // Repeated requests for the current step are ignored, so a second timeout does not replace
        // the failure screen again.
        if (currentFragmentType == fragmentType) {
            return
        }
        currentFragmentType = fragmentType
        val fragment = when (fragmentType) {
            FragmentType.START -> FirmwareUpdateStartFragment()
            FragmentType.UPLOAD -> FirmwareUpdateProgressFragment()
            FragmentType.SUCCESS -> FirmwareUpdateSuccessFragment()
            FragmentType.FAILURE -> FirmwareUpdateFailFragment()
            else -> {
                ChooseFromListFragment()
            }
        }
        arguments?.let { fragment.arguments = it }
        supportFragmentManager.beginTransaction().apply {
            if (animate) {
                setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            }
            replace(R.id.UpdateFirmwarefragmentContainer, fragment)
        }.commit()
    }


    fun cancelUpload() {
        // Stops every pending wait and send, so no timeout can show the failure step after
        // cancelling.
        readySubscription?.dispose()
        commandSubscription?.dispose()
        ackSubscription?.dispose()
        batchSubscription?.dispose()
        RobotConnectionService.batteryOk = false
        finish()
    }

    override fun onDestroy() {
        readySubscription?.dispose()
        commandSubscription?.dispose()
        ackSubscription?.dispose()
        batchSubscription?.dispose()
        super.onDestroy()
    }

    fun startFirmwareDownload(): String {
        val t = Thread {
            var downloadFailed = false
            // Downloads only while no image is held and the network is available; otherwise
            // downloadFailed stays false and the UI step below decides.
            if (firmwareBytes.isEmpty() && isNetworkAvailable()) {
                // The address is RobotConnectionService.robotName, which HomeActivity sets from
                // the installer response.
                val url = URL(RobotConnectionService.robotName)


                val openConnection = url.openConnection()
                try {
                    // Five minutes, in milliseconds.
                    openConnection.connectTimeout = 5 * 60 * 1000
                    openConnection.connect()

                    val length = openConnection.contentLength
                    // A positive content length sizes the buffer to the whole body; an unknown
                    // length (-1) falls back to the default buffer.
                    val input: InputStream = if (length > 0) {
                        BufferedInputStream(openConnection.getInputStream(), length)
                    } else {
                        BufferedInputStream(openConnection.getInputStream())
                    }
                    firmwareBytes = input.use { it.readBytes() }
                } catch (e: IOException) {
                    // Only IOException is caught here; it leads to the failure step.
                    downloadFailed = true
                    CrashReporter.instance.report(e)
                } finally {
                    (openConnection as? HttpURLConnection)?.disconnect()
                }
            }
            // Fragment changes run on the main thread; with no failure and no network, only a
            // dialog is shown.
            runOnUiThread {
                if (downloadFailed) {
                    showFragment(FragmentType.FAILURE)
                } else if (isNetworkAvailable()) {
                    showFragment(FragmentType.UPLOAD)
                } else {
                    AlertDialog.Builder(this)
                        .setMessage("Internet connection required for Firmware update.").show()
                }
            }
        }
        t.start()


        // Decoded right after the thread starts, not after it finishes, so it reflects the bytes
        // held before this download.
        return String(firmwareBytes, Charsets.UTF_8)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(createIntent(context))
        }

        private fun createIntent(context: Context) =
            Intent(context, FirmwareUpdateActivity::class.java)
    }
}
