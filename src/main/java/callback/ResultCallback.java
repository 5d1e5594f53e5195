/*
 * Receives either the parsed result or an error message for one request.
 */
package callback;

/**
 * Result of a request to the server, delivered on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * @param message the server's message, or "generic" when the failure carries none
     */
    void onError(String message);
}
