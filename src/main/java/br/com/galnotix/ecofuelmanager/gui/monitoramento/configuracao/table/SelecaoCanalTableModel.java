/*
 * A read-only table model with two columns. Each row is one Canal from CanalMonitorProvider's
 * list: column DESCRICAO shows its title and the other column its unit. Both columns are chosen by
 * matching the column index against SelecaoCanalColumnTableEnum.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.configuracao.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only list of the monitoring channels, one row per channel in CanalMonitorProvider order.
 */
@SuppressWarnings("serial")
public class SelecaoCanalTableModel extends AbstractTableModel {

    private final List<Canal> lista = CanalMonitorProvider.getInstance().getLista();

    @Override
    public int getRowCount() {
        return lista.size();
    }

    @Override
    public int getColumnCount() {
        return SelecaoCanalColumnTableEnum.values().length;
    }

    @Override
    public String getColumnName(int column) {
        // Any column other than DESCRICAO is named "Unidade". An index past the enum throws
        // ArrayIndexOutOfBoundsException.
        return SelecaoCanalColumnTableEnum.values()[column] == SelecaoCanalColumnTableEnum.DESCRICAO ? "Descrição" : "Unidade";
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex indexes the list directly, so row 0 is the provider's first channel.
        Canal canal = lista.get(rowIndex);
        return SelecaoCanalColumnTableEnum.values()[columnIndex] == SelecaoCanalColumnTableEnum.DESCRICAO ? canal.getTitulo() : canal.getUnidadeMedida();
    }

    /**
     * The argument is a row index; an index outside the rows throws.
     */
    public Canal getCanalByIndice(int indice) {
        return lista.get(indice);
    }
}
