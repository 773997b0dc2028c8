package br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the time of a minimum or maximum, already formatted by MinMaxTableModel, right aligned
 * like the values beside it.
 */
public class PosMinMaxTableRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        component.setHorizontalTextPosition(SwingConstants.RIGHT);
        component.setHorizontalAlignment(SwingConstants.RIGHT);
        return component;
    }
}
