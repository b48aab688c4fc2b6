/*
 * Shows a paged information dialog for a DeviceInfo. On create it inflates the layout, wires the
 * dismiss controls, resolves the info name to a string and asks InfoProvider for the matching
 * title and pages. The result fills the title, plus a ViewPager with its page indicator, and a
 * load error closes the dialog. The subscription is kept so that dismiss can dispose it and stop a
 * late result from reaching a closed dialog.
 */
package tutorial

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.ViewPager
import app.editor.views.setDebouncedClickListener
import app.res.ids.ViewIds
import io.reactivex.disposables.Disposable
import com.daftmobile.Skribots.v2.R
import com.garvenia.robots.common.views.infodialog.InfoPageIndicator
import app.info.DeviceInfo

class InfoDialog(
    context: Context,
    private val info: DeviceInfo
) : Dialog(
    context,
    R.style.DeleteCodeDialog
) {

    private val provider = InfoProvider.get()

    /**
     * Stays null if onCreate returns early on a blank name.
     */
    private var disposable: Disposable? = null

    private fun dismissOnError(e: Throwable) {
        dismiss()
    }

    private fun setupClickListeners() {
        findViewById<View>(ViewIds.info_dismiss_area)?.let {
            it.setDebouncedClickListener { dismiss() }
        }

        findViewById<AppCompatImageView>(ViewIds.info_close_button)?.let {
            it.setDebouncedClickListener { dismiss() }
        }
    }

    private fun onInfoLoaded(infoPair: Pair<String, List<DeviceInfo.InfoItem>>?) {
        val title = infoPair?.first.orEmpty()
        // A null pair gives an empty title and a pager with no pages.
        val content = infoPair?.second ?: arrayListOf()

        println("TUTORIAL INFO:" + title + content.firstOrNull())
        setTitle(title)
        setupPager(content)
    }

    private fun setupPager(content: List<DeviceInfo.InfoItem>) {
        findViewById<ViewPager>(ViewIds.info_view_pager)?.let { pager ->
            pager.adapter = InfoPagerAdapter(
                context,
                content
            )
        }

        // The indicator is attached after the pager has its adapter, so it can see the page count.
        findViewById<InfoPageIndicator>(ViewIds.info_page_indicator)?.let { indicator ->
            indicator.setViewPager(findViewById(ViewIds.info_view_pager))
        }
    }

    private fun setTitle(title: String) {
        findViewById<AppCompatTextView>(ViewIds.info_title)?.let { titleView ->
            titleView.text = title
        }
    }

    override fun dismiss() {
        // Dispose the info subscription only if it is still active
        if (disposable?.isDisposed != true) {
            disposable?.dispose()
        }
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_info)

        setupClickListeners()

        val sourceName = info.name.resolve(getContext()).let {
            // A blank resolved name closes the dialog and returns before subscribing, which leaves
            // disposable null.
            if (it.isBlank()) {
                dismiss()
                return
            }
            it
        }

        disposable = provider.observeInfo(getContext(), sourceName)
            .subscribe(this::onInfoLoaded, this::dismissOnError)
    }
}
