/*
 * Drives the upload page. Once the robot is connected, it has the activity send the update
 * command. It then counts responses from the robot client and moves a progress bar until the whole
 * image is acknowledged. While the robot is disconnected, it restarts the connection manager and
 * checks again every second on a main-thread Handler. A gap of over 25 seconds between responses,
 * or any stream error, switches to the failure page. The last acknowledged chunk switches to the
 * success page.
 */
package firmware.update

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import app.ble.ConnectionState
import app.crash.CrashReporter
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.firmwareUpdate.FirmwareUpdateActivity
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Shows upload progress; each robot response after READY FOR BINARY FILE counts as one acknowledged chunk.
 */
class FirmwareUpdateProgressFragment : FirmwareUpdateBaseFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Holds the current response subscription. It is replaced after every response and disposed on
     * cancel, on completion and in onDestroyView.
     */
    private var progressSubscription: Disposable? = null
    /**
     * Bound to the main looper, so the connection checks and resumeUpload run on the UI thread.
     */
    private val connectionHandler = Handler(Looper.getMainLooper())
    private var chunksSent: Int = 0

    private fun findCachedView(@IdRes id: Int): View? {
        var v: View? = null
        v = viewCache[id]
        if (v == null) {
            v = view?.findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.firmware_update_fragment_update, container, false)

    /**
     * The counter and the bar are reset before the connection check starts, so a page shown again
     * after a retry begins at 0.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindCancelButton()
        resetChunksSentCount()
        resetProgressBar()
        animateIndicator()
        checkConnectionAndContinue()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun resetProgressBar() {
        findCachedView(ViewIds.progressBar).let { (it as ProgressBar).setProgress(0) }
    }

    /**
     * Rotates by -20000 degrees over 300000 ms, about 55 turns in five minutes.
     */
    private fun animateIndicator() {
        findCachedView(ViewIds.progressImage).let { (it as AppCompatImageView)
            .animate()
            .rotation(-20000f)
            .setDuration(300000)
        }
    }

    private fun resetChunksSentCount() {
        chunksSent = 0
    }

    private fun bindCancelButton() {
        findCachedView(ViewIds.cancelButton).let { (it as VectorCompatTextView).setOnClickListener { onCancelClicked(it) } }
    }

    /**
     * Queued checks are removed and the subscription disposed before cancelUpload, so no delayed
     * resumeUpload or late response acts afterwards.
     */
    private fun onCancelClicked(view: View) {
        RobotConnectionService.isAvailable = true
        connectionHandler.removeCallbacksAndMessages(null)
        progressSubscription?.dispose()
        firmwareUpdateActivity.cancelUpload()
    }

    /**
     * Runs again after every response: the old subscription is disposed and a new one made, so the
     * 25-second timeout restarts from each reply. On error, doOnError shows the failure page
     * first, then the error goes to CrashReporter.
     */
    fun subscribeToUpload() {
        progressSubscription?.dispose()

        progressSubscription = firmwareUpdateActivity.robotClient.connection().responses()
            .timeout(25000L, TimeUnit.MILLISECONDS)
            .doOnError { onUploadError(it) }
            .subscribe(
                { onUploadChunk(it) },
                CrashReporter.instance::report
            )
    }

    /**
     * READY FOR BINARY FILE answers the U command; of the other responses only the number matters.
     */
    private fun onUploadChunk(it: String) {
        if (!it.contains("READY FOR BINARY FILE")) chunksSent++

        // each response acknowledges one 500-byte chunk of the firmware image, the last one maybe shorter
        if (chunksSent < (firmwareUpdateActivity.firmwareBytes.size + 499) / 500) {
            // Example with a 1200-byte image: (1200 + 499) / 500 = 3 chunks. After the first
            // counted reply, progress is 100 * 500 / 1200, about 41. After the second it is about
            // 83, and the third goes to the success branch. A READY FOR BINARY FILE reply only
            // redraws and resubscribes.
            val progress = 100 * ((chunksSent * 500.0) / firmwareUpdateActivity.firmwareBytes.size)
            findCachedView(ViewIds.progressBar).let { (it as ProgressBar).setProgress(progress.toInt()) }
            subscribeToUpload()
        } else {
            // With an empty image the total is 0, so the first reply of any kind lands here.
            firmwareUpdateActivity.showFragment(FirmwareUpdateActivity.FragmentType.SUCCESS)
            progressSubscription?.dispose()
        }
    }

    private fun onUploadError(e: Throwable) {
        firmwareUpdateActivity.showFragment(FirmwareUpdateActivity.FragmentType.FAILURE)
    }

    /**
     * Each pass without a connection starts another connection manager and checks again after 1000
     * ms, with no cap on passes. Once connected, it waits 1000 ms more before resuming.
     */
    fun checkConnectionAndContinue() {
        if (RobotConnectionService.connectionState != ConnectionState.CONNECTED) {
            val connectionManager = RobotConnectionService()
            connectionManager.startConnectionManager()
            connectionHandler.postDelayed({
                retryConnectionCheck()
            }, 1000)
        } else {
            connectionHandler.postDelayed({
                resumeUpload()
            }, 1000)
        }
    }

    private fun retryConnectionCheck() {
        checkConnectionAndContinue()
    }

    /**
     * The update command is sent first; the response subscription is made right after.
     */
    private fun resumeUpload() {
        firmwareUpdateActivity.sendUpdateCommand()
        subscribeToUpload()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops queued checks so none of them runs against a fragment whose view is gone.
        connectionHandler.removeCallbacksAndMessages(null)
        clearViewCache()
        // A page left for another no longer counts replies, nor shows its timeout as a failure.
        progressSubscription?.dispose()
    }
}
