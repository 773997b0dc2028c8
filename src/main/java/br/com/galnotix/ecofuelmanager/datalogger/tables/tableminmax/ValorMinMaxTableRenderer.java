/*
 * Renders min/max value cells right-aligned, formatting each value with the number pattern of its
 * row's channel and Brazilian Portuguese symbols, so the decimal separator is a comma. It reads
 * the row's DataCanal through the table's model, so it only works in a table whose model is a
 * MinMaxTableModel.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ValorMinMaxTableRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        MinMaxTableModel model = (MinMaxTableModel) table.getModel();
        DataCanal dataCanal = model.getLog().getListaDados().get(row);
        // A new DecimalFormat is built on each call because the pattern can differ from channel to
        // channel.
        DecimalFormat decimalFormat = new DecimalFormat(dataCanal.getCanal().getFormato(), new DecimalFormatSymbols(new Locale("pt", "BR")));
        // Replaces the text the superclass set; DecimalFormat.format throws
        // IllegalArgumentException if value is not a number.
        component.setText(decimalFormat.format(value));
        component.setHorizontalTextPosition(SwingConstants.RIGHT);
        component.setHorizontalAlignment(SwingConstants.RIGHT);
        return component;
    }
}
