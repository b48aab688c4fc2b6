/*
 * Shows one task as a swipeable pager of pages, with previous/next buttons, a page indicator and a
 * back button. The task arrives as a Parcelable intent extra, put there by start. Page changes go
 * to PageNavigationState, and its visibility streams are applied to the buttons and the indicator
 * on the main thread. When updateButtons reports true, the task is marked completed in
 * TaskStorage. The back button ends the screen with RESULT_OK under REQUEST_CODE, which the list
 * screen uses to finish too.
 */
package com.garvenia.robots.screens.tasks.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import base.PairingHost
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.VectorCompatTextView
import com.garvenia.robots.common.views.actionBar.SimpleActionBar
import com.garvenia.robots.model.Task
import app.support.hide as hideView
import app.support.show as showView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import app.tasks.ui.PageNavigationState
import app.tasks.ui.TaskPagerAdapter
import app.tasks2.TaskStorage
import app.editor.views.setDebouncedClickListener

class TaskDetailsActivity : PairingHost(), ViewPager.OnPageChangeListener {

    companion object {
        // The task list finishes itself when this request returns RESULT_OK.
        const val REQUEST_CODE = 112
        private const val TASK_EXTRA_KEY = "--task--"

        /**
         * The task travels as a Parcelable extra under TASK_EXTRA_KEY, which the lazy task
         * property reads back.
         */
        private fun createIntent(context: Context, task: Task): Intent {
            return Intent(context, TaskDetailsActivity::class.java).apply {
                putExtra(TASK_EXTRA_KEY, task)
            }
        }

        fun start(activity: Activity, task: Task) {
            activity.startActivityForResult(createIntent(activity, task), REQUEST_CODE)
        }
    }

    /**
     * Read on first access; the !! throws if the activity was started without the extra, so start
     * is the only supported entry point.
     */
    private val task: Task by lazy {
        intent.getParcelableExtra(TASK_EXTRA_KEY)!!
    }

    private val pageState = PageNavigationState()
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        // The visibility streams are subscribed before the pager exists, so updates caused by page
        // changes already have subscribers.
        bindViewModels()
        setupButtons()
        setupPager()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun setupActionBar() {
        super.setupActionBar()

        (findViewById<SimpleActionBar?>(R.id.action_bar))?.let { bar ->
            bar.buttonClickListener = { button -> onActionBarButtonClicked(button) }
            bar.setLeftButtonVisible(true)
            task?.let { bar.setTitle(it.title ?: "") }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    /**
     * With 4 slides, slidesCount is 5. When updateButtons returns true for a position, the task's
     * id is stored as completed.
     */
    override fun onPageSelected(position: Int) {
        // The closing page follows the slides; a task with no slides list has only that page.
        val slidesCount = (task?.slides?.size ?: 0) + 1
        if (pageState.updateButtons(position, slidesCount)) {
            TaskStorage.markCompleted(this, task.id)
        }
    }

    override fun onPageScrollStateChanged(state: Int) = Unit

    /**
     * The pager is looked up again on each click, and the move is a single step from the current
     * item.
     */
    private fun goToPreviousPage() {
        findViewById<ViewPager>(R.id.task_details_view_pager).apply {
            setCurrentItem(currentItem - 1)
        }
    }

    private fun goToNextPage() {
        findViewById<ViewPager>(R.id.task_details_view_pager).apply {
            setCurrentItem(currentItem + 1)
        }
    }

    /**
     * RESULT_OK is what makes TaskListActivity finish itself after this screen closes.
     */
    fun finishWithResult() {
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Each stream's values are moved to the main thread before they touch views, and the
     * subscriptions are disposed in onDestroy.
     */
    private fun bindViewModels() {
        disposables.add(
            pageState.pageIndicatorVisibility
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible -> updateIndicatorVisibility(visible) }
        )

        disposables.add(
            pageState.prevButtonVisibility
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible -> updatePrevButton(visible) }
        )

        disposables.add(
            pageState.nextButtonVisibility
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { visible -> updateNextButton(visible) }
        )
    }

    /**
     * The indicator and the back-to-map button are switched in opposite directions, so exactly one
     * of them is shown after each update.
     */
    private fun updateIndicatorVisibility(visible: Boolean) {
        if (visible) {
            findViewById<TaskDetailsPageIndicator>(R.id.pager_indicator).showView()
        } else {
            findViewById<TaskDetailsPageIndicator>(R.id.pager_indicator).hideView()
        }

        if(visible) {
            findViewById<VectorCompatTextView>(R.id.back_to_map_btn).hideView()
        } else {
            findViewById<VectorCompatTextView>(R.id.back_to_map_btn).showView()
        }


    }

    private fun updatePrevButton(visible: Boolean) {
        if (visible) {
            findViewById<AppCompatImageView>(R.id.prev_btn).showView()
        } else {
            findViewById<AppCompatImageView>(R.id.prev_btn).hideView()
        }
    }

    private fun updateNextButton(visible: Boolean) {
        if (visible) {
            findViewById<AppCompatImageView>(R.id.next_btn).showView()
        } else {
            findViewById<AppCompatImageView>(R.id.next_btn).hideView()
        }
    }

    /**
     * All three buttons use debounced listeners, so rapid repeated taps on them are damped.
     */
    private fun setupButtons() {
        findViewById<AppCompatImageView>(R.id.prev_btn).setDebouncedClickListener { goToPreviousPage() }
        findViewById<AppCompatImageView>(R.id.next_btn).setDebouncedClickListener { goToNextPage() }
        findViewById<VectorCompatTextView>(R.id.back_to_map_btn).setDebouncedClickListener { finishWithResult() }
    }

    /**
     * The adapter has to be set before bindViewPager, because the indicator reads the adapter's
     * page count when it is bound. This activity and the indicator each register their own
     * page-change listener.
     */
    private fun setupPager() {
        task?.let { taskData ->
            findViewById<ViewPager>(R.id.task_details_view_pager)?.apply {
                adapter = TaskPagerAdapter(supportFragmentManager, taskData)
            }
        }

        findViewById<ViewPager>(R.id.task_details_view_pager)?.addOnPageChangeListener(this)
        findViewById<TaskDetailsPageIndicator>(R.id.pager_indicator)?.bindViewPager(findViewById(R.id.task_details_view_pager))
    }
}
