package obvovan.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's button, inflated from layouts by its full class name.
 */
public class Button extends android.widget.Button {

	/**
	 * Only the attribute constructor exists, so this class is built by layout inflation or with an
	 * AttributeSet.
	 */
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
