/*
 * Open compile-failure exception whose message defaults to a generic notice.
 */
package app.compiler.errors

open class CompileFailedException(message: String = "Your code couldn't be compiled") : CompilerException(message)
