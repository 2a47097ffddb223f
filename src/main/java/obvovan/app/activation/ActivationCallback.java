package obvovan.app.activation;

import obvovan.app.api.ActivationResult;

/**
 * Told the outcome of an activation.
 */
public interface ActivationCallback {

    /**
     * result is true only when the answer activated; response holds the server answer either way.
     */
    void onResult(boolean result, ActivationResult response);
}
