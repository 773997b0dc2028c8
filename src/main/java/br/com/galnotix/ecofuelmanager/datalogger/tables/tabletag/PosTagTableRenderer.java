/*
 * Reuses the label DefaultTableCellRenderer prepares for text, colors and focus border, changing
 * only its alignment.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tabletag;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a tag position, already formatted in seconds by TagTableModel, right aligned.
 */
public class PosTagTableRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Set on every call, since one label draws every cell, so digits line up at the right
        // edge.
        component.setHorizontalAlignment(SwingConstants.RIGHT);
        return component;
    }
}
