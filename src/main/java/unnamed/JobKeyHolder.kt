/*
 * Declares marker interfaces extending KeyedSource, one nested inside the other.
 */
package unnamed

public interface JobKeyHolder : KeyedSource {
    public interface JobKey : KeyedSource
}
