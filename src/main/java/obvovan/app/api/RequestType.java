package obvovan.app.api;

/**
 * Requests of the activation server API.
 */
public final class RequestType {
    /** Asks the provider data, with the licence key and the operator code. */
    public static final HttpRequest GET_PROVIDER_WITH_LICENCE = new HttpRequest("provider_data");

    /**
     * Holds constants only; it is never instantiated.
     */
    private RequestType() {
    }
}
