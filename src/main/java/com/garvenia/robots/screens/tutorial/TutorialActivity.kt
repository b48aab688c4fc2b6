/*
 * Runs a paged tutorial screen, and its companion decides when to start it. A caller picks a
 * tutorial through one of the show functions, which posts launchIfNeeded after a delay. That
 * starts this activity for result only when the repository flag for the key is true and the key is
 * not in the shared shownTags list. onCreate reads the key and resource ids from the intent, then
 * builds the pager and wires the skip button and page indicator. resultCode changes as the user
 * pages or cancels, and finishWithResult reports it to the caller.
 */
package com.garvenia.robots.screens.tutorial

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsInitializer
import com.daftmobile.Skribots.v2.R
import app.data.PreferenceStore as TutorialRepository
import app.res.ids.ViewIds
import pager.onPageChanged
import tutorial2.TutorialPageLoader
import tutorial2.TutorialPagerAdapter
import app.editor.views.setDebouncedClickListener

class TutorialActivity : AppCompatActivity() {

    private var descriptionTableId : Int = 0
    private var imagesTableId : Int = 0
    private var tutorialNameId : Int = 0
    private var nextButtonTextId : Int = 0
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private val pageLoader = TutorialPageLoader()

    /**
     * finishWithResult reports this value; the pager listener and cancelTutorial replace it with
     * RESULT_OK.
     */
    private var resultCode : Int = 987

    /**
     * Placeholder until onCreate reads the tutorial_repo_key extra.
     */
    private var repoKey = " "
    private val tutorialRepo: TutorialRepository = TutorialRepository.getInstance()

    private fun setUpAnalytics() {
        AnalyticsInitializer().initialize()
    }




    /**
     * Skipping finishes with the current resultCode and does not add the tag.
     */
    private fun setupSkipButton() {
        (findViewCached(ViewIds.skipButton) as AppCompatImageView).setDebouncedClickListener {
            finishWithResult()
        }
    }


    /**
     * The adapter must be set before attachToPager, which reads the page count from it.
     */
    private fun setupPager() {
        (findViewCached(ViewIds.onboardingViewPager) as ViewPager).adapter =
            TutorialPagerAdapter(supportFragmentManager, pageLoader.loadPages(this, tutorialNameId, descriptionTableId, imagesTableId, nextButtonTextId))

        (findViewCached(ViewIds.onboardingViewPager) as ViewPager).onPageChanged {
            // Page 0 hides the indicator and every other page shows it, except the last page.
            if(it!= 0){
                (findViewCached(ViewIds.pageIndicator) as TutorialPageIndicator).visibility = View.VISIBLE
            }
            if(it == 0){
                (findViewCached(ViewIds.pageIndicator) as TutorialPageIndicator).visibility = View.GONE
            }
            // The last index is count minus one, so 4 pages give index 3. With no adapter the
            // target is -1, which no page matches. With a single page, page 0 is also the last.
            if (it == ((findViewCached(ViewIds.onboardingViewPager) as ViewPager).adapter?.count ?: 0) - 1) {
                resultCode = Activity.RESULT_OK
                (findViewCached(ViewIds.pageIndicator) as TutorialPageIndicator).visibility =  View.GONE
            }
        }

        (findViewCached(ViewIds.pageIndicator) as TutorialPageIndicator).attachToPager(findViewCached(ViewIds.onboardingViewPager) as ViewPager)
    }

    // Looks up a view by id and caches it once found.
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        // A lookup that returns null is not cached, so it is retried on the next call.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * Marks repoKey as shown in the companion list that launchIfNeeded checks, so the same
     * tutorial is not started again while that list lives.
     */
    fun saveTutorialTag(){
        addTag(repoKey)
    }

    fun finishWithResult(){
        setResult(resultCode)
        finish()
    }

    /**
     * With exactly one page the tutorial saves its tag and finishes. The pager is then set to
     * index 1 whatever the current page is.
     */
    fun advancePage(){
        (findViewCached(ViewIds.onboardingViewPager) as ViewPager).let {
            if(it.adapter?.count == 1) {
                saveTutorialTag()
                finishWithResult()
            }
        }
        (findViewCached(ViewIds.onboardingViewPager) as ViewPager?)?.setCurrentItem(1)
    }

