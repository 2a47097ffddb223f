package obvovan.app.activation;

/**
 * Activation strategy of the application.
 */
public interface Activator {

    /**
     * Whether this activator's activation has already succeeded.
     */
    boolean isActivated();

    /**
     * @return true when the event was handled
     */
    boolean handleEvent(ActivationEvent event, String... params);

    void setCallback(ActivationCallback callback);

    /**
     * Drops the callback given to setCallback.
     */
    void clearCallback();
}
