/*
 * Draws Boolean cells through a delegate renderer given at construction and tints unselected odd
 * rows with the look-and-feel alternate row color. Any other value gets the standard label
 * rendering.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class BooleanCanalInfoTableRenderer extends DefaultTableCellRenderer
{

	TableCellRenderer booleanRenderer;

	public BooleanCanalInfoTableRenderer(TableCellRenderer booleanRenderer)
	{
		this.booleanRenderer = booleanRenderer;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The runtime type of the value decides which renderer draws the cell, not the column
		// class, so a null value falls through to the plain label.
		if (value instanceof Boolean)
		{
			JComponent component = (JComponent) booleanRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (!isSelected)
			{
				// Rows 1, 3, 5 and so on get the alternate color. Even rows keep whatever
				// background the delegate set.
				if (row % 2 != 0)
				{
					component.setBackground(UIManager.getColor("Table.alternateRowColor"));
				}
			}

			return component;
		}
		else
		{
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

}
