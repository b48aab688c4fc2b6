/*
 * Extends BaseProvider with access to a StreamSubject.
 */
package app.util.streams

import app.util.core.BaseProvider
import app.util.subjects.StreamSubject

interface SubjectProvider : BaseProvider {
    fun getSubject(): StreamSubject
}
