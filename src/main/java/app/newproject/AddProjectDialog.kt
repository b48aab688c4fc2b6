/*
 * Runs a two-step dialog that collects a new project's type, then its name and robot type, and
 * hands a built Project to the listener. onCreate inflates the layout, wires every button and
 * fades the type step in. Picking a program or block type stores it in projectType, slides the
 * details step in, and fills the titles and robot spinner. Back slides the type step back in and
 * clears the name. Create checks the name and robot type and, if both pass, builds the project and
 * dismisses.
 */
package app.newproject

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.blocks.BlockProgram
import app.editor.views.setDebouncedClickListener
import app.model.Project
import app.model.ProjectType
import app.model.RobotType
import app.res.ids.ViewIds
import app.robot.RobotCatalog
import app.support.AnimatorAdapter
import app.support.DialogClickListeners
import app.support.onTextChanged as addTextWatcher
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatSpinner
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.robot.connectionService.RobotConnectionService
import java.util.Calendar
import java.util.UUID

class AddProjectDialog(
    context: Context,
    private val dialogListener: ((Project) -> Unit)?
) : Dialog(context, R.style.DeleteCodeDialog) {

    /**
     * Starts as Program and is overwritten by the type buttons. updateTitles and finishWithProject
     * read it, so a type must be chosen before those run for the choice to take effect.
     */
    private var projectType = ProjectType.Program

    // Slide both layouts
    private fun animateForward(firstLayout: View?, secondLayout: View?) {
        // The first layout's measured width sets how far both views travel, for example 600 px. A
        // null first layout gives 0, so neither view moves.
        val width = (firstLayout?.measuredWidth ?: 0).toFloat()

        // With a width of 600, the outgoing layout moves from x 0 to 600 while the incoming one
        // enters from -600 to 0, both over 300 ms.
        val firstAnimator: ObjectAnimator = ObjectAnimator.ofFloat(firstLayout, "x", 0f, width)
        firstAnimator.duration = 300

        firstAnimator.addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Runs after the slide finishes, so the leaving layout stays visible while it
                // moves. The name is then cleared, so the next pass through the details step
                // starts empty.
                firstLayout?.let { DialogClickListeners.hide(it) }
                resetNameField(true)
            }
        })

        firstAnimator.start()

        val secondAnimator: ObjectAnimator = ObjectAnimator.ofFloat(secondLayout, "x", -width, 0f)
        secondAnimator.duration = 300
        secondAnimator.addListener(object : AnimatorAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Runs at the start rather than the end, so the incoming layout is shown while it
                // slides in.
                secondLayout?.let { DialogClickListeners.show(it) }
            }
        })

        secondAnimator.start()
    }

    private fun animateBack(firstLayout: View?, secondLayout: View?) {
        val width = (firstLayout?.measuredWidth ?: 0).toFloat()

        // This is the mirror of animateForward: the outgoing layout moves from 0 to -width and the
        // incoming one from +width to 0. At the end it does not reset the name field.
        val firstAnimator: ObjectAnimator = ObjectAnimator.ofFloat(firstLayout, "x", 0f, -width)
        firstAnimator.duration = 300
        firstAnimator.addListener(object : AnimatorAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                firstLayout?.let { DialogClickListeners.hide(it) }

            }
        })

        firstAnimator.start()

        val secondAnimator: ObjectAnimator = ObjectAnimator.ofFloat(secondLayout, "x", width, 0f)
        secondAnimator.duration = 300
        secondAnimator.addListener(object : AnimatorAdapter() {
            override fun onAnimationStart(animation: Animator) {
                secondLayout?.let { DialogClickListeners.show(it) }
            }
        })

        secondAnimator.start()
    }

    /**
     * Passing false keeps the typed text but still clears the old field error and hides the
     * robot-type error, so each check starts fresh.
     */
    private fun resetNameField(shouldClear: Boolean) {
        if (shouldClear) {
            findViewById<AppCompatEditText>(ViewIds.projectNameInput)?.setText("")
        }
        findViewById<AppCompatEditText>(ViewIds.projectNameInput)?.error = null
        findViewById<AppCompatTextView>(ViewIds.robotTypeError)?.let { DialogClickListeners.hide(it) }
    }

    private fun buildProject(name: String, projectType: ProjectType, robotType: RobotType): Project {
        // Each project gets a random UUID and the current time as its creation date.
        val uuid = UUID.randomUUID().toString()
        val currentDate = Calendar.getInstance().time
        // Two separate BlockProgram objects are built, one for each block-program slot, so the two
        // slots never share an instance.
        val blockProgram = BlockProgram(null)
        val irqBlockProgram = BlockProgram(null)
        val robotState = RobotCatalog.createRobotState(robotType)

        return Project(
            uuid,
            name,
            currentDate,
            blockProgram,
            irqBlockProgram,
            robotState,
            projectType,
            robotType,
            "H "
        )
    }

    private fun finishWithProject(name: String, robotType: RobotType) {
        // The listener gets the project before the dialog is dismissed. A null listener means the
        // dialog just closes.
        dialogListener?.invoke(buildProject(name, projectType, robotType))
        dismiss()
    }

    private fun onProjectNameChanged(text: String) {
        // A blank name, such as "   ", dims the create button to 0.2 alpha. The button stays
        // clickable, so validateAndSubmit still rejects blank names itself.
        val opacity = if (text.isBlank()) 0.2f else 1f
        findViewById<VectorCompatTextView>(ViewIds.createButton)?.alpha = opacity
    }

    private fun bindListeners() {
        findViewById<AppCompatTextView>(ViewIds.cancelButton)?.let {
            setDebouncedClickListener(it) { dismiss() }
        }

        findViewById<AppCompatTextView>(ViewIds.backButton)?.let { view ->
            setDebouncedClickListener(view) {
                animateForward(
                    findViewById<ConstraintLayout>(ViewIds.projectDetailsLayout),
                    findViewById<ConstraintLayout>(ViewIds.projectTypeLayout)
                )
                // Each step has its own close button. Only the type step's button stays visible
                // once that step is back on screen.
                findViewById<View>(ViewIds.typeStepCloseButton).visibility = View.VISIBLE
                findViewById<View>(ViewIds.detailsStepCloseButton).visibility = View.GONE
            }
        }

        findViewById<View>(ViewIds.typeStepCloseButton)?.let {
            setDebouncedClickListener(it) { dismiss() }
        }
        findViewById<View>(ViewIds.detailsStepCloseButton)?.let {
            setDebouncedClickListener(it) { dismiss() }
        }

        findViewById<VectorCompatTextView>(ViewIds.programTypeButton)?.let { view ->
            setDebouncedClickListener(view) {
                // The type is set before updateTitles runs, so the titles and hint match the
                // button pressed.
                projectType = ProjectType.Program
                animateBack(
                    findViewById<ConstraintLayout>(ViewIds.projectTypeLayout),
                    findViewById<ConstraintLayout>(ViewIds.projectDetailsLayout)
                )
                findViewById<View>(ViewIds.typeStepCloseButton).visibility = View.GONE
                findViewById<View>(ViewIds.detailsStepCloseButton).visibility = View.VISIBLE
                updateTitles()
                // This runs on every type choice, so each time a new adapter replaces the old one
                // and the selection is reset.
                fillRobotSpinner()
            }
        }

        findViewById<VectorCompatTextView>(ViewIds.blockTypeButton)?.let { view ->
            setDebouncedClickListener(view) {
                projectType = ProjectType.Block
                animateBack(
                    findViewById<ConstraintLayout>(ViewIds.projectTypeLayout),
                    findViewById<ConstraintLayout>(ViewIds.projectDetailsLayout)
                )
                findViewById<View>(ViewIds.typeStepCloseButton).visibility = View.GONE
                findViewById<View>(ViewIds.detailsStepCloseButton).visibility = View.VISIBLE
                updateTitles()
                fillRobotSpinner()
            }
        }

        findViewById<VectorCompatTextView>(ViewIds.createButton)?.let { view ->
            setDebouncedClickListener(view) { validateAndSubmit() }
        }

        findViewById<AppCompatEditText>(ViewIds.projectNameInput)?.let {
            // addTextWatcher is the imported alias of onTextChanged. The create button's alpha
            // follows every edit.
            it.addTextWatcher(::onProjectNameChanged)
        }
    }

    private fun fillRobotSpinner() {
        // Entry 0 is the prompt string, and entries 1 and 2 are the display names of the two robot
        // types.
        val robotList = arrayListOf(
            context.getString(R.string.Choose_robot_type),
            context.getString(RobotType.Skribot.visibleName),
            context.getString(RobotType.SkriController.visibleName)
        )
        val adapter = ArrayAdapter(
            context,
            R.layout.dialog_add_new_project_robot_item,
            robotList
        )
        adapter.setDropDownViewResource(R.layout.dialog_add_new_project_robot_item)
        findViewById<VectorCompatSpinner>(ViewIds.robotTypeSpinner)?.adapter = adapter
        // Index 1 preselects the Skribot entry rather than the prompt.
        findViewById<VectorCompatSpinner>(ViewIds.robotTypeSpinner).setSelection(1)
    }

    private fun updateTitles() {
        // Program selects the program title and hint. Any other type, here Block, gets the block
        // strings.
        findViewById<AppCompatTextView>(ViewIds.projectTitle)?.setText(
            if (projectType == ProjectType.Program) R.string.New_program else R.string.New_block
        )

        findViewById<AppCompatEditText>(ViewIds.projectNameInput)?.setHint(
            if (projectType == ProjectType.Program) R.string.Enter_program_name else R.string.Example_block_hint
        )
    }

    private fun validateAndSubmit() {
        resetNameField(false)

        // Names longer than 25 characters are rejected before any other check. A 26-character name
        // shows the too-long error and stops here.
        if (findViewById<AppCompatEditText>(ViewIds.projectNameInput)?.text?.length!! > 25) {
            findViewById<AppCompatEditText>(ViewIds.projectNameInput).error =
                context.resources.getString(R.string.Program_name_to_long)
            return
        }

        val name = findViewById<AppCompatEditText>(ViewIds.projectNameInput)?.text?.toString() ?: ""
        val robotName = findViewById<VectorCompatSpinner>(ViewIds.robotTypeSpinner).selectedItem as? String ?: ""
        // The spinner's selected text is mapped back to a RobotType. If findByName returns null,
        // the robot-type error is shown below.
        var robotType = RobotType.findByName(context, robotName)

        // A connected robot decides the robot type
        if (RobotConnectionService.getInstance() != null) {
            // The detected type replaces the spinner's choice completely, including a null result.
            robotType = RobotConnectionService().detectRobotType()
        }

        when {
            // The robot check comes before the blank-name check. A blank name with no robot type
            // shows only the robot-type error.
            !name.isBlank() && robotType != null -> finishWithProject(name, robotType)
            robotType == null -> findViewById<AppCompatTextView>(ViewIds.robotTypeError)?.let {
                DialogClickListeners.show(
                    it
                )
            }

            else -> findViewById<AppCompatEditText>(ViewIds.projectNameInput).error =
                context.resources.getString(R.string.Program_name_cannot_be_empty)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before bindListeners, because every lookup there goes
        // through findViewById.
        setContentView(R.layout.dialog_add_new_project)
        bindListeners()
        // The type step fades from alpha 0 to 1 over 300 ms, after a 300 ms delay.
        val animator = ObjectAnimator.ofFloat(
            findViewById<ConstraintLayout>(ViewIds.projectTypeLayout),
            "alpha",
            0f,
            1f
        )
        animator.duration = 300
        animator.startDelay = 300
        animator.start()
    }

}
