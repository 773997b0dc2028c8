package br.com.galnotix.ecofuelmanager.gui.chart.linha;

import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell of the chart table with the chart's own field. The field's trigger writes each
 * change to the item and the map, so stopping the edit writes nothing more: GraficoLinha stops it
 * after moving the selection, when a write would reach the newly selected item.
 */
public class GraficoTableCellEditor extends AbstractCellEditor implements TableCellEditor {

  private final TxtCampo txtCampo;

  public GraficoTableCellEditor(TxtCampo txtCampo) {
    this.txtCampo = txtCampo;
  }

  /**
   * Loads the item's value into the field with the trigger off, so opening the editor changes
   * nothing in the map.
   */
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    ItemGraficoLinha item = ((GraficoTableModel) table.getModel()).getItem(column);
    try {
      txtCampo.setExecutarGatilhoAlteracaoValores(false);
      if (txtCampo instanceof TxtInt)
        ((TxtInt) txtCampo).setValue((int) item.getValorY());
      else if (txtCampo instanceof TxtDouble)
        ((TxtDouble) txtCampo).setValue(item.getValorY());
    } finally {
      txtCampo.setExecutarGatilhoAlteracaoValores(true);
    }
    return txtCampo;
  }

  @Override
  public Object getCellEditorValue() {
    return txtCampo.getText();
  }
}
