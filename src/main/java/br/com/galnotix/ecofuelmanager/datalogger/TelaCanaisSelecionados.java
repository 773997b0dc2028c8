/*
 * Modal dialog that lists channels in a SelCanalTableModel with a check column per row, so the
 * user can choose which channels new datalogger logs use, and saves the chosen channel numbers in
 * GerenciadorConfiguracao. The constructor builds the header, table and button panels with
 * JGoodies forms and then opens the dialog, so it blocks until Salvar, Cancelar or Esc disposes
 * it. The select-all check box in the header and the model are kept in sync both ways: ticking the
 * header calls selecionarTodos, and each selection change the model reports recomputes the
 * header's state.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CheckBoxHeader;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.ColorCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableselcanal.SelCanalTableColumnEnum;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableselcanal.SelCanalTableModel;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class TelaCanaisSelecionados {

    private JDialog tela;
    private JTable table;
    private SelCanalTableModel tableModel;
    /**
     * Header renderer for the selection column, kept in a field so the model's listener can change
     * its checked state after the table is built.
     */
    private CheckBoxHeader chkSelecionarTodosCanais;
    /** Indica que o cabeçalho está sendo atualizado, para ignorar o evento de seleção de todos os canais */
    private boolean processoStatusSelecaoTodosCanais;

    /**
     * Order matters here: criarPanelDados fills the table and tableModel fields as a side effect,
     * and setRowSelectionInterval below depends on that.
     */
    public TelaCanaisSelecionados(Frame parent) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Configuraçao");
        tela.add(builder.getPanel());
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        tratarEscFechar();

        // Selects the first row; JTable throws IllegalArgumentException here if the model has no
        // rows.
        table.setRowSelectionInterval(0, 0);
        // The dialog is modal, so this call returns only after fechar disposes it; the constructor
        // does not return while the dialog is open.
        tela.setVisible(true);
    }

    private JPanel criarPanelDados() {
        // The 450px column, together with a vertical scrollbar that always shows and no horizontal
        // scrollbar, keeps the packed width fixed; columns are fitted to that viewport instead of
        // scrolling sideways.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:450px:grow"));
        builder.append(new JScrollPane(criarTable(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JTable criarTable() {
        SelCanalTableModel model = new SelCanalTableModel();
        JTable table = new JTable();
        table.setModel(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        // With no row sorter, view row indexes are the same as model row indexes.
        table.setAutoCreateRowSorter(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        // Cells whose column class is Color are drawn by ColorCanalInfoTableRenderer.
        table.setDefaultRenderer(Color.class, new ColorCanalInfoTableRenderer());

        TableColumnModel columnModel = table.getColumnModel();
        // These preferred widths act as proportions (10:10:180:35) when the table fits its columns
        // to the 450px viewport.
        columnModel.getColumn(SelCanalTableColumnEnum.SELECAO.ordinal()).setPreferredWidth(10);
        columnModel.getColumn(SelCanalTableColumnEnum.COR.ordinal()).setPreferredWidth(10);
        columnModel.getColumn(SelCanalTableColumnEnum.CANAL.ordinal()).setPreferredWidth(180);
        columnModel.getColumn(SelCanalTableColumnEnum.UNIDADE.ordinal()).setPreferredWidth(35);

        // Clicking the header box applies its new state to every row; the early return skips this
        // while the model listener is only copying the model's state onto the box.
        CheckBoxHeader checkBoxHeader = new CheckBoxHeader(e -> {
            if (processoStatusSelecaoTodosCanais) return;
            JCheckBox check = (JCheckBox) e.getSource();
            model.selecionarTodos(check.isSelected());
        });
        columnModel.getColumn(SelCanalTableColumnEnum.SELECAO.ordinal())
                .setHeaderRenderer(checkBoxHeader);

        this.chkSelecionarTodosCanais = checkBoxHeader;
        // Starts the header box in step with the model's initial selection.
        this.chkSelecionarTodosCanais.setSelected(model.isTodosSelecionados());
        // Runs on each selection change in the model: the "all selected" value is read at once,
        // and the header update is queued on the event thread with the flag raised around
        // setSelected, so a notification raised there cannot call selecionarTodos and overwrite
        // the rows.
        model.setCanalSelecionadoListener(() -> {
            boolean selecionado = model.isTodosSelecionados();
            SwingUtilities.invokeLater(() -> {
                try {
                    processoStatusSelecaoTodosCanais = true;
                    this.chkSelecionarTodosCanais.setSelected(selecionado);
                    // The header box is a renderer, not a live component, so the header must be
                    // repainted for the new check state to appear.
                    table.getTableHeader().repaint();
                } finally {
                    processoStatusSelecaoTodosCanais = false;
                }
            });
        });
        this.table = table;
        this.tableModel = model;
        return table;
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:min:grow, 4dlu, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append("");
        builder.append(criarBotaoSalvar());
        builder.append(criarBotaoCancelar());
        // Columns 3 and 5, the two buttons, are grouped to share one width, and the empty label in
        // the growing first column pushes them to the right.
        layout.setColumnGroups(new int[][]{{3, 5}});
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JButton criarBotaoSalvar() {
        JButton botao = new JButton("Salvar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        // salvar runs after the current button event has been handled.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::salvar));
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    private void tratarEscFechar() {
        // Escape runs fechar through the root pane's input and action maps, whichever component in
        // the window has focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ler_log_abertura.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Seleção de canais dos novos logs");

        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private void salvar() {
        try {
            // Sorts the selected channel numbers in ascending order by unboxing each Integer, e.g.
            // [5, 1, 3] becomes [1, 3, 5].
            tableModel.getCanaisSelecionados().sort(Comparator.comparingInt(value -> value));
            // The dialog closes only if saving throws nothing; on failure TrataErro handles the
            // exception and the dialog stays open so the user can retry or cancel.
            GerenciadorConfiguracao.getCurrentInstance().settCanaisSelecionadosDatalogger(tableModel.getCanaisSelecionados());
            fechar();
        } catch (Exception ex) {
            TrataErro.tratar(ex);
        }
    }

    /**
     * This disposes the dialog, which releases the blocked setVisible call and the window's native
     * resources. DISPOSE_ON_CLOSE applies to the window's close button.
     */
    private void fechar() {
        tela.dispose();
    }
}
