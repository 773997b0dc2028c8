package br.com.galnotix.ecofuelmanager.gui.chart.linha;

import java.text.DecimalFormat;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The single row under the chart: one column per item, showing its value with the chart's format.
 * The header is the item's label, or the matching entry of rotulos when a list is given. Cells are
 * edited through the chart's field, whose trigger writes the item and the map, so setValueAt keeps
 * the inherited no-op.
 */
public class GraficoTableModel extends AbstractTableModel {

  private final List<ItemGraficoLinha> itens;
  private DecimalFormat formatValor;
  private final List<String> rotulos;

  public GraficoTableModel(List<ItemGraficoLinha> itens, DecimalFormat formatValor, List<String> rotulos) {
    this.itens = itens;
    this.formatValor = formatValor;
    this.rotulos = rotulos;
  }

  public void setFormatValor(DecimalFormat formatValor) {
    this.formatValor = formatValor;
    // Repaints the row without clearing the table's selection.
    fireTableRowsUpdated(0, 0);
  }

  public ItemGraficoLinha getItem(int coluna) {
    return itens.get(coluna);
  }

  @Override
  public int getRowCount() {
    return 1;
  }

  @Override
  public int getColumnCount() {
    return itens.size();
  }

  @Override
  public String getColumnName(int coluna) {
    if (rotulos != null && coluna < rotulos.size())
      return rotulos.get(coluna);
    return itens.get(coluna).getValorX();
  }

  @Override
  public Class<?> getColumnClass(int coluna) {
    return String.class;
  }

  @Override
  public boolean isCellEditable(int linha, int coluna) {
    return true;
  }

  @Override
  public Object getValueAt(int linha, int coluna) {
    return formatValor.format(itens.get(coluna).getValorY());
  }
}
