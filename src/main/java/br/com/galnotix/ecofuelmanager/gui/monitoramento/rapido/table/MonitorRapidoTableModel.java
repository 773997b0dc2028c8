/*
 * Table model for the quick-monitor table, backed by a list of MonitorItem rows and a list of
 * listeners. setLista replaces the rows, numbers them, sets their alternating stripe flag and
 * signals a full table change. setarValores updates every row that carries a given channel id. It
 * fires events only for what actually changed: a whole-row update when the alert state or colour
 * changed, otherwise one event per changed cell. getByRow gives the renderer and the click handler
 * direct access to a row's item.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.table.MonitorItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class MonitorRapidoTableModel implements TableModel {

    /**
     * Listeners that are notified by hand; JTable registers itself here when it sets the model.
     */
    private List<TableModelListener> eventos = new ArrayList<>();
    private List<MonitorItem> lista = new ArrayList<>();

    @Override
    public int getRowCount() {

        return lista.size();

    }

    @Override
    public int getColumnCount() {

        // Adding an enum constant adds a column.
        return MonitorRapidoColunaEnum.values().length;

    }

    @Override
    public String getColumnName(int columnIndex) {

        MonitorRapidoColunaEnum col = MonitorRapidoColunaEnum.values()[columnIndex];

        String nome;

        switch (col) {
        case PARAMETRO:
            nome = "Parâmetro";
            break;
        case VALOR:
            nome = "Valor";
            break;
        case UNIDADE:
            nome = "Unidade";
            break;
        default:
            nome = "";
            break;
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

        MonitorRapidoColunaEnum col = MonitorRapidoColunaEnum.values()[columnIndex];

        MonitorItem item = lista.get(rowIndex);

        Object valor;

        // Spacer rows read as empty in every column.
        if (item.isLinhaEmBranco()) {

            valor = "";

        } else {

            switch (col) {

            case PARAMETRO:
                valor = item.getParametro();
                break;
            case VALOR:
                valor = item.getValor();
                break;
            case UNIDADE:
                valor = item.getUnidadeMedida();
                break;
            default:
                valor = "";
                break;

            }

        }

        return valor;

    }

    /**
     * Does nothing, since isCellEditable rejects every cell.
     */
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

    /**
     * The list is copied, but the items stay shared with the caller. Stripes alternate from false
     * at index 0, so rows 1 and 3 are striped and rows 0, 2 and 4 are not. The full-change event
     * makes the table re-read the row count.
     */
    public void setLista(List<MonitorItem> lista) {

        this.lista = new ArrayList<>(lista);

        MonitorItem grupoAtual = null;

        boolean zebrado = false;

        for (int i = 0; i < lista.size(); i++) {

            MonitorItem item = lista.get(i);

            item.setOrdem(i);
            item.setZebrado(zebrado);

            zebrado = !zebrado;

        }

        eventos.forEach(e -> e.tableChanged(new TableModelEvent(this)));

    }

    /**
     * Updates every row whose item has this id; if no row matches, it returns without firing
     * events.
     */
    public void setarValores(MonitoramentoEnum id, String valor, String valorMinimo, String valorMaximo, String parametro, String unidadeMedida, boolean emAlerta, Color corAlerta) {

        List<Integer> rows = getRowById(id);

        if (rows.size() == 0) {

            return;

        }

        for (int row : rows) {

            List<MonitorRapidoColunaEnum> colunas = new ArrayList<>();

            MonitorItem item = lista.get(row);

            // The value is always compared. A null parametro or unidadeMedida means the current
            // text is kept.
            if (!item.getValor().equals(valor)) {

                item.setValor(valor);
                colunas.add(MonitorRapidoColunaEnum.VALOR);

            }

            if (parametro != null && !item.getParametro().equals(parametro)) {

                item.setParametro(parametro);
                colunas.add(MonitorRapidoColunaEnum.PARAMETRO);

            }

            if (unidadeMedida != null && !item.getUnidadeMedida().equals(unidadeMedida)) {

                item.setUnidadeMedida(unidadeMedida);
                colunas.add(MonitorRapidoColunaEnum.UNIDADE);

            }

            boolean alteracaoAlertaCor = false;

            if (item.isEmAlerta() != emAlerta) {

                item.setEmAlerta(emAlerta);
                alteracaoAlertaCor = true;

            }

            if (!Objects.equals(item.getCorAlerta(), corAlerta)) {

                item.setCorAlerta(corAlerta);
                alteracaoAlertaCor = true;

            }

            // The alert state and colour change the renderer's colours on every cell, so the whole
            // row is refreshed. Otherwise, for example, a change of value alone fires one event
            // for the VALOR cell, and nothing changed fires none.
            if (alteracaoAlertaCor) {

                eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, row)));

            } else {

                colunas.forEach(c -> eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, row, row, c.ordinal()))));

            }

        }

    }

    /**
     * Throws for an index outside the current rows.
     */
    public MonitorItem getByRow(int row) {

        return lista.get(row);

    }

    /**
     * Linear scan comparing enum identity; a channel added twice yields both row indexes.
     */
    private List<Integer> getRowById(MonitoramentoEnum id) {

        List<Integer> rows = new ArrayList<>();

        int qtd = lista.size();

        for (int i = 0; i < qtd; i++) {

            if (lista.get(i).getId() == id) {

                rows.add(i);

            }

        }

        return rows;

    }

}
