package unnamed

import kotlin.reflect.KClass

/**
 * Returns the fully qualified name of the class represented by this class reference, or null if it has none.
 */
public val KClass<*>.qualifiedOrSimpleName: String? get() = qualifiedName
