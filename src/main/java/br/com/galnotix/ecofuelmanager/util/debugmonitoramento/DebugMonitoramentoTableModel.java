/*
 * Read-only Swing TableModel that shows a list of DebugMonitoramento rows, with one column per
 * DebugMonitoramentoColunaEnum constant in declaration order. It manages its own listeners and
 * fires events itself. setLista replaces the whole list and reports a full-table change.
 * atualizarValor finds a row by id, rewrites only the cells whose value changed and sends one cell
 * event per change, so listeners repaint just those cells.
 */
package br.com.galnotix.ecofuelmanager.util.debugmonitoramento;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class DebugMonitoramentoTableModel implements TableModel {

    /**
     * Listeners registered through addTableModelListener; setLista and atualizarValor notify them
     * directly.
     */
    private List<TableModelListener> eventos = new ArrayList<>();

    /**
     * The list passed to setLista is kept by reference. Changes the caller later makes to it reach
     * the table only through another setLista or an atualizarValor call.
     */
    private List<DebugMonitoramento> lista = new ArrayList<>();

    @Override
    public int getRowCount() {
        return lista.size();
    }

    @Override
    public int getColumnCount() {
        return DebugMonitoramentoColunaEnum.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        String nome;
        // columnIndex is used as the enum ordinal; an index outside the six columns throws
        // ArrayIndexOutOfBoundsException.
        final DebugMonitoramentoColunaEnum col = DebugMonitoramentoColunaEnum.values()[columnIndex];
        switch (col) {
            case ID:
                nome = "ID";
                break;
            case NOME:
                nome = "Nome";
                break;
            case RAW:
                nome = "Raw";
                break;
            case RAW_HEX:
                nome = "Hex";
                break;
            case CONVERTER:
                nome = "Converter";
                break;
            case UNIDADE_MEDIDA:
                nome = "Unidade de Medida";
                break;
            // Every constant is handled above; the default case only gives nome a definite value
            // for the compiler.
            default:
                nome = "";
        }
        return nome;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object retorno;
        final DebugMonitoramento item = lista.get(rowIndex);
        final DebugMonitoramentoColunaEnum col = DebugMonitoramentoColunaEnum.values()[columnIndex];
        switch (col) {
            case ID:
                // Throws NullPointerException if the row's id was never set.
                retorno = item.getId().name();
                break;
            case NOME:
                retorno = item.getNome();
                break;
            case RAW:
                retorno = item.getRaw();
                break;
            case RAW_HEX:
                retorno = item.getRawHex();
                break;
            case CONVERTER:
                retorno = item.getConverter();
                break;
            case UNIDADE_MEDIDA:
                retorno = item.getUnidadeMedida();
                break;
            default:
                retorno = null;
        }
        return retorno;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        eventos.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        eventos.remove(l);
    }

    public void setLista(List<DebugMonitoramento> lista) {
        this.lista = lista;
        // A TableModelEvent carrying only the source means all rows changed, so listeners re-read
        // the row count and every cell.
        eventos.forEach(e -> e.tableChanged(new TableModelEvent(this)));
    }

    public void atualizarValor(MonitoramentoEnum id, String raw, String rawHex, String converter) {
        DebugMonitoramento item = null;
        int row = 0;
        // Linear search by enum identity; the first matching row wins. An id that is not in the
        // list leaves item null, and then nothing is updated and no event fires.
        for (int i = 0; i < lista.size(); i++) {
            final DebugMonitoramento listado = lista.get(i);
            if (id == listado.getId()) {
                item = listado;
                row = i;
                break;
            }
        }
        if (item != null) {
            final List<Integer> cols = new ArrayList<>();
            // The stored value must be non-null, which the "" defaults ensure. For example, raw
            // going from "12" to "13" adds column 2, the RAW ordinal.
            if (!item.getRaw().equals(raw)) {
                item.setRaw(raw);
                cols.add(DebugMonitoramentoColunaEnum.RAW.ordinal());
            }
            if (!item.getRawHex().equals(rawHex)) {
                item.setRawHex(rawHex);
                cols.add(DebugMonitoramentoColunaEnum.RAW_HEX.ordinal());
            }
            if (!item.getConverter().equals(converter)) {
                item.setConverter(converter);
                cols.add(DebugMonitoramentoColunaEnum.CONVERTER.ordinal());
            }
            // Copied because the lambda below needs an effectively final row.
            final int finalRow = row;
            // Fires one single-cell event per changed column. If raw and rawHex change on row 3,
            // listeners get (3,3,2) and then (3,3,3). When no value differs, no event fires; nome
            // and unidadeMedida are never touched here.
            cols.forEach(c -> eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, finalRow, finalRow, c))));
        }
    }

    public DebugMonitoramento getByRow(int row) {
        // row is a model index and must lie within 0 to getRowCount()-1, or List.get throws.
        return lista.get(row);
    }
}
