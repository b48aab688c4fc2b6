/*
 * Builds one ViewPager page for each DeviceInfo.InfoItem, showing an image from the app assets and
 * the item's text. instantiateItem creates each page and adds it to the container. The returned
 * view is itself the page key, which isViewFromObject compares by identity and destroyItem
 * removes.
 */
package tutorial

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import app.res.ids.ViewIds
import com.daftmobile.Skribots.v2.R
import app.info.DeviceInfo

class InfoPagerAdapter(private val context: Context, private val pages: List<DeviceInfo.InfoItem>) : PagerAdapter() {

    /**
     * Any failure to open or decode the asset is logged and turned into null, which leaves that
     * page's image empty.
     */
    private fun loadImage(file: String): Drawable? {
        return try {
            context.assets.open(file).use { stream -> Drawable.createFromStream(stream, null) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount() = pages.size

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val item = pages[position]
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_info_page, collection, false) as ViewGroup

        // No separator is added, so for imageName "step1" the path is the folder string followed
        // directly by "step1.png".
        val imagePath = context.getString(R.string.info_images_folder) + item.imageName + ".png"

        view.findViewById<AppCompatImageView>(ViewIds.info_page_image)?.let { image ->
            image.setImageDrawable(loadImage(imagePath))
        }

        view.findViewById<AppCompatTextView>(ViewIds.info_page_text)?.let { text ->
            text.text = item.text
        }

        collection.addView(view)

        return view
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj
}
