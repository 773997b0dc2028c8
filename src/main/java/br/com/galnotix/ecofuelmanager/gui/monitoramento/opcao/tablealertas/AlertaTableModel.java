/*
 * Backs an alert table with one row per alert and one column per AlertaColumnEnum constant, read
 * by ordinal. adicionar is the only way rows appear or change. It finds the row for the incoming
 * alert, creates one only when the alert is active, and otherwise marks the existing row inactive.
 * It then fires an insert or update event so the table repaints that row. limpar empties the list,
 * and getByIndice hands a row's data to callers.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaResultado;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class AlertaTableModel extends AbstractTableModel
{
    private List<AlertaData> lista;

    public AlertaTableModel()
    {
        super();
        // Row list in display order; rows are only ever appended or all cleared.
        this.lista = new Vector<>();
    }

    @Override
    public int getRowCount()
    {
        return this.lista.size();
    }

    @Override
    public int getColumnCount()
    {
        // Column count follows the enum, and the other column methods index values() by column, so
        // reordering the constants reorders the columns.
        return AlertaColumnEnum.values().length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only the CONFIRMA column is editable; every other cell is read-only.
        return columnIndex == AlertaColumnEnum.CONFIRMA.ordinal();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        AlertaColumnEnum columnEnum = AlertaColumnEnum.values()[columnIndex];
        Class<?> clazz;
        switch (columnEnum)
        {
            case COR:
                clazz = Color.class;
                break;
            case DESCRICAO:
                clazz = String.class;
                break;
            case NUM_OCORRENCIAS:
                clazz = Integer.class;
                break;
            case ATIVO:
                clazz = Boolean.class;
                break;
            case CONFIRMA:
                clazz = Icon.class;
                break;
            default:
                clazz = String.class;
                break;
        }

        return clazz;
    }

    @Override
    public String getColumnName(int column)
    {
        // A column outside 0 to 4 makes values()[column] throw ArrayIndexOutOfBoundsException.
        AlertaColumnEnum columnEnum = AlertaColumnEnum.values()[column];
        String retorno;
        switch (columnEnum)
        {
            case COR:
                // The colour, active and confirm columns have blank headers; only the description
                // and count columns are titled.
                retorno = "";
                break;
            case DESCRICAO:
                retorno = "Alertas";
                break;
            case NUM_OCORRENCIAS:
                retorno = "#";
                break;
            case ATIVO:
                retorno = "";
                break;
            case CONFIRMA:
                retorno = "";
                break;
            default:
                retorno = "";
                break;
        }

        return retorno;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        AlertaColumnEnum columnEnum = AlertaColumnEnum.values()[columnIndex];
        AlertaData item = this.lista.get(rowIndex);
        Object retorno;
        switch (columnEnum)
        {
            case COR:
                retorno = item.getCor();
                break;
            case DESCRICAO:
                retorno = item.getDescricao();
                break;
            case NUM_OCORRENCIAS:
                retorno = item.getNumOcorrencias();
                break;
            case ATIVO:
                retorno = item.isAtivo();
                break;
            case CONFIRMA:
                // The same text is shown for every row.
                retorno = "OK";
                break;
            default:
                retorno = "";
                break;
        }

        return retorno;
    }

    public void adicionar(AlertaResultado alerta)
    {
        // Alerts not marked for display are skipped, and any row they already have is left
        // unchanged.
        if (!alerta.isExibe())
        {
            return;
        }

        int idx = -1;
        for (int i = 0; i < this.lista.size(); i++)
        {
            AlertaData item = this.lista.get(i);
            // Compared with !=, so a row matches only when getAlerta gives the identical value,
            // which means the same reference if it is an object.
            if (item.getAlerta() != alerta.getAlerta())
            {
                continue;
            }
            idx = i;
            break;
        }

        // An alert with no row and nothing active gets no row.
        if (idx == -1 && !alerta.isMapaAlertaAtivo() && !alerta.isMemoriaLimitadorAtiva())
        {
            return;
        }

        AlertaData item;
        if (idx == -1)
        {
            item = new AlertaData();
        }
        else
        {
            item = this.lista.get(idx);
        }

        // An inactive alert only clears the ativo flag, so the row keeps its last colour, text and
        // count.
        if (!alerta.isMapaAlertaAtivo() && !alerta.isMemoriaLimitadorAtiva())
        {
            item.setAtivo(false);
        }
        else
        {
            item.setAlerta(alerta.getAlerta());
            item.setCor(alerta.getCor());
            item.setDescricao(alerta.getTexto());
            item.setNumOcorrencias(alerta.getNumOcorrencias());
            // Ativo follows the map alert alone: with map false and limiter memory true, the row
            // is created or refreshed but marked inactive.
            item.setAtivo(alerta.isMapaAlertaAtivo());
        }

        if (idx == -1)
        {
            this.lista.add(item);
            // New rows are always appended; for example, with two rows already present the new one
            // gets index 2 and fires an insert for 2 to 2.
            idx = this.lista.size() - 1;
            fireTableRowsInserted(idx, idx);
        }
        else
        {
            // An existing row is changed in place, so only that row is redrawn.
            fireTableRowsUpdated(idx, idx);
        }
    }

    public void limpar()
    {
        // fireTableDataChanged makes the table drop all rows at once rather than row by row.
        this.lista.clear();
        fireTableDataChanged();
    }

    public AlertaData getByIndice(int indice)
    {
        // The index is in the model's row order, the same order getValueAt uses.
        return this.lista.get(indice);
    }
}
