package unnamed

/**
 * A stack frame that links to the frame of its caller.
 */
@SinceKotlin("1.3")
interface CallerFrame {
    /**
     * Following callerFrame until null walks out to the outermost caller.
     */
    public val callerFrame: CallerFrame?
    public val stackTraceElement: StackTraceElement?
}
