package br.com.galnotix.ecofuelmanager.gui.chart.linha;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the formatted values centred under their chart points.
 */
public class GraficoTableCellRenderer extends DefaultTableCellRenderer {

  public GraficoTableCellRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
  }
}
