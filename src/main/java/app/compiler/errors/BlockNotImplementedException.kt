/*
 * Exception for a block type that the compiler cannot compile yet.
 */
package app.compiler.errors

class BlockNotImplementedException(className: String) : CompileFailedException("Compiler not implemented for block $className")
