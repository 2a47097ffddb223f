package obvovan.app.service.xmpp.connection.asmack;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Registers the packet extension providers the connections read.
 */
public class AsmackSetup {

    /**
     * Call once before connecting, or presence update elements are not read as
     * VCardUpdateExtension.
     */
    public static void initialize() {
        ProviderManager.getInstance().addExtensionProvider(VCardUpdateExtension.ELEMENT,
                VCardUpdateExtension.NAMESPACE, new VCardUpdateExtension.Provider());
    }
}
