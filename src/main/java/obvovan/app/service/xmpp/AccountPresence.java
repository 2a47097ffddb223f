package obvovan.app.service.xmpp;

import obvovan.app.R;

/**
 * A presence value with its status text, for an account (by id) or a contact (by jid). Values:
 * 2 available, 3 free for chat, 4 away, 5 busy, 6 extended away, 7 offline; -1 when unknown.
 */
public class AccountPresence {

    /** Presence values in the order they are listed. */
    private static final int[] VALUES = {2, 3, 4, 5, 6, 7};

    private final long accountId;
    private final String jid;
    private final int value;
    private final String statusText;

    /**
     * An account presence has a null jid, so only the jid form can be passed to
     * AccountStore.updatePresence.
     */
    public AccountPresence(long accountId, int value, String statusText) {
        this.accountId = accountId;
        this.jid = null;
        this.value = value;
        this.statusText = statusText;
    }

    /**
     * A contact presence uses -1 as its account id.
     */
    public AccountPresence(String jid, int value, String statusText) {
        this.accountId = -1L;
        this.jid = jid;
        this.value = value;
        this.statusText = statusText;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getJid() {
        return jid;
    }

    public int getValue() {
        return value;
    }

    /**
     * getState, getStatus and getValue return the same value, as do the three text getters.
     */
    public int getState() {
        return value;
    }

    public int getStatus() {
        return value;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getStatusMessage() {
        return statusText;
    }

    public String getText() {
        return statusText;
    }

    /**
     * Position of a presence value in the presence list, or -1 for an unlisted value.
     */
    public static int indexOf(int value) {
        // For example, 4 (away) gives 2 and 7 gives 5; -1 and any unlisted value give -1.
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static int getIconResource(int value) {
        // Free for chat shares the available icon and extended away shares the away icon. Offline,
        // -1 and any other value show the offline icon.
        switch (value) {
            case 2:
            case 3:
                return R.drawable.ic_list_contact_available;
            case 4:
            case 6:
                return R.drawable.ic_list_contact_away;
            case 5:
                return R.drawable.ic_list_contact_busy;
            default:
                return R.drawable.ic_list_contact_offline;
        }
    }

    @Override
    public String toString() {
        return String.format("AccountPresence account: %d jid: %s value: %d status: %s", accountId, jid, value, statusText);
    }
}
