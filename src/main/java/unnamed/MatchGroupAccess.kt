package unnamed

/**
 * Returns the capturing group with the specified [name], or `null` if it was not matched.
 * Throws [UnsupportedOperationException] if this collection does not support lookup by name.
 */
@SinceKotlin("1.2")
operator fun MatchGroupCollection.get(name: String): MatchGroup? {
    // Only collections implementing MatchNamedGroupCollection support name lookup; any other
    // collection throws instead of returning null.
    val namedGroups = this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    return namedGroups.get(name)
}
