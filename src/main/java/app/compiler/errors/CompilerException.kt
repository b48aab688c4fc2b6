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
    }
}
