/*
 * Empty package-private class with no members or behavior.
 */
package obvovan.app.service.xmpp.core.phone;

class PhoneStatePlaceholder
{
}
