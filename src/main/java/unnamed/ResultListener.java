/*
 * A single-method callback, so a lambda can receive the lookup's answer as a string.
 */
package unnamed;

/** Where DnsLookupTask hands its answer. */
public interface ResultListener {
    void onResult(String message);
}
