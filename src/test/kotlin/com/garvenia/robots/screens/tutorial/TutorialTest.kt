/*
 * Tests when the tutorial screens open and how they page. Before each test the run's set of shown
 * tutorial tags is cleared and PreferenceStore is pointed at the app's boolean preferences; after
 * each test AppHarness is torn down. openOnboarding advances the main looper past the tutorials'
 * delay and returns the TutorialActivity that started, or null. page finds a page's view through
 * the tag FragmentPagerAdapter gives its fragments, "android:switcher:<pager id>:<position>". The
 * tests cover the onboarding's pages, how skip, finish and decline decide whether it shows again,
 * and the tutorial of an example project.
 */
package com.garvenia.robots.screens.tutorial

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import app.model.ProjectType
import androidx.recyclerview.widget.RecyclerView
import com.garvenia.robots.screens.robot.RobotActivity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.data.BooleanPreferenceStore
import app.data.PreferenceStore
import app.support.PreferenceStore as BooleanPreferences
import app.res.ids.ViewIds
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppHarness
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @After
    fun tearDown() = AppHarness.tearDown()

    /** Each test is a first start: no tutorial shown in this run, the preferences of this test's app. */
    @Before
    fun firstStart() {
        // Tags hold what this run has shown while the preferences persist, so clearing tags alone
        // later in a test stands for the app's next run.
        TutorialActivity.getTags().clear()
        PreferenceStore.override(BooleanPreferenceStore(BooleanPreferences.value))
    }

    /** The view of the tutorial's page at [position]. */
    private fun page(tutorial: Activity, position: Int): View =
        (tutorial as AppCompatActivity).supportFragmentManager
            .findFragmentByTag("android:switcher:${ViewIds.onboardingViewPager}:$position")!!.requireView()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Lets the tutorials' delay (1.5 s) pass, then opens the tutorial started, if any. */
    private fun openOnboarding(): Activity? {
        // Idling the main looper for 1500 ms runs the delayed start; openStarted then looks for
        // the started activity with a limit of 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return AppHarness.openStarted(TutorialActivity::class.java, 500)
    }

    @Test
    fun theOnboardingOpensAtTheFirstStartAndGoesPageByPage() {
        AppHarness.installRobot()
        AppHarness.startServer()
        AppHarness.launch()

        val tutorial = openOnboarding()!!
        val pager = tutorial.findViewById<ViewPager>(ViewIds.onboardingViewPager)
        val indicator = tutorial.findViewById<View>(ViewIds.pageIndicator)
        // The onboarding has four pages; page 0 carries the title, button and description checked
        // below.
        assertEquals(4, pager.adapter!!.count)
        val start = page(tutorial, 0)
        assertEquals("Welcome!", text(start, ViewIds.tutorialTitle))
        assertEquals("Let's go", text(start, ViewIds.tutorialButton))
        assertTrue(text(start, ViewIds.tutorialDescription).startsWith("Build programs"))

        start.findViewById<View>(ViewIds.tutorialButton).performClick()
        AppHarness.idle()
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, indicator.visibility)
        // From page 1 on, the indicator shows and the page's own button is GONE.
        assertEquals(View.GONE, page(tutorial, 1).findViewById<View>(ViewIds.tutorialButton).visibility)

        pager.currentItem = 3
        AppHarness.idle()
        // On the last page, position 3, the indicator hides, and the page's button finishes the
        // activity with RESULT_OK.
        assertEquals(View.GONE, indicator.visibility)
        page(tutorial, 3).findViewById<View>(ViewIds.tutorialButton).performClick()
        assertTrue(tutorial.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).resultCode)
    }

    @Test
    fun aTutorialComesBackAfterSkipIsShownOnceARunWhenFinishedAndNeverOnceDeclined() {
        AppHarness.installRobot()
        AppHarness.startServer()
        val home = AppHarness.launch()

        // Skip leaves both marks alone: the onboarding comes back.
        val skipped = openOnboarding()!!
        skipped.findViewById<View>(ViewIds.skipButton).performClick()
        // Skip finishes with result code 987 rather than RESULT_OK. It leaves the tags and the
        // preference alone, so showMainOnboarding opens the onboarding again.
        assertEquals(987, shadowOf(skipped).resultCode)
        TutorialActivity.showMainOnboarding(home)
        val finished = openOnboarding()!!

        // Finished on its last page: not again in this run, but again in the next one.
        finished.findViewById<ViewPager>(ViewIds.onboardingViewPager).currentItem = 3
        AppHarness.idle()
        page(finished, 3).findViewById<View>(ViewIds.tutorialButton).performClick()
        TutorialActivity.showMainOnboarding(home)
        // Once finished, showMainOnboarding starts nothing for the rest of the run; after the tags
        // are cleared it opens again.
        assertNull(openOnboarding())
        TutorialActivity.getTags().clear()
        TutorialActivity.showMainOnboarding(home)
        val declined = openOnboarding()!!

        // "Don't show again" is kept in the preferences: never again, in this run or the next.
        page(declined, 0).findViewById<View>(ViewIds.tutorialCancelButton).performClick()
        assertTrue(declined.isFinishing)
        assertEquals(false, PreferenceStore.getInstance().getFlag("main_onboarding"))
        // The decline is checked in PreferenceStore and in the SharedPreferences file named after
        // the package; the read default of true means only a stored false passes.
        assertEquals(false, AppHarness.app.getSharedPreferences(AppHarness.app.packageName, 0).getBoolean("main_onboarding", true))
        TutorialActivity.getTags().clear()
        TutorialActivity.showMainOnboarding(home)
        assertNull(openOnboarding())
    }

    @Test
    fun anExampleProjectOpensTheExampleTutorial() {
        AppHarness.installRobot()
        AppHarness.startServer()
        // The main onboarding flag is false, so the only tutorial expected to open is the example
        // one.
        PreferenceStore.getInstance().setFlag(false, "main_onboarding")
        AppHarness.launch().findViewById<View>(ViewIds.projectsButton).performClick()
        val projects = AppHarness.openNext()!!
        val list = projects.findViewById<RecyclerView>(ViewIds.projectsRecyclerView)
        // The filter check box is found by its tag, the ExampleBlock ProjectType, and is tapped to
        // filter the project list.
        projects.findViewById<View>(ViewIds.filtersLayout).findViewWithTag<CheckBox>(ProjectType.ExampleBlock).performClick()
        // A lambda re-reads the laid-out rows on each call, so waitFor can poll until the row
        // containing "Print distance" appears.
        val example = { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { "Print distance" in texts(it) } }
        assertTrue(AppHarness.waitFor { example() != null })

        example()!!.performClick()
        AppHarness.openStarted(RobotActivity::class.java)!!
        val tutorial = openOnboarding()!!
        // The example tutorial's intent must carry tutorial_onboarding as its tutorial_repo_key
        // extra.
        assertEquals("tutorial_onboarding", tutorial.intent.getStringExtra("tutorial_repo_key"))
        assertEquals("Example program", text(page(tutorial, 0), ViewIds.tutorialTitle))
        assertEquals("Got it", text(page(tutorial, 0), ViewIds.tutorialButton))
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())
}
