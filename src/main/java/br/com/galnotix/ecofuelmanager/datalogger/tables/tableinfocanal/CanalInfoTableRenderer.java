package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Text cells of the channel table (the unit), in bold on the selected channel's row like the
 * description and the value.
 */
public class CanalInfoTableRenderer extends DefaultTableCellRenderer
{
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		JComponent component = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The view row indexes the log list, as in DescricaoCanalInfoTableRenderer.
		CanalInfoTableModel model = (CanalInfoTableModel) table.getModel();
		DataCanal dataCanal = model.getLog().getListaDados().get(row);

		if (dataCanal.isSelecionado())
		{
			component.setFont(component.getFont().deriveFont(Font.BOLD));
		}
		else
		{
			component.setFont(component.getFont().deriveFont(Font.PLAIN));
		}

		return component;
	}
}
