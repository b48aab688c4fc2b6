/*
 * Gives the text after the name's last dot: "a.tar.gz" gives "gz", and a name with no dot gives
 * "".
 */
package app.streams

import java.io.File

val File.fileExtension: String
    get() = name.substringAfterLast('.', "")
