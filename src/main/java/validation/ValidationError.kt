/*
 * One validation failure, carrying the text source for its message.
 */
package validation

import app.support.TextSource

class ValidationError(val errorLabelFactory: TextSource)
