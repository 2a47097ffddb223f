package obvovan.app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Creates a dialog to be shown in the given context.
 */
public interface DialogProvider {

    Dialog createDialog(Context ctx);

    /**
     * @return listener told when the dialog is dismissed, or null
     */
    DialogInterface.OnDismissListener getDismissListener();
}
