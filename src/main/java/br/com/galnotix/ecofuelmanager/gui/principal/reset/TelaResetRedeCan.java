/*
 * Shows a modal dialog that lists the GAS and SPEED modules found on the CAN network and lets the
 * user factory-reset one of them. The constructor builds the layout, registers an ECU listener
 * that clears or refills the table as the connection changes, and starts a search if the ECU or
 * IoT link is already up. Because the dialog is modal, the final setVisible(true) blocks until
 * fechar or the window close disposes it. Searching and resetting each run in a SwingWorker that
 * talks either to the remote IoT communicator or to the local ECU, and hands table and text
 * updates back to the event thread. A reset ends by starting a new search, and the
 * emPesquisaPorDispositivos flag keeps two searches from overlapping.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.reset;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.ButtonColumn;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;

public class TelaResetRedeCan {

    private JDialog tela;
    private JProgressBar progressBar;

    private ButtonColumn botaoResetar;
    private JTable tableDispositivo;
    private ResetRedeCanTableModel tableDispositivoModel;
    /**
     * True from the start of localizarDispositivos until its worker's done() runs; while set,
     * further search requests are ignored.
     */
    private boolean emPesquisaPorDispositivos = false;

    private JTextArea txtSaida;

    /**
     * Kept in a field so the same instance can be removed from the ECU communicator's listener
     * list when the dialog closes.
     */
    private ComunicadorEcuListener listener;

    /**
     * Everything, listeners included, must be set up before the last line, because
     * setVisible(true) on this modal dialog does not return until it is disposed.
     */
    public TelaResetRedeCan(Frame parent) {
        var builder = new DefaultFormBuilder(new FormLayout("fill:pref"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Reset de módulos EcoFuel");
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        tratarEscFechar();

        // Listener da ECU
        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
        comunicadorEcu.getListeners().add(listener = new ComunicadorEcuListener() {

            @Override
            public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
                // Only a connection of type ECU re-enables the controls and starts a search; other
                // connection types are ignored here.
                if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
                    habilitarControles(true);
                    localizarDispositivos();
                }
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                // Any disconnect, whatever its type, empties the table and disables the reset
                // button.
                tableDispositivoModel.removerTodos();
                habilitarControles(false);
            }
        });

        // Se já estiver conectado, pesquisa os dispositivos imediatamente
        if (comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado()) {
            localizarDispositivos();
        } else {
            habilitarControles(false);
        }

        tela.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                // Runs after dispose, so the listener is dropped whether the dialog was closed by
                // the window button, ESC or fechar.
                ComunicadorEcu.getCurrentInstance().getListeners().remove(listener);
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // Se não encontrar a ECU ou o IoT, então exibe um erro
                if (!comunicadorEcu.isEcuConectada() && !comunicadorRemoto.isIotConectado()) {
                    JOptionPane.showMessageDialog(tela,
                            "Nenhum módulo foi encontrado.\nVerifique se os módulos estão ligados e conectados na rede EcoFuel!",
                            "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    fechar();
                }
            }

        });

        tela.setVisible(true);
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes ESC close the dialog whichever component inside it has
        // focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }

        });
    }

    private JPanel criarPanelCabecalho() {
        var builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/reiniciar_seq.png"))));
        builder.append(criarLabelCabecalho());

        builder.border(Borders.DLU4);

        var panel = builder.getPanel();
        // setOpaque(true) is needed for the grey background to actually be painted behind the icon
        // and title.
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        var label = new JLabel("Reset dos módulos EcoFuel");
        var f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        var pane = new JScrollPane(criarTableDispositivos(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Four content rows separated by 4dlu gap rows: title, device table, warning, and
        // progress/output; nextRow steps past each gap row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("310dlu", "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref"));
        builder.appendTitle("Dispositivos conectados ao sistema");
        builder.nextRow();

        builder.append(pane);
        builder.nextRow();

        builder.append(criarPanelAviso());
        builder.nextRow();

        builder.append(criarPanelStatus());
        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JPanel criarPanelAviso() {
        var builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(criarIconeAviso());
        builder.append(criarLabelAviso());

        // The icon and text are wrapped in a single growing centered column so the warning sits in
        // the middle of the 310dlu width.
        var builderCenter = new DefaultFormBuilder(new FormLayout("center:pref:grow"));
        builderCenter.append(builder.getPanel());

        return builderCenter.getPanel();
    }

    private JLabel criarIconeAviso() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
        return new JLabel(img);
    }

    private JLabel criarLabelAviso() {
        JLabel lbl = new JLabel();
        lbl.setText("Mantenha a ECU e os módulos EcoFuel ligados durante todo o processo de reset.");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        return lbl;
    }

    // Monta a tabela da rede CAN
    private JTable criarTableDispositivos() {
        // The model and table are stored in fields below so the search, reset and enable methods
        // can reach them later.
        ResetRedeCanTableModel model = new ResetRedeCanTableModel();

        JTable table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setRowHeight(50);

        // Applies to String columns only: the product name column is left-aligned and every other
        // String column is centered.
        table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (column == ResetRedeCanTableEnum.NOME_PRODUTO.ordinal()) {
                    lbl.setHorizontalAlignment(SwingConstants.LEFT);
                } else {
                    lbl.setHorizontalAlignment(SwingConstants.CENTER);
                }
                return lbl;
            }
        });

        table.getColumnModel().getColumn(ResetRedeCanTableEnum.NOME_PRODUTO.ordinal()).setPreferredWidth(110);

        // Insere os botões
        // Botão Resetar
        Action resetarAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Queues resetar on the event thread instead of running it inside the button's own
                // event handling, since resetar opens modal dialogs.
                SwingUtilities.invokeLater(() -> resetar());
            }

        };
        // Clicking a cell in the BOTAO column fires resetarAction; the reset target is the table's
        // selected row, not necessarily the clicked one.
        ButtonColumn buttonColumn = new ButtonColumn(table, resetarAction, ResetRedeCanTableEnum.BOTAO.ordinal());

        // Keeps the current width and sizes the visible area to four rows, for example 4 × 50 =
        // 200 pixels high.
        table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, (4 * table.getRowHeight())));

        this.tableDispositivo = table;
        this.tableDispositivoModel = model;
        this.botaoResetar = buttonColumn;

        return table;
    }

    /**
     * The table and its button column are enabled or disabled together so no reset can start while
     * a search or reset is running.
     */
    private void habilitarControles(boolean habilitar) {
        tableDispositivo.setEnabled(habilitar);
        botaoResetar.setEnabled(habilitar);
    }

    private JPanel criarPanelStatus() {
        var builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
        builder.append(criarBarraProgresso());
        builder.append(new JScrollPane(criarCaixaSaida()));
        return builder.getPanel();
    }

    // Barra de progresso
    private JProgressBar criarBarraProgresso() {
        // The 0 to 100 range matches the values 0, 50 and 100 that the reset worker publishes.
        var progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        this.progressBar = progressBar;
        return progressBar;
    }

    // Caixa de texto de saída
    private JTextArea criarCaixaSaida() {
        JTextArea txt = new JTextArea(6, 30);
        txt.setEditable(false);
        txt.setFocusable(false);
        this.txtSaida = txt;
        return txt;
    }

    /**
     * Safe to call from the background workers because the update is posted to the event thread;
     * each call appends one line and moves the caret to the end so the newest line stays in view.
     */
    private void exibirSaida(String texto) {
        SwingUtilities.invokeLater(() -> {
            txtSaida.setText(txtSaida.getText() + texto + "\n");
            txtSaida.setCaretPosition(txtSaida.getDocument().getLength());
        });

    }

    // Procura por todos os dispositivos conectados na rede CAN
    // considera apenas os módulos GAS e SPEED
    private void localizarDispositivos() {
        // A call while a search is running, for example from a reconnect or from a reset's done(),
        // is silently dropped.
        if (emPesquisaPorDispositivos) {
            return;
        }
        emPesquisaPorDispositivos = true;
        habilitarControles(false);
        tela.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        var worker = new SwingWorker<Void, Void>() {

            private Exception exception;

            @Override
            protected Void doInBackground() throws Exception {
                exibirSaida("Procurando dispositivos...");

                try {
                    // The clear is queued before any adicionarDispositivo call below, and all of
                    // them run in order on the event thread, so the old rows are removed before
                    // the new ones appear.
                    SwingUtilities.invokeLater(() -> tableDispositivoModel.removerTodos());

                    ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
                    ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

                    List<DispositivoRedeCan> lista;
                    // The IoT link takes precedence; the local ECU is asked only when IoT is not
                    // connected.
                    if (comunicadorRemoto.isIotConectado()) {
                        lista = comunicadorRemoto.redeCanListarDispositivos();
                    } else {
                        lista = comunicadorEcu.redeCanListarDispositivos();
                    }
                    int qtdLocalizados = 0;
                    for (DispositivoRedeCan disp : lista) {
                        // Only GAS and SPEED product codes are added to the table and counted;
                        // every other device in the list is skipped.
                        if (disp.getCodigoProduto() == ModuloCan.GAS.getId() || disp.getCodigoProduto() == ModuloCan.SPEED.getId()) {
                            SwingUtilities.invokeLater(() -> adicionarDispositivo(disp));
                            exibirSaida(String.format("Encontrado: %s (Serial: %s - %s)", disp.getModuloCan().getNome(), disp.getNumeroSerieFormatado(), disp.getVersaoSoftwareFormatado()));
                            qtdLocalizados++;
                        }
                    }

                    exibirSaida(String.format("Fim da pesquisa. (%d módulo(s) encontrado(s))", qtdLocalizados));
                    exibirSaida("");

                    // Tests the raw list, not qtdLocalizados, so a list holding only other module
                    // types leaves the dialog open with an empty table, while an empty list shows
                    // the message and closes it.
                    if (lista.size() == 0) {
                        SwingUtilities.invokeLater(() -> {
                            JOptionPane.showMessageDialog(tela,
                                    "Nenhum módulo foi encontrado.\nVerifique se os móulos estãoo ligados e conectados na rede CAN!",
                                    "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                            fechar();
                        });
                    }

                } catch (Exception ex) {
                    // Caught here rather than thrown so done() can report it on the event thread.
                    exception = ex;
                }
                return null;
            }

            @Override
            protected void done() {
                // Runs on the event thread after doInBackground, and re-enables the controls
                // whether or not the search failed.
                habilitarControles(true);
                tela.setCursor(Cursor.getDefaultCursor());
                if (exception != null) {
                    exception.printStackTrace();
                    exibirSaida("INFORMATION: " + exception.getMessage());
                    JOptionPane.showMessageDialog(tela, "Tente novamente...", "Localizar dispositivos", JOptionPane.INFORMATION_MESSAGE);
                }
                // Cleared last, so a search requested from inside this done() would still be
                // refused.
                emPesquisaPorDispositivos = false;
            }
        };

        worker.execute();
    }

    /**
     * Copies the fields of a found device into a table row. For a monitor the ECU model code is
     * used as the product code and a new row is always created. Otherwise an existing row with the
     * same product code and serial bytes is reused, so finding the same module again updates its
     * row instead of duplicating it.
     */
    private DispositivoRedeCan adicionarDispositivo(DispositivoRedeCan resposta) {
        var monitor = resposta.isMonitor();
        int codigoProduto = monitor ? resposta.getModeloECU().getCodigo() : resposta.getModuloCan().getId();
        byte numSerieHi = resposta.getNumSerieHi();
        byte numSerieLo = resposta.getNumSerieLo();
        int idPlaca = resposta.getIdPlaca();
        int versaoSoftware = resposta.getVersaoSofware();
        char bootloader = resposta.getBootloader();
        char replicando = resposta.getReplicando();

        DispositivoRedeCan dispositivo = null;
        if (!monitor) {
            dispositivo = tableDispositivoModel.localizar(codigoProduto, numSerieHi, numSerieLo);
        }
        if (dispositivo == null) {
            dispositivo = new DispositivoRedeCan();
        }

        dispositivo.setModuloCan(ModuloCan.getById(codigoProduto));
        dispositivo.setNumSerieHi(numSerieHi);
        dispositivo.setNumSerieLo(numSerieLo);
        dispositivo.setIdPlaca(idPlaca);
        dispositivo.setVersaoSofware(versaoSoftware);
        dispositivo.setBootloader(bootloader);
        dispositivo.setReplicando(replicando);

        if (monitor) {
            dispositivo.setMonitor(true);
            dispositivo.setModeloECU(resposta.getModeloECU());
            dispositivo.setNumeroSerieMonitor(resposta.getNumeroSerieMonitor());
            dispositivo.setVersaoDisponivel(resposta.getVersaoDisponivel());
        } else {
            // Considera apenas a versão 1 de todas as placas
            int versaoDisponivel = 1;
            dispositivo.setVersaoDisponivel(versaoDisponivel);
        }

        tableDispositivoModel.atualizarOuAdicionarDispositivo(dispositivo);

        return dispositivo;
    }

    private void resetar() {
        // A reset needs a selected row; without one the user is warned and nothing is sent.
        if (tableDispositivo.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(tela, "Selecione um dispositivo para continuar...", "Atenção!", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The selected view index is used directly as a model index, which holds because no row
        // sorter is installed on this table.
        final var dispositivoResetando = tableDispositivoModel.getByIndice(tableDispositivo.getSelectedRow());

        // Exibe o aviso de reset e aguarda a confirmação
        boolean confirmado = new TelaAvisoReset(tela, dispositivoResetando).abrir();

        if (!confirmado) {
            return;
        }

        habilitarControles(false);
        tela.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Executa o reset em segundo plano
        var worker = new SwingWorker<Void, Integer>() {

            private Exception exception = null;

            @Override
            protected Void doInBackground() throws Exception {
                try {
                    publish(0);
                    exibirSaida(String.format("Iniciando processo de reset: %s (Serial: %s)...", dispositivoResetando.getModuloCan().getNome(), dispositivoResetando.getNumeroSerieFormatado()));

                    int codigoProduto = dispositivoResetando.getModuloCan().getId();
                    ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
                    ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
                    // Buffers are flushed only on the local ECU path, before the reset command is
                    // sent.
                    if (!comunicadorRemoto.isIotConectado()) {
                        comunicadorEcu.esvaziarBuffers();
                    }

                    publish(50);

                    if (comunicadorRemoto.isIotConectado()) {
                        // The IoT call takes the board id and the low and high serial bytes
                        // separately, while the ECU call takes the combined serial number.
                        comunicadorRemoto.resetFabrica(codigoProduto, dispositivoResetando.getIdPlaca(), dispositivoResetando.getNumSerieLo(), dispositivoResetando.getNumSerieHi());
                    } else {
                        comunicadorEcu.redeCanResetFabrica(codigoProduto, dispositivoResetando.getNumSerie());
                    }

                    publish(100);
                    exibirSaida("Dispositvo resetado com sucesso!");
                    exibirSaida("");

                } catch (Exception ex) {
                    exception = ex;
                }
                return null;
            }

            @Override
            protected void process(List<Integer> chunks) {
                // publish can merge several values into one call, so only the last one, the most
                // recent progress, is applied.
                progressBar.setValue(chunks.get(chunks.size() - 1));
            }

            @Override
            protected void done() {
                habilitarControles(true);
                tela.setCursor(Cursor.getDefaultCursor());
                if (exception != null) {
                    exception.printStackTrace();
                    // A null exception message is replaced by an empty string so "null" is not
                    // printed.
                    exibirSaida(String.format("INFORMATION: [%s] %s\n\n\n", exception.getClass().getSimpleName(), exception.getMessage() != null ? exception.getMessage() : ""));
                    TrataErro.gravarLog(exception);
                    JOptionPane.showMessageDialog(tela, "Tente novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(tela, "Dispositivo resetado com com sucesso!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
                }

                // Pesquisa novamente os dispositivos
                localizarDispositivos();
            }

        };
        worker.execute();
    }

    private void fechar() {
        // The listener is removed explicitly before disposing. Disposing also lets the blocked
        // setVisible(true) in the constructor return.
        ComunicadorEcu.getCurrentInstance().getListeners().remove(listener);
        tela.dispose();
    }

}
