package obvovan.app.activation;

/**
 * Events an {@link Activator} reacts on.
 */
public enum ActivationEvent {
    /** The SIP account has registered. */
    ON_SIP_REGISTRATION,
    /** The user gave the operator code (first parameter). */
    ON_OPERATOR_CODE
}
