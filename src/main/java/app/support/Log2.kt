package app.support

import android.util.Log

private val verboseSink: (String, String) -> Unit = { tag, message ->
    Log.v(tag, message)
}
private val stdoutSink: (String, String) -> Unit = { _, message ->
    println(message)
}
private var sink = verboseSink

fun Any.log(message: Any) {
    // The tag is the last dotted part of the class name, e.g. app.support.NavigationHistory gives
    // NavigationHistory.
    sink(javaClass.name.split('.').last(), message.toString())
}

/**
 * The call form of log that takes the receiver as its first argument.
 */
object Log2 {
    fun log(receiver: Any, message: Any) = receiver.log(message)
}
