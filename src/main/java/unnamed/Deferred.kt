package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.selects.SelectClause1

/**
 * A [Job] that has a result.
 */
public interface Deferred<out T> : kotlinx.coroutines.Job {
    /**
     * Suspending read of the result; onAwait offers the same result inside a select.
     */
    public suspend fun await(): T

    public fun getCompleted(): T

    public fun getCompletionExceptionOrNull(): Throwable?

    /**
     * Clause for selecting on the result of [await].
     */
    public val onAwait: SelectClause1<T>
}
