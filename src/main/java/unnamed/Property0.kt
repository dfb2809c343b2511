package unnamed

import kotlin.reflect.KProperty

interface Property0<V> : KProperty<V>, () -> V {
    /**
     * Returns the property value.
     */
    fun get(): V

    /**
     * Returns the delegate object for a delegated property, otherwise null.
     */
    @SinceKotlin("1.1")
    fun getDelegate(): Any?

    override val getter: Getter<V>

    /**
     * Represents the getter of a property.
     *
     * @param V property value type
     */
    interface Getter<V> : KProperty.Getter<V>, () -> V
}
