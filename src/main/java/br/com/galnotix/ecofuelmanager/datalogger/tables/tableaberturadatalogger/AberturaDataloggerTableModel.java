package br.com.galnotix.ecofuelmanager.datalogger.tables.tableaberturadatalogger;

import br.com.galnotix.ecofuelmanager.datalogger.util.FormataTempo;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcu;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

/**
 * Logs stored in the ECU, one row each, with a check box to pick the ones to download.
 */
public class AberturaDataloggerTableModel extends AbstractTableModel {

    private List<LogEcu> logs = new ArrayList<>();
    private final List<LogEcu> logsSelecionados = new ArrayList<>();

    /**
     * The list is kept, not copied, so removerItem also removes from the caller's list and row i
     * stays logs.get(i) for the caller. Every check is cleared.
     */
    public void setLogs(List<LogEcu> logs) {
        this.logs = logs;
        logsSelecionados.clear();
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return logs.size();
    }

    @Override
    public int getColumnCount() {
        return AberturaDataloggerTableColumnEnum.values().length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == AberturaDataloggerTableColumnEnum.SELECAO.ordinal();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == AberturaDataloggerTableColumnEnum.SELECAO.ordinal())
            return Boolean.class;
        return String.class;
    }

    @Override
    public String getColumnName(int column) {
        String titulo = "";
        switch (AberturaDataloggerTableColumnEnum.values()[column]) {
            case LOG:
                titulo = "Log";
                break;
            case FREQUENCIA:
                titulo = "Frequência";
                break;
            case CANAIS:
                titulo = "Canais";
                break;
            case TEMPO:
                titulo = "Tempo";
                break;
            default:
                break;
        }
        return titulo;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LogEcu log = logs.get(rowIndex);
        Object retorno = null;
        switch (AberturaDataloggerTableColumnEnum.values()[columnIndex]) {
            case SELECAO:
                retorno = logsSelecionados.contains(log);
                break;
            case LOG:
                retorno = String.format("#%d", log.getNumLog());
                break;
            case FREQUENCIA:
                retorno = String.format("%d Hz", log.getFrequencia());
                break;
            case CANAIS:
                retorno = String.valueOf(log.getNumeroCanais());
                break;
            case TEMPO:
                retorno = FormataTempo.formatarTempo(log.getFrequencia(), log.getQtdAmostras());
                break;
        }
        return retorno;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex != AberturaDataloggerTableColumnEnum.SELECAO.ordinal())
            return;
        LogEcu log = logs.get(rowIndex);
        logsSelecionados.remove(log);
        if ((Boolean) aValue)
            logsSelecionados.add(log);
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    /**
     * Checks every row, or clears them all when every row was already checked.
     *
     * @return whether the rows ended up checked
     */
    public boolean selecionarTodos() {
        boolean marcar = logsSelecionados.size() < logs.size();
        logsSelecionados.clear();
        if (marcar)
            logsSelecionados.addAll(logs);
        // Only the check column changes, so the selected row is kept.
        if (!logs.isEmpty())
            fireTableRowsUpdated(0, logs.size() - 1);
        return marcar;
    }

    /**
     * Checked logs in row order, in a new list the caller may change.
     */
    public List<LogEcu> getLogsSelecionados() {
        return logs.stream().filter(logsSelecionados::contains).collect(Collectors.toCollection(ArrayList::new));
    }

    public void removerItem(int posicao) {
        logsSelecionados.remove(logs.remove(posicao));
        fireTableRowsDeleted(posicao, posicao);
    }
}
