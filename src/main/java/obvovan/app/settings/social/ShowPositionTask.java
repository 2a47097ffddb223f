package obvovan.app.settings.social;

/**
 * Runs on the UI thread to show the presence at a presence index in the title panel.
 */
class ShowPositionTask implements Runnable {

	final MessagesCallback parent;
	final int position;

	ShowPositionTask(MessagesCallback callback, int position) {
		parent = callback;
		this.position = position;
	}

	@Override
	public void run() {
		parent.activity.titlePanel.showPresenceAt(position);
	}
}
