/*
 * Runs every validator on the name in order and joins all their errors into one list.
 */
package validation

class CompositeValidator(vararg validators: Validator) : Validator {

    private val validators = validators

    override fun validate(newName: String): List<ValidationError> {
        return this.validators
                .map { it.validate(newName) }
                .flatMap { it }
    }
}
