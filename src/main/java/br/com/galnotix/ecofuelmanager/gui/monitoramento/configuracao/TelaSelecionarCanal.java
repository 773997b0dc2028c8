/*
 * A modal dialog listing channels in a single-selection table, with the first row preselected.
 * abrir blocks in setVisible until the dialog is hidden, then returns whether the user confirmed.
 * Confirming works through the Confirmar button, Enter on that button, or a double click on a row.
 * Each of these routes reads the selected row into canalSelecionado, sets the flag and hides the
 * dialog. Cancelar and Esc only hide it, leaving the flag as it was, so callers should read
 * getCanalSelecionado only after abrir returns true.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.configuracao;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.configuracao.table.SelecaoCanalColumnTableEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.configuracao.table.SelecaoCanalTableModel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TelaSelecionarCanal {
    private JDialog tela;
    private JTable tableCanais;
    private SelecaoCanalTableModel tableModelCanais;
    private JButton botaoConfirmar;
    private JButton botaoCancelar;

    /**
     * Stays null unless confirmar runs.
     */
    private Canal canalSelecionado = null;
    private boolean confirmouOperacao = false;

    public TelaSelecionarCanal(Frame parent) {
        super();
        // CONSTRUCAO DINAMICA -----------------------------------------------------------------------------
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
        // The rows are header, table and buttons; only the middle row grows, so extra height goes
        // to the table.
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        this.tela = new JDialog(parent);
        this.tela.add(builder.getPanel());
        this.tela.setTitle("Selecionar canal");
        this.tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Modality is what makes setVisible(true) in abrir block until fechar hides the dialog.
        this.tela.setModal(true);
        this.tela.setResizable(false);
        // pack must come before setLocationRelativeTo so the final size is known when centering
        // over the parent.
        this.tela.pack();
        this.tela.setLocationRelativeTo(parent);

        tratarEscFechar();
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW lets Esc close the dialog whichever component inside it has
        // focus.
        this.tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        this.tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    public boolean abrir() {
        // This returns only after the dialog is hidden, by which time confirmar has set the flag
        // if the user confirmed.
        this.tela.setVisible(true);
        return this.confirmouOperacao;
    }

    // COMPONENTES DINAMICOS -------------------------------------------------------------------------------------------
    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

        builder.append(new JLabel(new ImageIcon(this.getClass().getResource("/images/gauges.png"))));
        builder.append(criarLabelCabecalho());

        builder.border(Borders.DLU4);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Selecionar canal");
        Font f = label.getFont();
        // The header keeps the default font family but forces 16-point bold.
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("200dlu"));

        // The 200dlu column fixes the table width, so horizontal scrolling is disabled and only
        // vertical scrolling is offered.
        builder.append(new JScrollPane(criarTabelaCanais(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JTable criarTabelaCanais() {
        SelecaoCanalTableModel model = new SelecaoCanalTableModel();
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);

        // Duplo clique numa linha confirma a selecao
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double click has already selected the row, so confirmar
                // reads that row. The negative-index check ignores double clicks on empty space
                // below the last row, where rowAtPoint returns -1.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    int row = table.rowAtPoint(e.getPoint());
                    int col = table.columnAtPoint(e.getPoint());
                    if (row >= 0 && col >= 0) {
                        confirmar();
                    }
                }
            }
        });

        // Column indexes come from the enum ordinals, so the model's column order must follow the
        // enum's declaration order. The 130 to 30 widths give the description most of the space.
        table.getColumnModel().getColumn(SelecaoCanalColumnTableEnum.DESCRICAO.ordinal()).setPreferredWidth(130);
        table.getColumnModel().getColumn(SelecaoCanalColumnTableEnum.UNIDADE_MEDIDA.ordinal()).setPreferredWidth(30);

        // With the first row preselected, confirming without clicking picks the first channel.
        table.setRowSelectionInterval(0, 0);

        this.tableModelCanais = model;
        this.tableCanais = table;
        return table;
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        // Skipping the growing first column pushes the buttons to the right edge. Confirmar lands
        // in column 2, the builder skips gap column 3, and Cancelar lands in column 4.
        builder.nextColumn();
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        // The group gives both buttons the width of the wider one.
        layout.setColumnGroups(new int[][] { { 2, 4 } });
        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/images/botao/confirmar.png"));
        botao.setIcon(icon);
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter while the button has focus confirms like a click, deferred to run after
                // the current key event finishes.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });

        botao.addActionListener((e) -> SwingUtilities.invokeLater(this::confirmar));
        this.botaoConfirmar = botao;
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/images/botao/cancelar.png"));
        botao.setIcon(icon);
        // Cancelling hides the dialog without touching confirmouOperacao or canalSelecionado.
        botao.addActionListener((e) -> SwingUtilities.invokeLater(this::fechar));
        this.botaoCancelar = botao;
        return botao;
    }

    private void confirmar() {
        // No row sorter is installed, so the view row index is used directly as the model index.
        int indiceSelecionado = this.tableCanais.getSelectedRow();
        this.canalSelecionado = this.tableModelCanais.getCanalByIndice(indiceSelecionado);

        // The flag must be set before fechar, because hiding the dialog lets abrir resume and read
        // it.
        this.confirmouOperacao = true;
        fechar();
    }

    private void fechar() {
        // The dialog is hidden rather than disposed, so it and its selection stay available after
        // abrir returns.
        this.tela.setVisible(false);
    }

    public Canal getCanalSelecionado() {
        return this.canalSelecionado;
    }

}
