/*
 * Gives identities value equality by key alone: equals and hashCode both go through getKey, so
 * identities with equal keys match whatever getLabel returns, and a null key throws.
 */
package obvovan.app.service.xmpp;

public abstract class XmppIdentity
{
    public abstract String getLabel();
    public abstract String getKey();

    @Override
    public int hashCode()
    {
        return getKey().hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;

        if (o == this)
        {
            result = true;
        }
        else if (o != null && o instanceof XmppIdentity)
        {
            result = ((XmppIdentity)o).getKey().equals(getKey());
        }

        return result;
    }
}
