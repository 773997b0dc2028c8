/*
 * Backs a table of channels in which only the checkbox column can be edited. The channel rows are
 * built once from the remote monitor's default channels, each resolved to a Canal through
 * CanalProvider, and the selection starts from the channel ids stored in the configuration.
 * Selection is kept as a list of ids apart from the rows, and each checkbox is derived from
 * membership in that list. Toggling one checkbox updates the list and then runs the registered
 * listener, while selecting or clearing all updates it and fires a full table refresh instead.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableselcanal;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.DefaultTableModel;

public class SelCanalTableModel extends DefaultTableModel {

    /**
     * Row source, filled once in the constructor; a row index is the position in this list.
     */
    private final List<Canal> canais = new ArrayList<>();
    /**
     * Ids of checked channels; the add paths here skip ids already present, while the initial
     * configuration ids are added as they come.
     */
    private final List<Integer> canaisSelecionados = new ArrayList<>();

    /**
     * Optional callback run after a single checkbox change; null means no notification.
     */
    private Runnable canalSelecionadoListener;


    public SelCanalTableModel() {
        CanalProvider canalProvider = CanalProvider.getInstance();
        // Each default channel's getValue is the lookup key for CanalProvider.procurar, and the
        // rows keep the monitor's order.
        canais.addAll(
                DataloggerRemotoMonitor.getInstance().getCanaisPadrao(false)
                        .stream()
                        .map(canal -> canalProvider.procurar(canal.getValue()))
                        .collect(Collectors.toList())
        );
        // addAll copies the ids into this model's own list, so later toggles change that list
        // rather than the configuration's list.
        canaisSelecionados.addAll(GerenciadorConfiguracao.getCurrentInstance().getCanaisSelecionadosDatalogger());
    }

    @Override
    public int getRowCount() {
        if (canais == null)
            return 0;
        return canais.size();
    }

    @Override
    public int getColumnCount() {
        if (canais == null)
            return 0;
        return SelCanalTableColumnEnum.values().length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the SELECAO column accepts edits, so the table's editor calls setValueAt for that
        // column alone.
        return columnIndex == SelCanalTableColumnEnum.SELECAO.ordinal();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        SelCanalTableColumnEnum column = SelCanalTableColumnEnum.values()[columnIndex];
        Class<?> type;
        switch (column) {
            case SELECAO:
                type = Boolean.class;
                break;
            case COR:
                type = Color.class;
                break;
            case CANAL:
                type = String.class;
                break;
            case UNIDADE:
                type = String.class;
                break;
            default:
                type = String.class;
                break;
        }
        return type;
    }

    @Override
    public String getColumnName(int column) {
        SelCanalTableColumnEnum coluna = SelCanalTableColumnEnum.values()[column];
        String titulo = "";
        switch (coluna) {
            case SELECAO:
                // The checkbox column gets a null header rather than empty text.
                titulo = null;
                break;
            case COR:
                titulo = "";
                break;
            case CANAL:
                titulo = "Canal";
                break;
            case UNIDADE:
                titulo = "";
                break;
        }
        return titulo;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        SelCanalTableColumnEnum coluna = SelCanalTableColumnEnum.values()[columnIndex];
        Canal canal = canais.get(rowIndex);
        Object retorno = null;
        switch (coluna) {
            case SELECAO:
                // The checked state is computed from id membership, so it always mirrors
                // canaisSelecionados.
                retorno = canaisSelecionados.contains(canal.getId());
                break;
            case COR:
                retorno = canal.getCor();
                break;
            case CANAL:
                retorno = canal.getDescricao();
                break;
            case UNIDADE:
                retorno = canal.getUnidadeMedida();
                break;
        }
        return retorno;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        SelCanalTableColumnEnum coluna = SelCanalTableColumnEnum.values()[column];
        Canal canal = canais.get(row);
        // aValue is expected to be a non-null Boolean, which the Boolean column class leads the
        // checkbox editor to supply.
        boolean selecao = (boolean) aValue;

        if (coluna == SelCanalTableColumnEnum.SELECAO) {
            // Checking adds the id only if absent; unchecking wraps it in an Integer so
            // List.remove deletes by value rather than by index, removing one occurrence.
            if (selecao) {
                if (!canaisSelecionados.contains(canal.getId()))
                    canaisSelecionados.add(canal.getId());
            } else
                canaisSelecionados.remove(new Integer(canal.getId()));
            // The listener runs after every toggle, whether or not the list actually changed.
            if (canalSelecionadoListener != null)
                canalSelecionadoListener.run();
        }
    }

    /**
     * Applies the same add-if-absent or remove-by-value rule to every row's channel, then fires
     * one data-changed event so all checkboxes repaint; the single-change listener is not run.
     */
    public void selecionarTodos(boolean seleciona) {
        for (Canal canal : canais) {
            if (seleciona) {
                if (!canaisSelecionados.contains(canal.getId()))
                    canaisSelecionados.add(canal.getId());
            } else
                canaisSelecionados.remove(new Integer(canal.getId()));
        }
        fireTableDataChanged();
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setCanalSelecionadoListener(Runnable canalSelecionadoListener) {
        this.canalSelecionadoListener = canalSelecionadoListener;
    }


    /**
     * Stops at the first row whose id is not selected; an empty channel list gives true.
     */
    public boolean isTodosSelecionados() {
        boolean todosSelecionados = true;
        for (Canal canal : canais) {
            if (!canaisSelecionados.contains(canal.getId())) {
                todosSelecionados = false;
                break;
            }
        }
        return todosSelecionados;
    }

    /**
     * Returns the internal list itself, so a caller's changes alter the rows without firing any
     * table event.
     */
    public List<Canal> getCanais() {
        return canais;
    }

    /**
     * Returns the live selection list; changes through it show in the checkboxes only after the
     * table repaints.
     */
    public List<Integer> getCanaisSelecionados() {
        return canaisSelecionados;
    }
}
