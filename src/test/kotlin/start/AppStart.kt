package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testing.AppHarness
import java.io.File

/**
 * The app's start (see README): runs the app as Android would, under Robolectric — the Application
 * named in the manifest, the services it starts, then the launcher activity that the manifest
 * names — with the stand-in robot and the stand-in update and task server in place of the outside;
 * saves a picture of the screen to target/start.png and prints what the screen shows (and an
 * open dialog's views, which the picture leaves out). Not part of
 * the test run (its name doesn't end in Test); started with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        AppHarness.installRobot()
        AppHarness.startServer()
        val activity = AppHarness.launch()
        AppHarness.waitFor(2000) { false }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("Started ${app.javaClass.name}, then ${activity.javaClass.name}; picture of the screen: ${png.absolutePath}")
        println("The screen shows:")
        show(root, 1)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Over it, an open dialog shows:")
            show(it.window!!.decorView, 1)
        }
        AppHarness.tearDown()
    }

    private fun show(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }
        if (id != null || text != null)
            println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + (text?.let { " \"$it\"" } ?: ""))
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), depth + 1)
    }
}
