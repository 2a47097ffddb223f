/*
 * Declares an empty package-private helper class with no members.
 */
package obvovan.app.service.xmpp.core;

class XmppHelper {
}
