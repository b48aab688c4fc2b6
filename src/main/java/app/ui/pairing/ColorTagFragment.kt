/*
 * Shows a randomly chosen color on two LED views and, for a Skribot, sends the robot a program
 * with that color written into it. The color text is spliced between a fixed prefix and suffix.
 * Once the send completes, the fragment listens for program output, and each output disposes the
 * send subscription. The done button finishes whichever host activity the fragment was attached
 * to.
 */
package app.ui.pairing

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import com.garvenia.robots.screens.pairing.HandshakeActivity
import com.garvenia.robots.screens.pairing.PairingActivity

import io.reactivex.disposables.Disposable
import app.res.ids.ViewIds
import app.model.RobotType
import app.robot.RobotProxy
import app.support.ioToMainCompletable
import app.editor.views.setDebouncedClickListener

class ColorTagFragment : Fragment() {

    /**
     * Only one of these two is set in onAttach, matching the host; reading the other throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var handshakeActivity: HandshakeActivity
    private lateinit var pairingActivity: PairingActivity
    private var subscription: Disposable? = null
    private var outputSubscription: Disposable? = null
    private val robotService = RobotProxy.value
    /**
     * Each entry is red, green and blue in that order. For example, listOf(255, 255, 0) yields the
     * command text "255 255 0" and Color.rgb(255, 255, 0).
     */
    private val colorCombinations = listOf(
            listOf(0, 0, 255),
            listOf(255, 0, 0),
            listOf(0, 255, 0),
            listOf(255, 255, 255),
            listOf(255, 255, 0),
            listOf(255, 0, 255),
            listOf(0, 255, 255)
    )

    private val commandPrefix = RobotConnectionService().getProgramLayout() +
            "BEGIN" +
            "\n1 A 12 4 2 3" +
            "\n2 C 0" +
            "\n3 C "
    private val commandSuffix = "" +
            "\n4 A 10 5 0 0" +
            "\n5 A 5 7 6 0" +
            "\n6 C 250" +
            "\n7 A 9 8 0 0" +
            "\n8 A 8 9 0 0" +
            "\n9 A 9 10 0 0" +
            "\n10 A 8 11 0 0" +
            "\n11 A 9 12 0 0" +
            "\n12 A 5 14 13 0" +
            "\n13 C 250" +
            "\n14 A 11 0 0 0" +
            "\nRUN_O\n"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDoneButton()
        applyColor()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any other host fails fast with IllegalStateException, so later code can rely on one of
        // the two fields being set.
        check(context is HandshakeActivity || context is PairingActivity) {
            "Provided activity is not supported"
        }
        when (context) {
            is HandshakeActivity -> handshakeActivity = context
            is PairingActivity -> pairingActivity = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.color_tag_fragment_skribot, container, false)
    }

    override fun onDestroyView() {
        subscription?.dispose()
        outputSubscription?.dispose()
        super.onDestroyView()
    }

    private fun setupDoneButton() {

        val retryButton = requireView().findViewById<VectorCompatTextView>(ViewIds.done_btn)

        retryButton.setDebouncedClickListener {
            // Decided at click time: any host that is not a HandshakeActivity is treated as a
            // PairingActivity.
            when (activity) {
                is HandshakeActivity -> handshakeActivity.finish()
                else -> pairingActivity.finish()
            }
        }
    }

    private fun applyColor() {
        val colorCombination = colorCombinations.random()
        val red = colorCombination[0]
        val green = colorCombination[1]
        val blue = colorCombination[2]
        val command = "$red $green $blue"
        // Other robot types only see the color on screen; nothing is sent.
        if (RobotConnectionService.robotType == RobotType.Skribot) {
            subscription = robotService.connector
                    .send(commandPrefix + command + commandSuffix, 1)
                    .ioToMainCompletable()
                    .subscribe { runProgram() }
        }
        // mutate() keeps the color change from reaching other views that share this drawable's
        // state. The background must be a GradientDrawable or the cast throws.
        val imageBackground = (requireView().findViewById<VectorCompatTextView>(ViewIds.led1).background as GradientDrawable).mutate()
        (imageBackground as GradientDrawable).setColor(Color.rgb(red, green, blue))
        val textBackground = (requireView().findViewById<VectorCompatTextView>(ViewIds.led2).background as GradientDrawable).mutate()
        (textBackground as GradientDrawable).setColor(Color.rgb(red, green, blue))
    }

    private fun runProgram(){
        // Disposing first keeps at most one output listener if this runs again.
        outputSubscription?.dispose()
        outputSubscription = robotService.connector.programOutput().subscribe { onProgramFinished(it) }
    }

    private fun onProgramFinished(value: String){
        // Only the send subscription is disposed here; the output subscription stays until
        // onDestroyView.
        subscription?.dispose()
    }

}
