package unnamed

/** Marker for functions and properties, kept in class files only. */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER
)
/**
 * BINARY retention keeps the annotation in class files but hides it from runtime reflection.
 */
@Retention(AnnotationRetention.BINARY)
annotation class BinaryMemberMarker
