package br.com.galnotix.ecofuelmanager.util.debugmapa;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only model over the rows of MotorMapa.debug(), one per map value. The list is kept as given;
 * the screen builds a new model on every load instead of changing it.
 */
@SuppressWarnings("serial")
public class DebugMapaTableModel extends AbstractTableModel {

    private static final String[] COLUNAS = { "Nome", "Raw", "Convertido", "Chr", "Posição" };

    private final List<DebugMapa> lista;

    public DebugMapaTableModel(List<DebugMapa> lista) {
        this.lista = lista;
    }

    @Override
    public int getRowCount() {
        return lista.size();
    }

    @Override
    public int getColumnCount() {
        return COLUNAS.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return COLUNAS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 1 || columnIndex == 4 ? Integer.class : String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        DebugMapa item = lista.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return item.getNome();
            case 1:
                return item.getValorRaw();
            case 2:
                return item.getValorConvertido();
            case 3:
                return item.getChr();
            default:
                return item.getPosicao();
        }
    }
}
