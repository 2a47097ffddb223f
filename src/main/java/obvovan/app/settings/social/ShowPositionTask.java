package obvovan.app.settings.social;

/**
 * Runs on the UI thread to scroll the title panel to a presence index.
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
		parent.activity.titlePanel.scrollToPosition(position);
	}
}
