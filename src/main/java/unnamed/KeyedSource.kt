package unnamed

/** Marks a type that values can be looked up in by key. */
interface KeyedSource
