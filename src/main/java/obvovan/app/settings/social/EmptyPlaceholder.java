/*
 * Empty class with no fields and a constructor that does nothing.
 */
package obvovan.app.settings.social;

class EmptyPlaceholder {

	public EmptyPlaceholder() {
		super();
	}

}
