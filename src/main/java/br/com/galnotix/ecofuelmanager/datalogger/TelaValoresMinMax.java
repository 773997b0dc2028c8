/*
 * Shows a modal dialog that lists, for each channel of a log, its minimum and maximum values and
 * the positions where they occur, and lets the user jump to one of those positions. The
 * constructor builds the table, selects the first row and shows the dialog, so it returns only
 * after the dialog is disposed. Picking a minimum or maximum, by button or by double-clicking one
 * of those columns, records the selected row's channel id and position and then closes. The caller
 * afterwards reads isIrParaPosicao, getPosicao and getIdCanal. Table rows are used directly as
 * indexes into log.getListaDados().
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.ColorCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.ValorCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax.MinMaxTableColumnEnum;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax.MinMaxTableModel;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableminmax.PosMinMaxTableRenderer;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class TelaValoresMinMax {

    private JDialog tela;

    private Log log;
    private JLabel lblCanalSelecionado;
    private JTable table;

    /**
     * Stays false when the dialog closes by Esc or Fechar; posicao and idCanal are meaningful only
     * when it is true.
     */
    private boolean irParaPosicao = false;
    private int posicao;
    private int idCanal;

    private TempoFrequencia tempoFrequencia;

    public TelaValoresMinMax(Frame parent, Log log, TempoFrequencia tempoFrequencia) {
        this.log = log;
        this.tempoFrequencia = tempoFrequencia;

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Dados do log");
        tela.add(builder.getPanel());
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        tratarEscFechar();
        // Needs at least one row, since JTable throws IllegalArgumentException when selecting row
        // 0 of an empty table. The selection also fires the listener that fills the channel label,
        // and it must come before setVisible, which blocks.
        table.setRowSelectionInterval(0, 0);
        // Making the modal dialog visible blocks here until fechar disposes it.
        tela.setVisible(true);
    }

    private JPanel criarPanelDados() {
        // Fixed 650-pixel width with a permanent vertical scrollbar and no horizontal one, so long
        // channel lists scroll only vertically.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:650px:grow"));
        builder.append(new JScrollPane(criarTable(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JTable criarTable() {
        MinMaxTableModel model = new MinMaxTableModel(log, tempoFrequencia);

        JTable table = new JTable();
        table.setModel(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        // Sorting and column reordering stay off so that view indexes equal model indexes; the
        // selection listener, the double-click handler, irParaMinimo and irParaMaximo all apply
        // view indexes directly to log.getListaDados() and MinMaxTableColumnEnum.
        table.setAutoCreateRowSorter(false);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        // Renderers are picked by the column class the model reports, so each one applies to every
        // column of that class.
        table.setDefaultRenderer(Color.class, new ColorCanalInfoTableRenderer());
        table.setDefaultRenderer(Float.class, new ValorCanalInfoTableRenderer());
        table.setDefaultRenderer(Double.class, new PosMinMaxTableRenderer());

        TableColumnModel columnModel = table.getColumnModel();
        // Widths are addressed by enum ordinal, which assumes the model's columns follow
        // MinMaxTableColumnEnum order.
        columnModel.getColumn(MinMaxTableColumnEnum.COR.ordinal()).setPreferredWidth(10);
        columnModel.getColumn(MinMaxTableColumnEnum.CANAL.ordinal()).setPreferredWidth(180);
        columnModel.getColumn(MinMaxTableColumnEnum.UNIDADE.ordinal()).setPreferredWidth(35);
        columnModel.getColumn(MinMaxTableColumnEnum.VALOR_MIN.ordinal()).setPreferredWidth(80);
        columnModel.getColumn(MinMaxTableColumnEnum.POS_MIN.ordinal()).setPreferredWidth(80);
        columnModel.getColumn(MinMaxTableColumnEnum.VALOR_MAX.ordinal()).setPreferredWidth(80);
        columnModel.getColumn(MinMaxTableColumnEnum.POS_MAX.ordinal()).setPreferredWidth(80);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events and a cleared selection are ignored. The row is copied into
                // linha so the deferred update uses the row selected when the event fired: row 3
                // shows the description of the fourth entry of getListaDados.
                if (!e.getValueIsAdjusting() && table.getSelectedRow() >= 0) {
                    int linha = table.getSelectedRow();
                    SwingUtilities.invokeLater(() -> lblCanalSelecionado.setText(log.getListaDados()
                            .get(linha).getCanal().getDescricao()));
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row, so the jump acts
                // on the row under the pointer; double-clicks on other columns do nothing.
                if (e.getClickCount() == 2) {
                    int col = table.columnAtPoint(e.getPoint());
                    MinMaxTableColumnEnum coluna = MinMaxTableColumnEnum.values()[col];
                    switch (coluna) {
                        case VALOR_MIN:
                        case POS_MIN:
                            irParaMinimo();
                            break;
                        case VALOR_MAX:
                        case POS_MAX:
                            irParaMaximo();
                            break;
                    }
                }
            }
        });

        this.table = table;
        return table;
    }

    private JPanel criarPanelBotoes() {

        FormLayout layout = new FormLayout("100dlu, 4dlu, 100dlu, fill:pref:grow, pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The label panel spans all five columns on its own row, and the three buttons then fall
        // into columns 1, 3 and 5, so the growing column 4 pushes Fechar to the right edge.
        builder.append(criarPanelCanalSelecionado(), 5);
        builder.append(criarBotaoIrParaMinimo(), criarBotaoIrParaMáximo(), criarBotaoFechar());

        // Grouping columns 1 and 3 keeps the two jump buttons the same width.
        layout.setColumnGroups(new int[][]{{1, 3}});

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    private JPanel criarPanelCanalSelecionado() {
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("pref, 4dlu, pref", "pref, 4dlu"));
        builder.append(criarLabelCanalSelecionadoDescricao(), criarLabelCanalSelecionado());
        builder.append("");
        return builder.getPanel();
    }

    private JLabel criarLabelCanalSelecionadoDescricao() {
        JLabel lbl = new JLabel("Canal selecionado:");
        lbl.setFont(lbl.getFont().deriveFont(14f));
        return lbl;
    }

    private JLabel criarLabelCanalSelecionado() {
        JLabel lbl = new JLabel();
        // Style and size are set in two steps because deriveFont with a style keeps the size, and
        // deriveFont with a float keeps the style.
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD).deriveFont(14f));
        lblCanalSelecionado = lbl;
        return lbl;
    }

    private JButton criarBotaoIrParaMinimo() {
        JButton botao = new JButton("Ir para mínimo");
        botao.setMnemonic('N');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/valor_min.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::irParaMinimo));
        return botao;
    }

    private JButton criarBotaoIrParaMáximo() {
        JButton botao = new JButton("Ir para máximo");
        botao.setMnemonic('X');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/valor_max.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::irParaMaximo));
        return botao;
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Fechar");
        botao.setMnemonic('F');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    private void tratarEscFechar() {
        // Esc closes the dialog from any focused component inside it, leaving irParaPosicao false.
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
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/min_max.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Valores mínimos e máximos dos canais");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private void irParaMinimo() {
        // With no selected row nothing is recorded and the dialog stays open.
        if (table.getSelectedRow() < 0) {
            return;
        }
        irParaPosicao = true;
        // Reads the list entry at the selected row, so row 0 gives the first channel, then stores
        // the position of its minimum and that channel's id before closing.
        DataCanal dataCanal = log.getListaDados().get(table.getSelectedRow());
        posicao = dataCanal.getPosicaoValorMin();
        idCanal = dataCanal.getCanal().getId();
        fechar();
    }

    private void irParaMaximo() {
        // Works like irParaMinimo but takes the position of the maximum value.
        if (table.getSelectedRow() < 0) {
            return;
        }
        irParaPosicao = true;
        DataCanal dataCanal = log.getListaDados().get(table.getSelectedRow());
        posicao = dataCanal.getPosicaoValorMax();
        idCanal = dataCanal.getCanal().getId();
        fechar();
    }

    /**
     * Read after the constructor returns; true only if a minimum or maximum jump closed the
     * dialog.
     */
    public boolean isIrParaPosicao() {
        return irParaPosicao;
    }

    public int getPosicao() {
        return posicao;
    }

    /**
     * Id of the channel whose row was selected when the jump was chosen.
     */
    public int getIdCanal() {
        return idCanal;
    }

    /**
     * Disposing ends the modal loop, which lets the constructor return.
     */
    private void fechar() {
        tela.dispose();
    }
}
