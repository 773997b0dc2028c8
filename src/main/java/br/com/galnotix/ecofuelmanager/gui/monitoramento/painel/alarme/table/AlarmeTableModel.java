/*
 * Swing table model that shows one alarm per row, with each row backed by a single long alarm
 * code. Column meaning comes from the ordinals of AlarmeColumnTableEnum. getValueAt gets the
 * message from AlarmStringManager, the low 16 bits as the code and the full value as the
 * reference. setData swaps the whole list and fires a full data-changed event only when the
 * contents differ.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.monitoralarmstring.AlarmStringManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

public class AlarmeTableModel extends AbstractTableModel
{
  /**
   * Row store; setData never leaves it null, because a null argument becomes an empty list.
   */
  private List<Long> alarmes = new ArrayList<>();

  @Override
  public int getRowCount()
  {
    return alarmes.size();
  }

  @Override
  public int getColumnCount()
  {
    return AlarmeColumnTableEnum.values().length;
  }

  @Override
  public Class<?> getColumnClass(int columnIndex)
  {
    AlarmeColumnTableEnum col = AlarmeColumnTableEnum.values()[columnIndex];
    Class<?> clazz = String.class;
    switch(col)
    {
      case ICONE:
        clazz = Icon.class;
        break;

      case MSG:
        clazz = String.class;
        break;

      case CODIGO:
        clazz = Integer.class;
        break;

      case REFERENCIA:
        clazz = Long.class;
        break;

      default:
        break;
    }
    return clazz;
  }

  @Override
  public String getColumnName(int column)
  {
    AlarmeColumnTableEnum col = AlarmeColumnTableEnum.values()[column];
    String titulo = "";
    switch(col)
    {
      case ICONE:
        break;

      case MSG:
        titulo = "Descrição";
        break;

      case CODIGO:
        titulo = "Cod.";
        break;

      case REFERENCIA:
        titulo = "Ref.";
        break;

      default:
        break;
    }

    return titulo;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    AlarmeColumnTableEnum col = AlarmeColumnTableEnum.values()[columnIndex];
    long alarmeCode = alarmes.get(rowIndex);
    Object retorno = null;

    switch(col)
    {
      // Icon cells are left null; this model produces no icon value.
      case ICONE:
        break;

      case MSG:
        retorno = AlarmStringManager.getByCode(alarmeCode);
        break;

      case CODIGO:
        // Keeps only the low 16 bits. Example: code 0x00030012 (196626) shows as 18.
        retorno = (int)(alarmeCode & 0x0000FFFFL);
        break;

      case REFERENCIA:
        retorno = alarmeCode;
        break;

      default:
        break;
    }

    return retorno;
  }

  /**
   * Returns true only when the rows changed and listeners were notified. The given list is kept by
   * reference, not copied, so later edits made through it show up without an event.
   */
  public boolean setData(List<Long> alarmes)
  {
    if(alarmes == null)
    {
      // Null clears the rows, but an event fires only if there were rows to clear.
      if(!this.alarmes.isEmpty())
      {
        this.alarmes = new ArrayList<>();
        fireTableDataChanged();
        return true;
      }
    }
    else
    {
      // List.equals compares elements in order, so the same codes in a different order count as a
      // change.
      if(!this.alarmes.equals(alarmes))
      {
        this.alarmes = alarmes;
        fireTableDataChanged();
        return true;
      }
    }

    return false;
  }
}
