package unnamed

import kotlin.reflect.KClass

/**
 * Returns the fully qualified name of the class represented by this class reference, or its simple name
 * if it has none (a local class), or null for an anonymous class.
 */
public val KClass<*>.qualifiedOrSimpleName: String? get() = qualifiedName ?: simpleName
