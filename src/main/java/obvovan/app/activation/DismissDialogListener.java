/*
 * Negative-button handler for the server address dialog; it dismisses the dialog cached by its
 * owning provider, not the dialog passed in.
 */
package obvovan.app.activation;

import android.content.DialogInterface;

/**
 * Closes the server address dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final ServerAddressDialogProvider owner;

    DismissDialogListener(ServerAddressDialogProvider owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialog.dismiss();
    }
}
