package obvovan.app.api;

/**
 * Outcome of a request to the activation server.
 */
public enum ResultCode {
    /** The server accepted the request. */
    OK,
    /** The server refused the request or could not be reached. */
    FAIL,
    /** The server did not authorize the request. */
    AUTH_FAIL
}
