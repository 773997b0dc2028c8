/*
 * Paints cells of a table backed by MonitorTableModel, reading each row's MonitorItem to choose
 * alignment, font and colours. Header rows are dark, label cells take the item's own colour, and
 * other cells show, by priority, an alert colour, the selection colour, grey striping or the
 * default background. Each cell's text is reused as its tooltip.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.table;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class MonitorTableRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass sets the text and default colours first; everything below overrides them
        // on that shared label.
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        MonitorTableModel model = (MonitorTableModel) table.getModel();
        // The view row is used as a model row, which holds only while the table is neither sorted
        // nor filtered.
        MonitorItem item = model.getByRow(row);
        MonitorColunaEnum col = MonitorColunaEnum.values()[column];
        switch (col) {
            case FLAG:
                component.setHorizontalAlignment(JLabel.CENTER);
                break;
            case VALOR:
            case VALOR_MINIMO:
            case VALOR_MAXIMO:
                component.setHorizontalAlignment(JLabel.RIGHT);
                break;
            default:
                component.setHorizontalAlignment(JLabel.LEFT);
                break;
        }
        // Fonts are rebuilt from Table.font on every call because the shared label keeps the font
        // of the previous cell it painted.
        Font f = UIManager.getFont("Table.font");
        if (col == MonitorColunaEnum.VALOR) {
            // Values are bold and 2 points larger, and the flag triangle uses bold Arial 3 points
            // larger.
            component.setFont(f.deriveFont(Font.BOLD).deriveFont((float) f.getSize() + 2));
        } else if (col == MonitorColunaEnum.FLAG) {
            component.setFont(new Font("Arial", Font.BOLD, f.getSize() + 3));
        } else if(col == MonitorColunaEnum.ROTULO) {
            component.setFont(f.deriveFont(Font.BOLD));
        } else {
            component.setFont(f);
        }
        if (item.isGrupo()) {
            component.setBackground(new Color(51, 51, 51));
            component.setForeground(Color.WHITE);
        } else if (col == MonitorColunaEnum.ROTULO && !item.isLinhaEmBranco()) {
            component.setBackground(item.getCorRotulo());
            component.setForeground(new Color(51, 51, 51));
        } else {
            boolean printaAlerta = item.isEmAlerta() && item.getCorAlerta() != null;
            // A row with a coloured alert keeps its alert colour when selected, and the flag
            // column never shows the selection colour.
            if (isSelected && !printaAlerta && col != MonitorColunaEnum.FLAG) {
                if (hasFocus) {
                    component.setBackground(UIManager.getColor("Table.selectionBackground"));
                    component.setForeground(UIManager.getColor("Table.focusCellForeground"));
                } else {
                    component.setBackground(UIManager.getColor("Table.selectionBackground"));
                    component.setForeground(UIManager.getColor("Table.selectionForeground"));
                }
            } else {
                if (item.isLinhaEmBranco()) {
                    component.setBackground(UIManager.getColor("Table.background"));
                } else if (printaAlerta) {
                    if (isSelected) {
                        component.setBackground(getCorClara(item.getCorAlerta()));
                    } else {
                        component.setBackground(item.getCorAlerta());
                    }
                } else if (item.isZebrado() && col != MonitorColunaEnum.FLAG) {
                    component.setBackground(new Color(221, 221, 221));
                } else {
                    component.setBackground(UIManager.getColor("Table.background"));
                }
                // White text is used on alert backgrounds, except on AlertaColor.AMARELO and on
                // the lighter selected version.
                if(printaAlerta && !isSelected && item.getCorAlerta() != AlertaColor.AMARELO) {
                    component.setForeground(Color.WHITE);
                } else {
                    component.setForeground(UIManager.getColor("Table.foreground"));
                }
            }
        }
        // Setting the tooltip to the cell's text shows the full value when the column is too
        // narrow to display it.
        component.setToolTipText(component.getText());
        return component;
    }

    /**
     * Keeps the alert's RGB with alpha 80 out of 255, so the selection colour painted underneath
     * shows through.
     */
    private Color getCorClara(Color cor) {
        return new Color(cor.getRed(), cor.getGreen(), cor.getBlue(), 80);
    }
}
