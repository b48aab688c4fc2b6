package app.editor.picker

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.picker.ChangeItem
import io.reactivex.Single

/**
 * Contract for one picker step: it supplies items, tracks the current selection and writes it back
 * in applyResult.
 */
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
  val spanCount: Int
  fun getSelectedItem(): Item?
  fun setSelectedItem(item: Item)
  fun getItems(): List<Item>
  fun addItem(item: ChangeItem)
  fun getAvailableItems(): List<Item>
  fun getSuggestedItems(): List<Item>
  fun selectItem(item: ChangeItem)
  fun applyResult()
  fun reset()
  fun attachTo(view: RecyclerView)
  fun observeItems(context: Context): Single<List<Item>>

  /**
   * Shared fallbacks that steps forward to when they have nothing specific to do: empty lists and
   * no-op actions.
   */
  object ItemSelectorDelegates {
    fun <Item> addItem(selector: ItemSelector<Item>, item: ChangeItem) {}
    // A new empty list each call, so adding to the result changes no stored state.
    fun <Item> getItems(selector: ItemSelector<Item>): List<Item> = mutableListOf()
    fun <Item> attachTo(selector: ItemSelector<Item>, view: RecyclerView) {}
    fun <Item> observeItems(selector: ItemSelector<Item>, context: Context): Single<List<Item>> {
      return Single.just(selector.getItems())
    }

    // Steps that forward spanCount here get two spans.
    fun <Item> getSpanCount(selector: ItemSelector<Item>): Int {
      return 2
    }

    fun <Item> getAvailableItems(selector: ItemSelector<Item>): List<Item> = listOf()
    fun <Item> getSuggestedItems(selector: ItemSelector<Item>): List<Item> = listOf()
    fun <Item> selectItem(selector: ItemSelector<Item>, item: ChangeItem) {}
    fun <Item> reset(selector: ItemSelector<Item>) {}
  }
}
