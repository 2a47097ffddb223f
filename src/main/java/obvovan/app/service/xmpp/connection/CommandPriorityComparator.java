package obvovan.app.service.xmpp.connection;

import obvovan.app.service.xmpp.command.XmppCommand;

import java.util.Comparator;

/**
 * Compares actions by their execution priority.
 * */
class CommandPriorityComparator implements Comparator {
    /**
     * Compares two commands by their priority.
     *
     * @param lhs Left command to be compared.
     * @param rhs Right command to be compared.
     * @return Less than zero if the first object has a higher priority ,greater than zero if the
     *         second object has a larger priority or zero if they are equal.
     * @throws ClassCastException If parameters are not of type XmppCommand
     */
    @Override
    public int compare(Object lhs, Object rhs) throws ClassCastException {
        // Raw Comparator; any argument that is not an XmppCommand throws ClassCastException.
        return compareByPriority((XmppCommand) lhs, (XmppCommand) rhs);
    }

    /**
     * Compares two commands by their priority.
     *
     * @param lhs Left command to be compared.
     * @param rhs Right command to be compared.
     * @return Less than zero if the first object has a higher priority or was created first at the
     *         same priority, greater than zero otherwise.
     */
    public int compareByPriority(XmppCommand lhs, XmppCommand rhs) {
        // Subtraction is safe only for small priorities such as 0 to 2. Values near the int limits
        // would overflow and invert the order. Equal priorities keep the order of creation.
        int result = lhs.getPriority() - rhs.getPriority();
        return result != 0 ? result : Long.compare(lhs.getSequence(), rhs.getSequence());
    }
}
