package rename

import app.support.TextSource
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import validation.Validator

/**
 * What RenameActivity renames: it gives the current name, checks each typed name against the
 * validator and stores the accepted one.
 */
abstract class DeviceProvider(private val validator: Validator, private val name: String) {

    private val errors = BehaviorSubject.createDefault(validator.validate(name))

    /** String resource of the screen title. */
    abstract fun getTitle(): Int

    abstract fun rename(newName: String): Completable

    open fun currentName() = name

    open fun canSuggestName() = false

    open fun suggestName() = name

    fun onInputChanged(newName: String) = errors.onNext(validator.validate(newName))

    fun nameValidity(): Observable<Boolean> = errors.map { it.isEmpty() }

    /** The first rule the name breaks; an empty text when it breaks none. */
    fun messages(): Observable<TextSource> = errors.map { it.firstOrNull()?.errorLabelFactory ?: TextSource.literal("") }

    open fun onPause() {}

    open fun onResume() {}
}
