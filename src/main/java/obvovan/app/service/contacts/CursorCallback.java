package obvovan.app.service.contacts;

import android.database.Cursor;

/**
 * onCursorLoaded receives full requeries; onCursorChanged receives the query for a new filter.
 */
public interface CursorCallback {
	public void onCursorLoaded(Cursor cursor);
	public void onCursorChanged(Cursor cursor);
}
