package unnamed

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.CoroutineContext

/**
 * Holds an upstream flow together with its buffer settings and context.
 */
class BufferedFlow<T>(
    @JvmField val flow: Flow<T>,
    @JvmField val capacity: Int,
    @JvmField val onBufferOverflow: BufferOverflow,
    @JvmField val collectContext: CoroutineContext
)
