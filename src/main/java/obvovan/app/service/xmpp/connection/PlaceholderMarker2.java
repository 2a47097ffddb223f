/*
 * Empty package-private class that declares no members.
 */
package obvovan.app.service.xmpp.connection;

class PlaceholderMarker2
{

}
