package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a channel's color as a swatch, framed by the row's background. A plain JLabel is used
 * because DefaultTableCellRenderer would keep the last swatch color as the background of the next
 * rows.
 */
public class ColorCanalInfoTableRenderer extends JLabel implements TableCellRenderer
{
	public ColorCanalInfoTableRenderer()
	{
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Color fundoLinha = isSelected ? table.getSelectionBackground() : table.getBackground();
		setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3, fundoLinha));
		setBackground((Color) value);

		return this;
	}
}
