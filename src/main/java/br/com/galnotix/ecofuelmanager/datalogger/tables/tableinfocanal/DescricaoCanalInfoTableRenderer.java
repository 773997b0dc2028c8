/*
 * Draws the description cell of a table backed by CanalInfoTableModel, in bold for the channel
 * flagged as selected, with the cell value as a tooltip.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DescricaoCanalInfoTableRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JComponent component = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		CanalInfoTableModel model = (CanalInfoTableModel) table.getModel();
		// The view row index is used directly as the index into the Log list.
		DataCanal dataCanal = model.getLog().getListaDados().get(row);

		if (dataCanal.isSelecionado())
		{
			// The super call has already reset the font to the table's font, so deriving from it
			// on each call cannot carry bold over from another cell.
			component.setFont(component.getFont().deriveFont(Font.BOLD));
		}
		else
		{
			component.setFont(component.getFont().deriveFont(Font.PLAIN));
		}
		
		component.setToolTipText(String.valueOf(value));

		((JLabel) component).setText(" " + dataCanal.getCanal().getDescricao());

		return component;
	}
}
