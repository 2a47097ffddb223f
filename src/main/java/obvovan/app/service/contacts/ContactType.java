/*
 * Maps the two stored contact kinds to and from integer codes: LABEL is 0 and REGULAR is 1.
 */
package obvovan.app.service.contacts;

public enum ContactType {
    LABEL(0), REGULAR(1);

    private ContactType(int value) {
        this.value = value;
    }

    /**
     * Scans every constant; a code with no match, such as 2, throws IllegalStateException rather
     * than returning null.
     */
    public static ContactType fromValue(int value) {
        for (ContactType contactType : values()) {
            if(contactType.getValue() == value) {
                return contactType;
            }
        }

        throw new IllegalStateException("Trying to create unsupported hub contact. Probably error in database");
    }

    private int getValue() {
        return this.value;
    }

    private int value;
}
