package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows a table column as buttons. A click runs the action with the table as source and the model
 * row as action command. The column must be editable in the model, so the click reaches the editor
 * button. Used by the alert table and by the CAN network update and reset screens.
 */
@SuppressWarnings("serial")
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener
{
    private final JTable table;
    private final Action action;
    private final JButton botaoRenderer = new JButton();
    private final JButton botaoEditor = new JButton();
    private Object valorEditado;

    /**
     * Installs itself as renderer and editor of that column (view index; callers keep column
     * reordering off, so it is also the model index).
     */
    public ButtonColumn(JTable table, Action action, int coluna)
    {
        this.table = table;
        this.action = action;
        this.botaoEditor.setFocusPainted(false);
        this.botaoEditor.addActionListener(this);
        TableColumn column = table.getColumnModel().getColumn(coluna);
        column.setCellRenderer(this);
        column.setCellEditor(this);
    }

    /**
     * A disabled button ignores clicks, so the action does not run.
     */
    public void setEnabled(boolean enabled)
    {
        this.botaoRenderer.setEnabled(enabled);
        this.botaoEditor.setEnabled(enabled);
    }

    /**
     * With an icon the buttons show only the icon, not the cell value.
     */
    public void setIcon(ImageIcon icon)
    {
        this.botaoRenderer.setIcon(icon);
        this.botaoEditor.setIcon(icon);
    }

    private JButton preparar(JButton botao, Object value)
    {
        botao.setText(botao.getIcon() == null && value != null ? value.toString() : "");
        return botao;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        return preparar(this.botaoRenderer, value);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        this.valorEditado = value;
        return preparar(this.botaoEditor, value);
    }

    @Override
    public Object getCellEditorValue()
    {
        return this.valorEditado;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The row is read before editing stops, since stopping clears the editing row.
        int row = this.table.convertRowIndexToModel(this.table.getEditingRow());
        fireEditingStopped();
        this.action.actionPerformed(new ActionEvent(this.table, ActionEvent.ACTION_PERFORMED, String.valueOf(row)));
    }
}
