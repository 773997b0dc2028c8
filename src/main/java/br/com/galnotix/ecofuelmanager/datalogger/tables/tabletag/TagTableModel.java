/*
 * Shows the tags of a Log as a read-only table of position and name, one row per entry of the
 * Log's tag list. The Log can be swapped through setLog, which fires a full refresh so attached
 * tables reread rows and cells. A null Log gives an empty table with no columns.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tabletag;

import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;

import javax.swing.table.DefaultTableModel;

public class TagTableModel extends DefaultTableModel {

    /**
     * May be null, in which case the table reports no rows or columns; replaced through setLog.
     */
    private Log log;

    public TagTableModel(Log log) {
        this.log = log;
    }

    @Override
    public int getRowCount() {
        if (log == null)
            return 0;
        // The row index is the position in the Log's tag list.
        return log.getListaTags().size();
    }

    @Override
    public int getColumnCount() {
        if (log == null)
            return 0;
        return TagTableColumnEnum.values().length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        TagTableColumnEnum column = TagTableColumnEnum.values()[columnIndex];
        Class<?> type;
        switch (column) {
            case POSICAO:
                type = Float.class;
                break;
            case NOME:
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
        TagTableColumnEnum coluna = TagTableColumnEnum.values()[column];
        String titulo = "";
        switch (coluna) {
            case POSICAO:
                titulo = "Posição (s)";
                break;
            case NOME:
                titulo = "Nome";
                break;
        }
        return titulo;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TagTableColumnEnum coluna = TagTableColumnEnum.values()[columnIndex];
        Tag tag = log.getListaTags().get(rowIndex);
        Object retorno = null;
        switch (coluna) {
            case POSICAO:
                // Formats the position with two decimals in the default locale, e.g. 12.5 shows as
                // 12.50, or 12,50 where that locale uses a comma.
                retorno = String.format("%.02f", tag.getPosicao());
                break;
            case NOME:
                retorno = tag.getNome();
                break;
        }
        return retorno;
    }

    /**
     * fireTableDataChanged makes attached tables reread rows and cells; passing null empties the
     * table.
     */
    public void setLog(Log log) {
        this.log = log;
        fireTableDataChanged();
    }
}
