/*
 * Activator that always reports the account as activated, returns true for every event and ignores
 * callbacks, so it never sends an activation request.
 */
package obvovan.app.activation;

/**
 * Simple activation strategy where account is activated
 */
public class NoOpActivationStrategy implements Activator {
    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean handleEvent(ActivationEvent event, String... params) {
        return true;
    }

    @Override
    public void setCallback(ActivationCallback callback) {
    }

    @Override
    public void clearCallback() {
    }
}
