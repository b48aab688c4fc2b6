package app.changevalue

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.blocks.viewmodel.VariableViewModel
import app.editor.views.setDebouncedClickListener
import app.model.Project
import com.daftmobile.Skribots.v2.R

/**
 * Makes a variable of the project: the name typed in joins project.user_variables and is handed to
 * onDone. Lists the project's variables too, each with a button that deletes it from the project
 * (the screen that opened the dialog reads them again when it closes). A blank name or one already
 * taken (by the project or a built-in variable) is refused, each with its message.
 */
class NewVariableDialog(
    context: Context,
    private val project: Project,
    private val onDone: (String) -> Unit
) : Dialog(context, R.style.DeleteCodeDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_variable)
        showVariables()
        findViewById<TextView>(R.id.newVariableCancel).setDebouncedClickListener { dismiss() }
        findViewById<TextView>(R.id.newVariableAdd).setDebouncedClickListener { addVariable() }
    }

    private fun addVariable() {
        val name = findViewById<AppCompatEditText>(R.id.newVariableInput).text.toString().trim()
        val variables = project.user_variables ?: emptyArray()
        if (name.isEmpty() || name in variables || name in VariableViewModel.variableNames) {
            findViewById<TextView>(R.id.newVariableError).apply {
                setText(if (name.isEmpty()) R.string.new_variable_empty else R.string.new_variable_taken)
                visibility = TextView.VISIBLE
            }
            return
        }
        project.user_variables = variables + name
        dismiss()
        onDone(name)
    }

    private fun showVariables() {
        val container = findViewById<LinearLayout>(R.id.userVariablesContainer)
        container.removeAllViews()
        project.user_variables.orEmpty().forEach { name ->
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
            row.addView(TextView(context).apply { text = name }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(context, null, 0, R.style.TextButton).apply {
                setText(R.string.delete)
                setDebouncedClickListener {
                    project.user_variables = project.user_variables.orEmpty().filter { it != name }.toTypedArray()
                    showVariables()
                }
            })
            container.addView(row)
        }
    }
}
