package br.com.galnotix.ecofuelmanager.datalogger.draganddrop;

import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CanalInfoTableModel;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Lets the rows of the channel table be dragged to another place in the same table. Only the
 * dragged row index travels, so nothing can be dropped from elsewhere.
 */
public class RowTransferHandler extends TransferHandler {

	private final DataFlavor flavorLinha = new DataFlavor(Integer.class, "Linha da tabela");
	private JTable table;
	private CanalInfoTableModel model;

	public RowTransferHandler(JTable table, CanalInfoTableModel model) {
		this.table = table;
		this.model = model;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		final Integer linha = table.getSelectedRow();
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavorLinha };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavorLinha.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return linha;
			}
		};
	}

	@Override
	public boolean canImport(TransferSupport info) {
		boolean aceita = info.getComponent() == table && info.isDrop() && info.isDataFlavorSupported(flavorLinha);
		table.setCursor(aceita ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
		return aceita;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	/**
	 * The drop row is where the row is inserted: dropping between the 2nd and 3rd rows gives 2,
	 * below the last row gives the row count.
	 */
	@Override
	public boolean importData(TransferSupport info) {
		JTable.DropLocation dropLocation = (JTable.DropLocation) info.getDropLocation();
		int destino = dropLocation.getRow();
		int qtdLinhas = model.getRowCount();
		if (destino < 0 || destino > qtdLinhas) {
			destino = qtdLinhas;
		}
		table.setCursor(Cursor.getDefaultCursor());
		try {
			int origem = (Integer) info.getTransferable().getTransferData(flavorLinha);
			if (origem < 0 || origem == destino) {
				return false;
			}
			model.reorder(origem, destino);
			model.fireTableDataChanged();
			// Moving down, the row ends one place above the drop row, since it left its old place.
			if (destino > origem) {
				destino--;
			}
			table.getSelectionModel().setSelectionInterval(destino, destino);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	protected void exportDone(JComponent c, Transferable t, int act) {
		table.setCursor(Cursor.getDefaultCursor());
	}
}
