/*
 * Defines a generic picker contract: each selector reports its ItemType, a title resource and a
 * selected item, and turns the chosen item into a result through applyResult. Most members have
 * bodies that route to ItemSelectorDelegates, so an implementation overrides only what differs.
 * Those defaults are no-ops or empty lists, except that observeItems wraps getItems in a Single
 * and the span count is 2.
 */
package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.picker.ChangeItem
import io.reactivex.Single

interface ItemSelector<Item> {
  enum class ItemType {
    OPERATOR,
    SENSOR,
    PRESENTER,
    BUTTON,
    BUTTON_MODE,
    COLOR,
    IMAGE,
    VARIABLE,
    NOTE,
    MELODY,
    DEVICE_INPUT
  }

  fun getType(): ItemType
  fun getTitleResId(): Int
  val spanCount: Int get() = ItemSelectorDelegates.getSpanCount(this)
  fun getSelectedItem(): Item?
  fun setSelectedItem(item: Item)
  fun getItems(): List<Item> = ItemSelectorDelegates.getItems(this)
  fun addItem(item: ChangeItem) = ItemSelectorDelegates.addItem(this, item)
  fun getAvailableItems(): List<Item> = ItemSelectorDelegates.getAvailableItems(this)
  fun getSuggestedItems(): List<Item> = ItemSelectorDelegates.getSuggestedItems(this)
  fun selectItem(item: ChangeItem) = ItemSelectorDelegates.selectItem(this, item)
  /**
   * No default body, so every implementation must write its selection back to whatever it is bound
   * to.
   */
  fun applyResult()
  fun reset() = ItemSelectorDelegates.reset(this)
  fun attachTo(view: RecyclerView) = ItemSelectorDelegates.attachTo(this, view)
  fun observeItems(context: Context): Single<List<Item>> = ItemSelectorDelegates.observeItems(this, context)

  /**
   * Every delegate takes the selector so sub-interface default objects can forward to it, yet all
   * but observeItems ignore that argument.
   */
  object ItemSelectorDelegates {
    fun <Item> addItem(selector: ItemSelector<Item>, item: ChangeItem) {}
    // A new empty list comes back on each call, so anything added to it is not kept.
    fun <Item> getItems(selector: ItemSelector<Item>): List<Item> = mutableListOf()
    fun <Item> attachTo(selector: ItemSelector<Item>, view: RecyclerView) {}
    fun <Item> observeItems(selector: ItemSelector<Item>, context: Context): Single<List<Item>> {
      // Single.just takes a ready value, so getItems() runs when observeItems is called, not when
      // the Single is subscribed.
      return Single.just(selector.getItems())
    }

    fun <Item> getSpanCount(selector: ItemSelector<Item>): Int {
      return 2
    }

    fun <Item> getAvailableItems(selector: ItemSelector<Item>): List<Item> = listOf()
    fun <Item> getSuggestedItems(selector: ItemSelector<Item>): List<Item> = listOf()
    fun <Item> selectItem(selector: ItemSelector<Item>, item: ChangeItem) {}
    fun <Item> reset(selector: ItemSelector<Item>) {}
  }
}