    /**
     * Stores false for repoKey; launchIfNeeded starts a tutorial only when getFlag for its key
     * returns true.
     */
    fun cancelTutorial(){
        resultCode = Activity.RESULT_OK
        tutorialRepo.setFlag(false, repoKey)
        finishWithResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the extra is absent, so every launch must supply it, as launchIfNeeded
        // does; missing ids default to 0.
        repoKey = intent.getStringExtra("tutorial_repo_key")!!
        descriptionTableId = intent.getIntExtra("description_table_id", 0)
        imagesTableId = intent.getIntExtra("images_table_id", 0)
        tutorialNameId = intent.getIntExtra("tutorial_name_id", 0)
        nextButtonTextId = intent.getIntExtra("next_button_text", 0)
        // The layout must be set before the setup calls, which find views by id.
        setContentView(R.layout.activity_tutorial)
        setUpAnalytics()
        setupSkipButton()
        setupPager()
    }

    companion object {

                /**
                 * Shared by every instance for the life of the class and not persisted; getTags
                 * returns the list itself, so callers' changes land here.
                 */
                private var shownTags: MutableList<String> = emptyList<String>().toMutableList()

                fun getTags(): MutableList<String> {
                    return shownTags
                }

                fun addTag(tag : String){
                    getTags().add(tag)
                }

                /**
                 * Each show function fixes a key, a title, button text, and description and image
                 * arrays; only showProtoPinConfig overrides the 1500 ms delay, using 2500 ms.
                 */
                fun showExampleTutorial(activity: Activity?) {
                    showDelayed(
                        activity,
                        "tutorial_onboarding",
                        R.string.project_type_example_block,
                        R.string.understand_button,
                        R.array.example_program_tutorial_desc,
                        R.array.example_program_tutorial_img
                    )
                }

                fun showMainOnboarding(activity: Activity?) {
                    showDelayed(
                        activity,
                        "main_onboarding",
                        R.string.onboard_start_title,
                        R.string.onboarding_done_button,
                        R.array.onboarding_descriptions,
                        R.array.onboarding_images
                    )
                }

                fun showPinConfigTutorial(activity: Activity?) {
                    showDelayed(
                        activity,
                        "tutorial_proto_congifg_section",
                        R.string.tutorial_pinconfig_section,
                        R.string.understand_button,
                        R.array.pin_config_section_tutorial_desc,
                        R.array.pin_config_section_tutorial_img
                    )
                }

                fun showProtoPinConfig(activity: Activity?) {
                    showDelayed(
                        activity,
                        "tutorial_proto_pin_config",
                        R.string.tutorial_pinconfig_section,
                        R.string.onboarding_next_button,
                        R.array.proto_onboarding_descriptions,
                        R.array.proto_onboarding_images,
                        2500
                    )
                }

                /**
                 * Arguments reach launchIfNeeded by position, and its order puts
                 * descriptionTableId before nextButtonTextId, the reverse of this signature.
                 */
                fun showDelayed(
                    activity: Activity?,
                    repoKey: String,
                    tutorialNameId: Int,
                    nextButtonTextId: Int,
                    descriptionTableId: Int,
                    imagesTableId: Int,
                    delayMillis: Long = 1500L
                ) {


                    // Handler() binds to the calling thread's looper, so this must be called on a
                    // thread that has one.
                    Handler().postDelayed({
                        launchIfNeeded(
                            repoKey,
                            activity,
                            tutorialNameId,
                            descriptionTableId,
                            imagesTableId,
                            nextButtonTextId
                        )
                    }, delayMillis)
                }

                private fun launchIfNeeded(
                    repoKey: String,
                    activity: Activity?,
                    tutorialNameId: Int,
                    descriptionTableId: Int,
                    imagesTableId: Int,
                    nextButtonTextId: Int
                ) {
                    // Both checks must pass: the stored flag is true, and the key is not yet in
                    // shownTags.
                    if (TutorialRepository.getInstance().getFlag(repoKey)){
                        if(!getTags().contains(repoKey)) {


                            val intent = Intent(activity, TutorialActivity::class.java)
                            intent.putExtra("tutorial_repo_key", repoKey)
                            intent.putExtra("tutorial_name_id", tutorialNameId)
                            intent.putExtra("description_table_id", descriptionTableId)
                            intent.putExtra("images_table_id", imagesTableId)
                            intent.putExtra("next_button_text", nextButtonTextId)
                            // With a null activity nothing starts; the caller later receives
                            // resultCode under request code 123.
                            activity?.startActivityForResult(intent, 123)
                            activity?.overridePendingTransition(R.anim.fade_in, 0)
                        }
                    }
                }
            }

}
