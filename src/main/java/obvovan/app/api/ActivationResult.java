package obvovan.app.api;

/**
 * Answer of the activation server: the status and the lines of the response body.
 */
public class ActivationResult {
    private final ResultCode status;

    /**
     * One element per line of the body. A failed connection gives a single empty line.
     */
    private final String[] response;

    public ActivationResult(ResultCode status, String[] response) {
        this.status = status;
        this.response = response;
    }

    public ResultCode getStatus() {
        return status;
    }

    public String[] getResponse() {
        return response;
    }
}
