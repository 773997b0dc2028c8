/*
 * Adapts the channel list of a Log to a Swing table, with one row per DataCanal in list order and
 * one column per CanalInfoColumnEnum constant. Cells read each channel's visibility, color,
 * description, current value and unit, and only the check column writes back. setLog swaps the
 * whole backing Log. reorder, selecionarCanal, setPosicao and marcarOuDesmarcarTodosChecks change
 * the DataCanal entries in place, and all but reorder fire table events so that renderers repaint.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.draganddrop.Reorderable;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

public class CanalInfoTableModel extends AbstractTableModel implements Reorderable
{
	/**
	 * Replaced wholesale by setLog. Every row index is resolved against this Log's list at the
	 * moment of each call.
	 */
	private Log log = new Log();

	@Override
	public int getRowCount()
	{
		return log.getListaDados().size();
	}

	@Override
	public int getColumnCount()
	{
		return CanalInfoColumnEnum.values().length;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		CanalInfoColumnEnum column = CanalInfoColumnEnum.values()[columnIndex];

		switch (column)
		{
			// Only the check column is editable, which lets the user toggle channel visibility
			// directly in the table.
			case SELECIONA:
				return true;

			case COR:
				return false;

			case DESCRICAO:
				return false;

			case VALOR:
				return false;

			case UNIDADE:
				return false;

			default:
				return false;
		}
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		CanalInfoColumnEnum column = CanalInfoColumnEnum.values()[columnIndex];

		String columnName;

		switch (column)
		{
			case SELECIONA:
				columnName = "";
				break;

			case COR:
				columnName = "";
				break;

			case DESCRICAO:
				columnName = "Canal";
				break;

			case VALOR:
				columnName = "Valor";
				break;

			case UNIDADE:
				columnName = "";
				break;

			default:
				columnName = "";
				break;
		}

		return columnName;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		CanalInfoColumnEnum column = CanalInfoColumnEnum.values()[columnIndex];

		Class<?> type;

		switch (column)
		{
			// Boolean makes JTable use its check-box renderer and editor for this column.
			case SELECIONA:
				type = Boolean.class;
				break;

			case COR:
				type = Color.class;
				break;

			case DESCRICAO:
				type = CanalInfoDescricaoColumnType.class;
				break;

			case VALOR:
				type = Float.class;
				break;

			case UNIDADE:
				type = String.class;
				break;

			default:
				type = String.class;
				break;
		}

		return type;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		DataCanal dataCanal = log.getListaDados().get(rowIndex);
		CanalInfoColumnEnum column = CanalInfoColumnEnum.values()[columnIndex];

		Object value;

		switch (column)
		{
			case SELECIONA:
				value = dataCanal.isVisivel();
				break;

			case COR:
				value = dataCanal.getCanal().getCor();
				break;

			case DESCRICAO:
				value = dataCanal.getCanal().getDescricao();
				break;

			case VALOR:
				value = dataCanal.getValorAtual();
				break;

			case UNIDADE:
				value = dataCanal.getCanal().getUnidadeMedida();
				break;

			default:
				value = null;
		}

		return value;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		CanalInfoColumnEnum column = CanalInfoColumnEnum.values()[columnIndex];

		switch (column)
		{
			case SELECIONA:
				DataCanal dataCanal = log.getListaDados().get(rowIndex);
				// The check-box editor supplies a Boolean here. Any other type would throw
				// ClassCastException at this cast.
				dataCanal.setVisivel((Boolean) aValue);

				fireTableCellUpdated(rowIndex, columnIndex);
				break;

			default:
				break;
		}
	}

	public void setLog(Log log)
	{
		this.log = log;
		// Fires a full data-changed event because the row count and every cell may differ in the
		// new Log.
		fireTableDataChanged();
	}

	public Log getLog()
	{
		return this.log;
	}

	@Override
	public void reorder(int fromIndex, int toIndex)
	{
		if (fromIndex == toIndex)
		{
			return;
		}

		// Inserts the reference at toIndex first, then removes the old slot, which has shifted
		// right by one when the insert landed before it. With [A,B,C,D], moving 3 to 1 gives
		// [A,D,B,C,D] and then removes index 4, leaving [A,D,B,C]. Moving 0 to 2 gives [A,B,A,C,D]
		// and then removes index 0, leaving [B,A,C,D]. No table event is fired here.
		DataCanal dataCanal = log.getListaDados().get(fromIndex);
		log.getListaDados().add(toIndex, dataCanal);

		int indexRemove = fromIndex;

		if (fromIndex > toIndex)
		{
			++indexRemove;
		}

		log.getListaDados().remove(indexRemove);

	}

	public void marcarOuDesmarcarTodosChecks(boolean marcar)
	{
		int pos = 0;

		for (DataCanal dataCanal : log.getListaDados())
		{
			dataCanal.setVisivel(marcar);
			// pos follows the iteration order, so each event targets the check cell of the row
			// just changed.
			fireTableCellUpdated(pos++, CanalInfoColumnEnum.SELECIONA.ordinal());
		}
	}

	/**
	 * Método utilizado para indicar qual linha da Tabela de informações dos Canais deve estar com o nome
	 * do Canal em negrito.
	 * 
	 * @param idCanal
	 */
	public void selecionarCanal(int idCanal)
	{
		int pos = 0;

		for (DataCanal dataCanal : log.getListaDados())
		{

			boolean valorAtual = dataCanal.isSelecionado();
			boolean novoValor = false;

			if (dataCanal.getCanal().getId() == idCanal)
			{
				novoValor = true;
			}

			// Only rows whose flag actually changes are repainted. A whole-row event is used
			// because the bold state shows in both the description cell and the value cell. An id
			// that matches no channel clears every selection, and every channel sharing the id
			// becomes selected.
			if (valorAtual != novoValor)
			{
				dataCanal.setSelecionado(novoValor);
				fireTableRowsUpdated(pos, pos);
			}

			++pos;
		}
	}

	public void setPosicao(int posicao)
	{
		int pos = 0;

		for (DataCanal dataCanal : log.getListaDados())
		{
			float[] valores = dataCanal.getValores();

			// A channel with fewer samples than posicao keeps its previous current value; for
			// example, posicao 5 leaves a channel with 3 samples unchanged.
			if (posicao < valores.length)
			{
				dataCanal.setValorAtual(dataCanal.getValores()[posicao]);
				fireTableCellUpdated(pos, CanalInfoColumnEnum.VALOR.ordinal());
			}

			++pos;
		}
	}
}
