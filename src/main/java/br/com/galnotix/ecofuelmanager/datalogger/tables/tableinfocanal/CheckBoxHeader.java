package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Column header drawn as a "select all" check box. A click on that header toggles it, and the
 * listener receives the change with this check box as source. setSelected also reaches the
 * listener, so callers that sync the header from code must tell the two apart.
 */
public class CheckBoxHeader extends JCheckBox implements TableCellRenderer
{
	/**
	 * View index of the column this header was last drawn for.
	 */
	private int coluna = -1;
	private JTableHeader header;

	public CheckBoxHeader(ItemListener itemListener)
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(true);
		addItemListener(itemListener);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		coluna = column;

		// The header exists only once the table draws it, so the click listener is added here,
		// once per header.
		if (table != null && table.getTableHeader() != header)
		{
			header = table.getTableHeader();
			if (header != null)
			{
				header.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						tratarClique(e);
					}
				});
			}
		}

		if (header != null)
		{
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));

		return this;
	}

	private void tratarClique(MouseEvent e)
	{
		if (!isEnabled() || header.columnAtPoint(e.getPoint()) != coluna)
		{
			return;
		}
		setSelected(!isSelected());
		header.repaint();
	}
}
