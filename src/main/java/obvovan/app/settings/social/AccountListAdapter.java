package obvovan.app.settings.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.voipswitch.util.Logger;

import obvovan.app.R;
import obvovan.app.service.contacts.ConversationController;
import obvovan.app.service.xmpp.AccountPresence;
import obvovan.app.service.xmpp.AccountProtocol;
import obvovan.app.service.xmpp.XmppAccount;
import obvovan.app.service.xmpp.XmppError;
import obvovan.app.service.xmpp.core.ConnectionState;

/**
 * List item adapter supplies child views for list of accounts in Settings screen.
 */
class AccountListAdapter extends ArrayAdapter {
    ConversationController accountService;
    private LayoutInflater inflater;
    private int layoutResId;

    /**
     * Constructs list item adapter for account list.
     * 
     * @param context activity context
     * @param accountService
     * @param layoutResourceId layout resource identifier of view for each list item
     */
    public AccountListAdapter(Context context, ConversationController accountService, int layoutResourceId) {
        // Resource id 0 is never used for inflation, because getView inflates layoutResId itself.
        super(context, 0);

        this.accountService = accountService;
        this.layoutResId = layoutResourceId;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns view for each list item.
     * Populates account view with data: avatar, name, presence, error info.
     * Attaches OnClickListeners for avatar, status icon and presence text.
     * 
     * @param position item position
     * @param convertView recycled view
     * @param parent list view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        AccountItem item = (AccountItem) getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            
            holder = new ContactViewHolder();
            ImageView avatar = (ImageView) convertView.findViewById(R.id.sh_account_avatar);
            // Listeners are attached once, when the row is created. They read the account from the
            // clicked view's tag, so a recycled row acts on whatever item was bound last.
            avatar.setOnClickListener(new AvatarClickListener(this));
            ImageView provider = (ImageView) convertView.findViewById(R.id.sh_account_provider);
            ImageView status = (ImageView) convertView.findViewById(R.id.sh_account_status);
            status.setOnClickListener(new StatusClickListener(this));
            TextView connectionState = (TextView) convertView.findViewById(R.id.sh_connection_state);
            TextView presenceText = (TextView) convertView.findViewById(R.id.sh_account_presence_text);
            presenceText.setOnClickListener(new PresenceTextViewClickListener(this));
            TextView name = (TextView) convertView.findViewById(R.id.sh_account_name);
            
            holder.setAvatar(avatar);
            holder.setProviderIcon(provider);
            holder.setPresenceIcon(status);
            holder.setConnectionState(connectionState);
            holder.setPresenceText(presenceText);
            holder.setName(name);
            
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Tags must be reset on every bind. Otherwise a recycled row would open dialogs for the
        // account it showed before.
        holder.avatar.setTag(item);
        holder.presenceIcon.setTag(item);
        holder.presenceText.setTag(item);

        bindAccountView(item, holder);

        return convertView;
    }

    /**
     * Shows presence change dialog for the clicked account.
     * 
     * @param view view tagged with the account item
     */
    void onPresenceClicked(View view) {
        // The view's tag is the AccountItem set in getView. Any other tag fails the cast.
        XmppAccount account = ((AccountItem) view.getTag()).getAccount();
        showPresenceDialog(account);
    }

    /**
     * Shows dialog for editing account info (status text).
     * 
     * @param account account that info will be changed
     * @param listener listener for status text update
     */
    void showAccountDialog(XmppAccount account, AccountUpdateListener listener) {
        new PresenceTextDialog(getContext(), account, listener).show();
    }

    /**
     * Binds account view with account data:
     * - sets avatar image;
     * - sets name;
     * - sets status text;
     * - sets presence icon;
     * - sets provider icon.
     * 
     * @param item AccountItem contains account info to bind
     * @param holder ContactViewHolder contains view with data binding views
     */
    private void bindAccountView(AccountItem item, ContactViewHolder holder) {
        final XmppAccount account = item.getAccount();

        // set name
        holder.name.setText(account.getNickname() == null ? account.getLogin() : account.getNickname());
        // set status text
        holder.presenceText.setText(account.getStatusText());

        // set avatar
        byte[] raw = account.getAvatar();
        if (raw != null) {
            // decodeByteArray returns null for bytes it cannot decode, and a null bitmap leaves
            // the avatar empty rather than showing the placeholder.
            Bitmap bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
            holder.avatar.setImageBitmap(bitmap);
        } else {
            holder.avatar.setImageResource(R.drawable.calling_unknown_image);
        }
        // set presence icon
        holder.presenceIcon.setImageResource(getPresenceIcon(account.getPresence()));
        // set provider icon
        holder.providerIcon.setBackgroundResource(getProviderIcon(account.getProtocol()));
        // Order matters. bindStatus runs after the presence icon is set so it can override it, and
        // bindErrorText runs last so it decides the final presence text.
        bindStatus(holder, item);
        bindErrorText(holder, item);
    }

