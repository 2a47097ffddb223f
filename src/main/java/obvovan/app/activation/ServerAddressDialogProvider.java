/*
 * Lazily builds and caches an alert dialog with one text field that asks for the activation server
 * address; OK hands the field to PrefixUrlSaveListener and Cancel goes to DismissDialogListener,
 * which dismisses the cached dialog.
 */
package obvovan.app.activation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import obvovan.app.R;
import obvovan.app.util.DialogProvider;

/**
 * Dialog asking the user for the activation server address.
 */
class ServerAddressDialogProvider implements DialogProvider {
    /**
     * Built once by createDialog and dismissed by DismissDialogListener from the Cancel button.
     */
    AlertDialog dialog;
    final OperatorCodeActivationHandler handler;

    ServerAddressDialogProvider(OperatorCodeActivationHandler handler) {
        this.handler = handler;
    }

    @Override
    public Dialog createDialog(Context ctx) {
        // The dialog is built only on the first call, so later calls return the same dialog built
        // with the first Context.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.activation_ask_for_input_address);
            EditText input = new EditText(ctx);
            input.setText("http://");
            builder.setView(input);
            builder.setPositiveButton(R.string.button_ok, new PrefixUrlSaveListener(this, input));
            builder.setNegativeButton(R.string.button_cancel, new DismissDialogListener(this));
            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    public DialogInterface.OnDismissListener getDismissListener() {
        return null;
    }

}
