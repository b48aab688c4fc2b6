package app.compiler.errors

/**
 * Extends Throwable, not Exception, so a catch of Exception does not catch these errors.
 */
open class CompilerException(message: String?) : Throwable(message) {
    companion object {

        fun createIncompleteProgram(): IncompleteProgramException {
            return IncompleteProgramException()
        }

        fun createCompileFailed(): CompileFailedException {
            return CompileFailedException()
        }

        fun createBreakOutsideLoop(): BreakOutsideLoopException {
            return BreakOutsideLoopException()
        }

        fun createNotImplemented(className: String): BlockNotImplementedException {
            return BlockNotImplementedException(className)
        }

        /** A node the listing refers to is not in the program's index. */
        fun missingNode(): CompileFailedException = CompileFailedException("A block of the program couldn't be found")

        /** An interrupt block whose condition lacks a parameter or has an unknown type. */
        fun badBlock(): CompileFailedException = CompileFailedException("An interrupt block is incomplete")
    }
}
