/*
 * Compile error raised when a break appears outside any loop.
 */
package app.compiler.errors

class BreakOutsideLoopException : CompilerException("Break should be inside a loop")
