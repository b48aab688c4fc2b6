/*
 * Checks a proposed name, and an empty list means it passed.
 */
package validation

interface Validator {

    fun validate(newName: String): List<ValidationError>

}
