/*
 * Cell renderer for the quick-monitor table that picks alignment, font and colours from the row's
 * MonitorItem and the column. Group rows are drawn dark. Rows in alert use their alert colour,
 * even when selected. The remaining rows use the selection colours or alternate between the
 * default and light-grey backgrounds by their stripe flag. Each cell's text is also set as its
 * tooltip.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaColor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.table.MonitorItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class MonitorRapidoTableRenderer extends DefaultTableCellRenderer {

    public MonitorRapidoTableRenderer() {

        super();

    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The same label is reused for every cell, so alignment, font and colours are set on each
        // call, or values from the previous cell would carry over.
        JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        MonitorRapidoTableModel model = (MonitorRapidoTableModel) table.getModel();
        MonitorItem item = model.getByRow(row);

        MonitorRapidoColunaEnum col = MonitorRapidoColunaEnum.values()[column];

        if (col == MonitorRapidoColunaEnum.VALOR) {

            component.setHorizontalAlignment(JLabel.RIGHT);

        } else {

            component.setHorizontalAlignment(JLabel.LEFT);

        }

        Font f = UIManager.getFont("Table.font");

        if (col == MonitorRapidoColunaEnum.VALOR) {

            // The value column is bold and two points larger, so a 12-point table font gives 14.
            component.setFont(f.deriveFont(Font.BOLD).deriveFont(f.getSize() + 2F));

        } else {

            component.setFont(f);

        }

        if (item.isGrupo()) {

            component.setBackground(new Color(51, 51, 51));
            component.setForeground(Color.WHITE);

        } else {

            // Alert colouring needs both the flag and a colour. It also takes priority over the
            // selection colours.
            boolean printaAlerta = item.isEmAlerta() && item.getCorAlerta() != null;

            if (isSelected && !printaAlerta) {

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

                } else {

                    if (printaAlerta) {

                        component.setBackground(item.getCorAlerta());

                    } else {

                        // Striped rows get light grey; the others get the default table
                        // background.
                        if (!item.isZebrado()) {

                            component.setBackground(UIManager.getColor("Table.background"));

                        } else {

                            component.setBackground(new Color(221, 221, 221));

                        }

                    }

                    // Compares by reference with AlertaColor.AMARELO: alert rows use white text,
                    // except yellow ones, which keep the default text colour.
                    if (printaAlerta && item.getCorAlerta() != AlertaColor.AMARELO) {

                        component.setForeground(Color.WHITE);

                    } else {

                        component.setForeground(UIManager.getColor("Table.foreground"));

                    }

                }

            }

        }

        // The tooltip repeats the cell text, so text cut off by a narrow column can still be read.
        component.setToolTipText(component.getText());

        return component;

    }

}
