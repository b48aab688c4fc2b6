package rename

import app.support.TextSource
import io.reactivex.Completable
import io.reactivex.Observable

/** What RenameActivity renames (a project or a remembered robot), and that thing's name rules. */
interface DeviceProvider {

    fun canSuggestName(): Boolean

    fun suggestName(): String

    fun currentName(): String

    fun onInputChanged(text: String)

    /** Whether the text last given to onInputChanged may be the new name. */
    fun nameValidity(): Observable<Boolean>

    /** What to tell about the text last given to onInputChanged; an empty text for nothing. */
    fun messages(): Observable<TextSource>

    /** The screen's title, a string resource. */
    fun getTitle(): Int

    fun rename(name: String): Completable

    fun onPause()

    fun onResume()
}
