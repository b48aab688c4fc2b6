/*
 * Compiler exception raised when the program is not complete.
 */
package app.compiler.errors

class IncompleteProgramException : CompilerException("The program isn't complete")