    /**
     * Shows account connection status.
     * 
     * @param holder
     * @param item
     */
    private void bindStatus(ContactViewHolder holder, AccountItem item) {
        ConnectionState state = item.getState();
        holder.connectionState.setText(getStatusText(state));

        // This depends on ConnectionState declaration order. Every state declared at or before
        // CONNECTING shows the away icon in place of the account presence. Reordering the enum
        // changes which states do this.
        if (state.ordinal() <= ConnectionState.CONNECTING.ordinal()) {
            holder.presenceIcon.setImageResource(R.drawable.ic_list_contact_away);
        }
    }

    /**
     * Gets string for connection state.
     * 
     * @param status connection state
     * @return connection status text.
     */
    private String getStatusText(ConnectionState status) {
        Resources resources = getContext().getResources();
        // Any state not listed below, including DISCONNECTED, shows the disconnected text.
        int resId = R.string.xmpp_disconnected;
        switch (status) {
        case CONNECTING:
            resId = R.string.xmpp_connecting;
            break;
        case CONNECTED:
            resId = R.string.xmpp_connected;
            break;
        case CONNECTION_ERROR:
            resId = R.string.xmpp_connection_error;
            break;
        default:
            break;
        }
        return resources.getString(resId);
    }

    /**
     * Shows error in presence text.
     * 
     * @param holder ContactViewHolder contains presence text view
     * @param item AccountItem contains error info to show
     */
    private void bindErrorText(ContactViewHolder holder, AccountItem item) {
        Logger.debug(String.format("account [%s] -> error: %s", item.getAccount(), item.getInfo()));
        Resources r = getContext().getResources();
        String errorText = "";
        // An error takes precedence over the status text. With no error, a null status text
        // becomes empty.
        XmppError error = item.getInfo();
        if (error != null) {
            errorText = r.getString(getErrorStringRes(error));
        } else {
            errorText = item.getAccount().getStatusText() != null ? item.getAccount().getStatusText() : "";
        }
        holder.presenceText.setText(errorText);
    }

    /** 
     * Gets error description resource identifier for error code; a code without a text of its own
     * gets the general connection error.
     */
    private int getErrorStringRes(XmppError error) {
        int resId = R.string.xmpp_connection_error;
        // Only code 4 has its own text. Every other code shows the general connection error.
        switch (error.getCode()) {
        case 4:
            resId = R.string.xmpp_error_invalid_credentials;
            break;
        default:
            break;
        }
        return resId;
    }

    /**
     * Get resource identifier for protocol's icon.
     * @param protocol account's protocol
     * @return resource identifier for protocol's icon.
     */
    private int getProviderIcon(AccountProtocol protocol) {
        // An unlisted protocol keeps 0, and setBackgroundResource(0) removes the background so no
        // provider icon shows.
        int icon = 0;
        switch (protocol) {
        case FACEBOOK:
            icon = R.drawable.facebook_icon;
            break;

        case GOOGLE:
            icon = R.drawable.google_icon;
            break;

        case CUSTOM:
            icon = R.drawable.ic_message_type_xmpp;
            break;

        default:
            break;
        }
        return icon;
    }

    /**
     * Get resource identifier for account status icon.
     * @param presence account presence code
     * @return resource identifier for account status icon
     */
    private int getPresenceIcon(int presence) {
        return AccountPresence.getIconResource(presence);
    }

    /** 
     * Show context menu with presence values for account. 
     */
    private void showPresenceDialog(final XmppAccount account) {
        final Resources resources = getContext().getResources();
        // The dialog lists these labels in array order. The click listener gets the account and
        // resources to resolve the chosen entry.
        final String[] items = getPresenceLabels(resources, account.getProtocol());

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new AccountPresenceClickListener(this, resources, account));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /** 
     * Get list of presence titles. 
     */
    private String[] getPresenceLabels(Resources resources, AccountProtocol protocol) {
        String[] items = null;
        // Only FACEBOOK has its own labels. GOOGLE, CUSTOM and any other protocol share the
        // general array.
        switch (protocol) {
        case FACEBOOK:
            items = resources.getStringArray(R.array.xmpp_presence_fb);
            break;

        case GOOGLE:
            items = resources.getStringArray(R.array.xmpp_presence);
            break;

        default:
            items = resources.getStringArray(R.array.xmpp_presence);
            break;
        }
        return items;
    }

    /** 
     * Get list of presence codes. 
     */
    String[] getPresenceValues(Resources resources, AccountProtocol protocol) {
        // Keep the branches in step with getPresenceLabels, so a protocol's codes come from the
        // same family as its labels.
        String[] values = null;
        switch (protocol) {
        case FACEBOOK:
            values = resources.getStringArray(R.array.xmpp_presence_values_fb);
            break;

        case GOOGLE:
            values = resources.getStringArray(R.array.xmpp_presence_values);
            break;

        default:
            values = resources.getStringArray(R.array.xmpp_presence_values);
            break;
        }
        return values;
    }
}
