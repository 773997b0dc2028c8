package br.com.galnotix.ecofuelmanager.datalogger.draganddrop;

/**
 * Table model whose rows can be moved by dragging, see RowTransferHandler.
 */
public interface Reorderable {

	/**
	 * Moves the row at fromIndex so that it lands before the row that was at toIndex; toIndex
	 * equal to the row count moves it to the end.
	 */
	void reorder(int fromIndex, int toIndex);

}
