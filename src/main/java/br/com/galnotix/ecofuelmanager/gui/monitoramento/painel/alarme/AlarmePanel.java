/*
 * Shows an alarm indicator and a table of alarm codes, and sends operating-mode commands to the
 * remote controller. The constructor builds a toolbar with the alarm label and the ACK, Silent and
 * Reset buttons, placed above a scrolling table. setData feeds codes into the table model.
 * setAlarmHornBit drives the label colour through a background thread that reads the shared alarm
 * and horn flags every 400 ms. setAtivo enables or disables the controls; disabling also clears
 * the flags, empties the table and stops that thread.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.table.AlarmeColumnTableEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.table.AlarmeTableModel;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class AlarmePanel {

    private JPanel panel;
    private JTable tableAlarme;
    private AlarmeTableModel modelAlarme;

    private JToolBar barra;
    private JLabel lblAlarm;
    private JButton botaoAck;
    private JButton botaoSilent;
    private JButton botaoReset;
    /**
     * Written by setAlarmHornBit and reset by setAtivo; on each pass the blink thread reads it
     * with alarmBit to choose between steady and blinking.
     */
    private boolean hornBit;
    /**
     * When set without hornBit the label stays yellow; when clear the label stays at the default
     * label background.
     */
    private boolean alarmBit;
    /**
     * True while a blink thread is meant to run; volatile so the thread sees setAtivo(false) clear
     * it and leaves its loop.
     */
    private volatile boolean processando;
    /**
     * Raised each time a new blink thread starts; an older thread compares its own number with
     * this and exits on mismatch, so a quick disable-then-enable cannot leave two threads
     * recolouring the label.
     */
    private volatile int geracao;

    public AlarmePanel() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
        builder.append(criarBarraSuperior());
        builder.append(new JScrollPane(criarTable(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        panel = builder.getPanel();
    }

    /**
     * Keeps the label and buttons in fields so setAtivo can enable or disable them and the blink
     * thread can recolour the label.
     */
    private JToolBar criarBarraSuperior() {
        JLabel lblAlarm = criarLabelAlarm();
        JButton botaoAck = criarBotaoBarra("/images/painel/ack.png", "ACK", 'A', "ACK", true);
        JButton botaoSilent = criarBotaoBarra("/images/painel/silent.png", "Silent", 'l', "Silent", true);
        JButton botaoReset = criarBotaoBarra("/images/painel/reset.png", "Reset", 'R', "Reset", true);
        JToolBar barra = new JToolBar();
        barra.add(lblAlarm);
        barra.add(botaoAck);
        barra.add(botaoSilent);
        barra.add(botaoReset);
        barra.setFloatable(false);
        barra.setRollover(true);
        barra.setBorder(new EmptyBorder(1, 1, 1, 1));
        this.barra = barra;
        this.lblAlarm = lblAlarm;
        this.botaoAck = botaoAck;
        this.botaoSilent = botaoSilent;
        this.botaoReset = botaoReset;

        // Each button posts its command to the event queue; the char is the mode code passed on to
        // painelControladorAlterarModoOperacao.
        botaoAck.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('a')));
        botaoSilent.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('s')));
        botaoReset.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('r')));

        return barra;
    }

    private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
        return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
    }

    /**
     * With fixarTamanho the anonymous subclass reports its preferred size as both minimum and
     * maximum, so the toolbar's layout neither stretches nor shrinks the button.
     */
    private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
        JButton botao;
        if (fixarTamanho) {
            botao = new JButton(texto) {
                @Override
                public Dimension getMaximumSize() {
                    return getPreferredSize();
                }

                @Override
                public Dimension getMinimumSize() {
                    return getPreferredSize();
                }
            };
        } else {
            botao = new JButton(texto);
        }
        aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText, fixarTamanho);
        return botao;
    }

    private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
        botao.setText(texto);
        botao.setMnemonic(mnemonic);
        botao.setFocusable(false);
        // A missing image resource leaves the button text-only instead of failing.
        URL urlIcon = getClass().getResource(icon);
        if (urlIcon != null) {
            botao.setIcon(new ImageIcon(urlIcon));
        }
        botao.setToolTipText(toolTipText);
        botao.setVerticalTextPosition(JButton.BOTTOM);
        botao.setHorizontalTextPosition(JButton.CENTER);
        // Width is raised to at least 90 and height forced to 60 so the buttons line up: a
        // preferred 70x40 becomes 90x60, while 120x40 becomes 120x60.
        Dimension d = botao.getPreferredSize();
        if (d.width < 90) {
            d.width = 90;
        }
        d.height = 60;
        botao.setPreferredSize(d);
    }

    private JLabel criarLabelAlarm() {
        // Uses the same fixed-size override and 90-wide, 60-high sizing as the toolbar buttons, so
        // the label matches them.
        JLabel lbl = new JLabel() {
            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        lbl.setVerticalAlignment(JLabel.CENTER);
        lbl.setHorizontalAlignment(JLabel.CENTER);
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setVerticalTextPosition(JLabel.BOTTOM);
        lbl.setText("Alarme");
        lbl.setIcon(new ImageIcon(getClass().getResource("/images/painel/alarme.png")));
        // Opaque so the background colour set by the blink thread is actually painted.
        lbl.setOpaque(true);
        Dimension d = lbl.getPreferredSize();
        if (d.width < 90) {
            d.width = 90;
        }
        d.height = 60;
        lbl.setPreferredSize(d);
        return lbl;
    }

    private JTable criarTable() {
        AlarmeTableModel model = new AlarmeTableModel();
        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        table.setRowHeight(40);
        // Widths index columns by AlarmeColumnTableEnum ordinal, so the enum order must match the
        // model's column order.
        table.getColumnModel().getColumn(AlarmeColumnTableEnum.ICONE.ordinal()).setPreferredWidth(15);
        table.getColumnModel().getColumn(AlarmeColumnTableEnum.MSG.ordinal()).setPreferredWidth(400);
        table.getColumnModel().getColumn(AlarmeColumnTableEnum.CODIGO.ordinal()).setPreferredWidth(20);
        table.getColumnModel().getColumn(AlarmeColumnTableEnum.REFERENCIA.ordinal()).setPreferredWidth(20);
        // Cells of Icon class ignore their value and always show the same warning image with no
        // text.
        table.setDefaultRenderer(Icon.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel component = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
                Icon icone = new ImageIcon(getClass().getResource("/images/aviso.png"));
                component.setHorizontalAlignment(CENTER);
                component.setIcon(icone);
                return component;
            }
        });
        // A code of 0 renders as an empty cell rather than "0"; the Long renderer below does the
        // same for a reference of 0.
        table.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                component.setHorizontalAlignment(CENTER);
                int codigo = (int) value;
                if (codigo == 0) {
                    component.setText("");
                }
                return component;
            }
        });
        table.setDefaultRenderer(Long.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                component.setHorizontalAlignment(CENTER);
                long ref = (long) value;
                if (ref == 0) {
                    component.setText("");
                }
                return component;
            }
        });
        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                component.setHorizontalAlignment(CENTER);
                return component;
            }
        });

        this.modelAlarme = model;
        this.tableAlarme = table;
        return table;
    }

    /**
     * Selects row 0 only when rows exist and nothing is selected, so a selection the user already
     * made is kept.
     */
    private void selecionarPrimeiroRegistro(JTable table) {
        if (table.getRowCount() > 0 && table.getSelectedRow() == -1) {
            table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * The first row is auto-selected only when the model's setData returns true.
     */
    public void setData(List<Long> alarmes) {
        if (modelAlarme.setData(alarmes)) {
            selecionarPrimeiroRegistro(tableAlarme);
        }
    }

    /**
     * Disabling clears both flags, empties the model with null and restores the label colour;
     * clearing processando ends the blink thread after at most one 400 ms sleep.
     */
    public void setAtivo(boolean ativo) {
        lblAlarm.setEnabled(ativo);
        botaoAck.setEnabled(ativo);
        botaoSilent.setEnabled(ativo);
        botaoReset.setEnabled(ativo);
        if (!ativo) {
            processando = false;
            alarmBit = false;
            hornBit = false;
            modelAlarme.setData(null);
            lblAlarm.setBackground(UIManager.getColor("Label.background"));
        }
    }

    /**
     * Flags are stored before the thread is started, so the thread, whether already running or
     * started here, picks them up on its next pass.
     */
    public void setAlarmHornBit(boolean alarmBit, boolean hornBit) {
        this.alarmBit = alarmBit;
        this.hornBit = hornBit;
        iniciarProcessoAlarme();
    }

    private void iniciarProcessoAlarme() {
        // At most one blink thread runs: while one is active, new flag values are only stored, and
        // that thread reads them.
        if (processando) {
            return;
        }

        processando = true;
        final int minhaGeracao = ++geracao;

        new Thread(new Runnable() {

            // alternative holds the blink phase; the field ativo holds the last colour sent to the
            // label, so the event queue gets a task only when the colour changes.
            private boolean alternative = false;
            private boolean ativo;

            @Override
            public void run() {
                while (processando && minhaGeracao == geracao) {
                    boolean ativo;
                    // Example: with both bits set the phase flips on every pass, so the label
                    // switches between yellow and the default background every 400 ms; with only
                    // alarmBit set it stays yellow.
                    if (alarmBit && hornBit) { // Alarme piscante amarelo/cinza
                        alternative = !alternative;
                        ativo = alternative;
                    } else { // Alarme aceso amarelo ou apagado em cinza
                        ativo = alarmBit;
                    }
                    if (ativo != this.ativo) {
                        this.ativo = ativo;
                        // The colour change is posted to the event thread because Swing components
                        // must be changed only on that thread.
                        SwingUtilities.invokeLater(() -> lblAlarm.setBackground(ativo ? Color.yellow : UIManager.getColor("Label.background")));
                    }
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, "ProcAlarmPainel").start();
    }

    /**
     * An EcuException is passed to TrataErro; any other exception is only printed.
     */
    private void alterarModoOperacao(char modo) {
        try {
            ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
            comunicadorRemoto.painelControladorAlterarModoOperacao(modo);
        } catch (EcuException e) {
            TrataErro.tratar(e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public JPanel getPanel() {
        return panel;
    }

}
