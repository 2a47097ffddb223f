/*
 * Positive-button handler for the server address dialog: it saves the typed prefix URL under the
 * activation prefix setting and restarts activation through the handler's isUserMatching.
 */
package obvovan.app.activation;

import android.content.DialogInterface;
import android.widget.EditText;

import obvovan.app.VippieApplication;
import obvovan.app.settings.SettingsStore;

/**
 * Stores the entered activation prefix URL and restarts the activation.
 */
class PrefixUrlSaveListener implements DialogInterface.OnClickListener {
    final ServerAddressDialogProvider owner;
    final EditText input;

    PrefixUrlSaveListener(ServerAddressDialogProvider owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String prefixUrl = input.getText().toString();
        if (!"".equals(prefixUrl)) {
            SettingsStore settingsStore = VippieApplication.getConfiguration().getSettingsStore();
            settingsStore.get("settings_key_activation_prefix_url").set(prefixUrl);
            settingsStore.commit();
            owner.handler.isUserMatching();
        }
    }
}
