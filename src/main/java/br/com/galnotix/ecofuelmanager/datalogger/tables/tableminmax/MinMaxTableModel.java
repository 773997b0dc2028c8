/*
 * Serves a read-only table with one row per channel data entry of a Log, showing each channel's
 * colour, description, unit, minimum and maximum values, and the formatted times at which those
 * extremes occur. Column indexes map to MinMaxTableColumnEnum by position, so the enum's order is
 * the table's column order. Times come from using each entry's stored min/max positions as indexes
 * into the TempoFrequencia time array. A null Log gives an empty table with no columns.
 */
package br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;
import br.com.galnotix.ecofuelmanager.datalogger.util.FormataTempo;

import java.awt.Color;

import javax.swing.table.DefaultTableModel;

public class MinMaxTableModel extends DefaultTableModel {

    /**
     * Source of the rows, set once in the constructor and exposed to ValorMinMaxTableRenderer
     * through getLog.
     */
    private Log log;
    /**
     * Supplies the time array that the min/max positions index into; it is only read when a time
     * column is requested.
     */
    private TempoFrequencia tempoFrequencia;

    public MinMaxTableModel(Log log, TempoFrequencia tempoFrequencia) {
        this.log = log;
        this.tempoFrequencia = tempoFrequencia;
    }

    @Override
    public int getRowCount() {
        // A null Log yields zero rows, and zero columns below, instead of failing.
        if (log == null)
            return 0;
        return log.getListaDados().size();
    }

    @Override
    public int getColumnCount() {
        if (log == null)
            return 0;
        return MinMaxTableColumnEnum.values().length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
        MinMaxTableColumnEnum column = MinMaxTableColumnEnum.values()[columnIndex];
        Class<?> type;
        switch (column) {
            case COR:
                type = Color.class;
                break;
            case CANAL:
                type = String.class;
                break;
            case UNIDADE:
                type = String.class;
                break;
            case VALOR_MIN:
                type = Float.class;
                break;
            case POS_MIN:
                type = Double.class;
                break;
            case VALOR_MAX:
                type = Float.class;
                break;
            case POS_MAX:
                type = Double.class;
                break;
            default:
                type = String.class;
                break;
        }
        return type;
    }

    @Override
    public String getColumnName(int column) {
        MinMaxTableColumnEnum coluna = MinMaxTableColumnEnum.values()[column];
        String titulo = "";
        // Colour and unit columns get empty headers, and both time columns share the title Tempo,
        // each sitting right after the value it belongs to.
        switch (coluna) {
            case COR:
                titulo = "";
                break;
            case CANAL:
                titulo = "Canal";
                break;
            case UNIDADE:
                titulo = "";
                break;
            case VALOR_MIN:
                titulo = "Mínimo";
                break;
            case POS_MIN:
                titulo = "Tempo";
                break;
            case VALOR_MAX:
                titulo = "Máximo";
                break;
            case POS_MAX:
                titulo = "Tempo";
                break;
        }
        return titulo;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MinMaxTableColumnEnum coluna = MinMaxTableColumnEnum.values()[columnIndex];
        // The row index is the position in the Log's data list, so row order follows that list.
        DataCanal dataCanal = log.getListaDados().get(rowIndex);
        Object retorno = null;
        switch (coluna) {
            case COR:
                retorno = dataCanal.getCanal().getCor();
                break;
            case CANAL:
                retorno = dataCanal.getCanal().getDescricao();
                break;
            case UNIDADE:
                retorno = dataCanal.getCanal().getUnidadeMedida();
                break;
            case VALOR_MIN:
                retorno = dataCanal.getValorMin();
                break;
            case POS_MIN:
                // The min position is used directly as an array index, e.g. position 3 picks
                // getTempos()[3], which FormataTempo turns into display text; a position outside
                // the array throws ArrayIndexOutOfBoundsException.
                retorno = FormataTempo.formatarTempo(tempoFrequencia.getTempos()[dataCanal.getPosicaoValorMin()]);
                break;
            case VALOR_MAX:
                retorno = dataCanal.getValorMax();
                break;
            case POS_MAX:
                // Same lookup as the min time, using the position of the maximum.
                retorno = FormataTempo.formatarTempo(tempoFrequencia.getTempos()[dataCanal.getPosicaoValorMax()]);
                break;
        }
        return retorno;
    }

    /**
     * Lets ValorMinMaxTableRenderer reach the DataCanal behind a row to read its channel's number
     * pattern.
     */
    public Log getLog() {
        return log;
    }
}
