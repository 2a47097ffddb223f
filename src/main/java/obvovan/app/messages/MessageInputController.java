/*
 * Keeps a send button's enabled state in step with an input's text. bindInput registers this
 * watcher and applies the current text at once, and each later edit checks the text again after
 * the change.
 */
package obvovan.app.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import obvovan.app.widget.Button;

/**
 * Enables the send button only while the message input holds text.
 */
public class MessageInputController implements TextWatcher {

	private final Button sendButton;

	public MessageInputController(Button sendButton) {
		this.sendButton = sendButton;
	}

	public void bindInput(EditText input) {
		input.addTextChangedListener(this);
		updateButton(input.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateButton(s);
	}

	private void updateButton(CharSequence text) {
		// Whitespace counts as text; only a length of zero disables the button.
		sendButton.setEnabled(text.length() != 0);
	}
}
