package melvotra.gui;

/** An editor page for a data object of type T */
public interface IEditor<T> {
	/** Show the values of the data object */
	void init(T dataObj);

	/** Write the edited values into the data object
	 * @return the data object */
	T commit(T dataObj);

	/** Write the edited values into a data object used to preview them; by default nothing is written
	 * @return the data object */
	default T preview(T previewObj) {
		return previewObj;
	}

	/** @return the panel of this editor */
	guiPanel getEditorPanel();
}
