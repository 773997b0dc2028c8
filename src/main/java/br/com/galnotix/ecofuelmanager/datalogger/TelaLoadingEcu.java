/*
 * Shows a modal progress dialog while a datalogger log is read. In iot mode the LogEcu processes
 * values it already holds; otherwise the log is downloaded from the ECU through ComunicadorEcu
 * with progress per packet. carregarLog starts a SwingWorker and then blocks on the modal dialog.
 * The worker's done() turns each LogEcuValue's raw bytes into float samples per Canal, builds a
 * Log and gives every rpm channel one shared range. It then stores the result in the log field and
 * closes the dialog, which lets carregarLog return it. The constructor fills the progress bar and
 * label fields before any worker runs.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalVinculadorConverter;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.DataloggerLoaderNotifier;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcu;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcuValue;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class TelaLoadingEcu {

    private JDialog tela;

    private JProgressBar progressBar;
    private JLabel lblProgresso;

    private JButton botaoCancelar;

    /**
     * Taken once at construction; the same communicator supplies the ECU model for the header
     * label and performs the download.
     */
    private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
    private LogEcu logEcu;
    /**
     * Set per instance: true skips the ECU transfer, only asks the LogEcu to process its own
     * values, and changes the window title text.
     */
    private boolean iot;
    /**
     * Polled by the download notifier's isAbortar on the worker thread; set by cancelar.
     */
    private boolean abortarProcesso;

    /**
     * Result handed back by carregarLog; stays null when the worker returned no LogEcu or the
     * conversion threw.
     */
    private Log log = null;

    public TelaLoadingEcu(Frame parent, boolean iot) {
        this.iot = iot;
        // Configurando layout
        FormLayout layout = new FormLayout("fill:pref:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        // montando painéis
        builder.append(criarPanelConteudo());
        builder.append(criarPanelBotao());

        builder.border(Borders.DLU4);

        // Montando a tela
        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Carregando dados do ECU");
        // Modal, so setVisible(true) in carregarLog blocks until fechar hides and disposes the
        // dialog.
        tela.setModal(true);
        // The window close button does nothing; the dialog only goes away through fechar.
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        tela.setResizable(false);

        tela.pack();

        //Jeito bom de centralizar sem usar as dimensões da tela
        tela.setLocationRelativeTo(parent);
    }

    /**
     * Returns the converted Log, or null if nothing was loaded.
     */
    public Log carregarLog(LogEcu logEcu) {
        this.logEcu = logEcu;
        // The worker is started before the dialog is shown, because the modal setVisible call
        // below does not return until done() has closed the window.
        processar();

        if (iot) {
            tela.setTitle("Carregando dados do IOT: Log #" + logEcu.getNumLog() + "...");
        } else {
            tela.setTitle("Carregando dados do ECU: Log #" + logEcu.getNumLog() + "...");
        }
        tela.setVisible(true);

        // Read after the dialog closes, by which time done() has either assigned the field or left
        // it null.
        return log;
    }

    private void processar() {
        SwingWorker<LogEcu, Void> processo = new SwingWorker<LogEcu, Void>() {
            // controla quando publicar para o swing
            private int pacoteAtual, totalPacotes, porcentagem;

            @Override
            protected LogEcu doInBackground() throws Exception {
                try {
                    if (iot) {
                        logEcu.processarValores();
                        return logEcu;
                    } else {
                        // No Mac OS X o datalogger usa um delay durante a leitura
                        if (System.getProperty("os.name").equals("Mac OS X")){
                            comunicadorEcu.dataloggerDelay(150);
                        }
                        return comunicadorEcu.dataloggerLerLog(logEcu.getNumLog(), logEcu.getNumFisico(),
                                new DataloggerLoaderNotifier() {
                                    @Override
                                    public void notify(final int atual, final int total) {
                                        pacoteAtual = atual;
                                        totalPacotes = total;
                                        // A zero total is treated as one so the percentage below
                                        // never divides by zero.
                                        if (totalPacotes == 0) {
                                            totalPacotes = 1;
                                        }
                                        // Integer percent, e.g. packet 37 of 200 gives 3700 / 200
                                        // = 18; publish fires only when this number changes, so
                                        // the bar is refreshed about once per percent rather than
                                        // once per packet.
                                        int porcAtual = (pacoteAtual * 100) / totalPacotes;
                                        if (porcAtual != porcentagem) {
                                            publish();
                                            porcentagem = porcAtual;
                                        }
                                    }

                                    @Override
                                    public boolean isAbortar() {
                                        return abortarProcesso;
                                    }
                                });
                    }
                }finally {
                    // Runs on both paths and on failure; an exception while resetting the delay is
                    // swallowed so it cannot replace the read's result or its original exception.
                    if (System.getProperty("os.name").equals("Mac OS X")) {
                        try {
                            comunicadorEcu.dataloggerDelay(0);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            protected void process(List<Void> e) {
                // Uses the counters as they are at drawing time; published chunks carry no data,
                // so several publishes can collapse into one update.
                SwingUtilities.invokeLater(() -> {
                    progressBar.setMaximum(totalPacotes);
                    progressBar.setValue(pacoteAtual);
                    lblProgresso.setText(String.format("Transmitindo %d de %d pacotes...", pacoteAtual, totalPacotes));
                });
            }

            @Override
            protected void done() {
                // done() runs on the event dispatch thread, so the bar can be switched to
                // indeterminate directly while the conversion proceeds.
                progressBar.setIndeterminate(true);
                lblProgresso.setText("Preparando valores...");
                try {
                    // get rethrows a failure from doInBackground wrapped in an exception, which
                    // falls to the catch below and shows the warning.
                    LogEcu logEcu = get();
                    // A null LogEcu closes the dialog with log left null; returning here keeps
                    // fechar from being called twice.
                    if (logEcu == null) {
                        fechar();
                        return;
                    }

                    Log log = new Log();
                    CanalProvider canalProvider = CanalProvider.getInstance();
                    CanalVinculadorConverter vinculadorConverter = CanalVinculadorConverter.getInstance();
                    float rangeMinRpm = Float.MAX_VALUE;
                    // Starts at 1 so that any rpm channel with a higher peak replaces it.
                    float rangeMaxRpm = 1;

                    for (LogEcuValue faixaValores : logEcu.getValores()) {
                        Canal canal = canalProvider.procurar(faixaValores.getCanalId());
                        // The converter is looked up by channel id and by the byte width of each
                        // sample.
                        IDataloggerConverter converter = vinculadorConverter.get(faixaValores.getCanalId(), faixaValores.getQtdBytes());

                        // Number of whole samples; integer division drops a trailing partial
                        // sample, e.g. 7 bytes at width 2 give 3 samples and the 7th byte is
                        // ignored. A width of 0 throws ArithmeticException, which ends in the
                        // outer catch.
                        int qtdValores = (faixaValores.getRawBytes().size() / faixaValores.getQtdBytes());
                        float[] valores = new float[qtdValores];

                        // i counts from 1, so sample i occupies bytes (i-1)*width through
                        // i*width-1 of the raw list, taken in list order.
                        for (int i = 1; i <= qtdValores; i++) {
                            byte[] rawValue = null;
                            switch (faixaValores.getQtdBytes()) {
                                // Any width other than 2, 3 or 4 is read as a single byte at index
                                // i-1.
                                default -> rawValue = new byte[]{
                                        faixaValores.getRawBytes().get(i - 1)
                                };
                                case 2 -> {
                                    // For width 2, sample i=3 gives pos=6 and takes the bytes at
                                    // indexes 4 and 5.
                                    int pos = i * 2;
                                    rawValue = new byte[]{
                                            faixaValores.getRawBytes().get((pos - 1) - 1),
                                            faixaValores.getRawBytes().get(pos - 1)
                                    };
                                }
                                case 3 -> {
                                    // For width 3, sample i=2 gives pos=6 and takes the bytes at
                                    // indexes 3, 4 and 5.
                                    int pos = i * 3;
                                    rawValue = new byte[]{
                                            faixaValores.getRawBytes().get((pos - 2) - 1),
                                            faixaValores.getRawBytes().get((pos - 1) - 1),
                                            faixaValores.getRawBytes().get(pos - 1)
                                    };
                                }
                                case 4 -> {
                                    int pos = i * 4;
                                    rawValue = new byte[]{
                                            faixaValores.getRawBytes().get((pos - 3) - 1),
                                            faixaValores.getRawBytes().get((pos - 2) - 1),
                                            faixaValores.getRawBytes().get((pos - 1) - 1),
                                            faixaValores.getRawBytes().get(pos - 1)
                                    };
                                }
                            }
                            // A failed conversion prints the channel description and message and
                            // leaves that sample at 0.0f, the array default, so the remaining
                            // samples are still converted.
                            try {
                                valores[i - 1] = converter.convert(rawValue);
                            } catch (Exception e) {
                                System.out.println(canal.getDescricao());
                                System.out.println(e.getMessage());
                            }
                        }
                        DataCanal dataCanal = new DataCanal(canal, valores);
                        log.getListaDados().add(dataCanal);


                        // Objects.equals tolerates a channel with no unit; only channels whose
                        // unit is exactly "rpm" contribute to the shared peak.
                        if (Objects.equals(canal.getUnidadeMedida(), "rpm")
                                && dataCanal.getValorMax() > rangeMaxRpm) {
                            rangeMaxRpm = dataCanal.getValorMax();
                        }
                    }

                    // Every rpm channel gets one common scale from 0 to the highest rpm peak plus
                    // 100, e.g. a peak of 6500 gives 0..6600; with no rpm channel the value
                    // becomes 101 and no channel receives it.
                    rangeMaxRpm = rangeMaxRpm + 100;
                    rangeMinRpm = 0;
                    for (DataCanal dataCanal : log.getListaDados()) {
                        if (Objects.equals(dataCanal.getCanal().getUnidadeMedida(), "rpm")) {
                            // Changes the range on the Canal instance obtained from CanalProvider
                            // for this channel.
                            dataCanal.getCanal().setRangeMin(rangeMinRpm);
                            dataCanal.getCanal().setRangeMax(rangeMaxRpm);
                        }
                    }

                    // Assigned only after every channel converted without an uncaught exception,
                    // so carregarLog never receives a half-built log.
                    TelaLoadingEcu.this.log = log;
                } catch (Exception ex) {
                    // Any failure in reading or conversion is printed, recorded through TrataErro
                    // and reported with a retry warning; fechar still runs afterwards.
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                    JOptionPane.showMessageDialog(tela, "Tente novamente!", "Atenção", JOptionPane.WARNING_MESSAGE);
                }
                fechar();
            }
        };
        processo.execute();
    }

    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelar();
            }
        });
    }

    private JPanel criarPanelConteudo() {
        // Five columns hold the ECU image, the arrow and the PC image on one row; the progress
        // panel then spans all 5 columns on the next row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
        builder.append(criarLabelModeloEcu());
        builder.append(criarImgSeta());
        builder.append(criarLabelPc());
        builder.append(criarPanelBarraProgresso(), 5);

        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JLabel criarLabelModeloEcu() {
        JLabel lbl = new JLabel();
        lbl.setVerticalTextPosition(JLabel.BOTTOM);
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setIconTextGap(0);

        ModeloECU modeloECU = comunicadorEcu.getModeloECU();
        // Icon resource path and caption come from the model reported by the communicator.
        lbl.setIcon(new ImageIcon(getClass().getResource(modeloECU.getImagem())));
        lbl.setText(modeloECU.getNome());

        return lbl;
    }

    private JLabel criarLabelPc() {
        JLabel lbl = new JLabel();
        lbl.setVerticalTextPosition(JLabel.BOTTOM);
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setIconTextGap(0);
        lbl.setIcon(new ImageIcon(getClass().getResource("/images/pc.png")));
        return lbl;
    }

    private JLabel criarImgSeta() {
        return new JLabel(new ImageIcon(getClass().getResource("/images/seta_direita.png")));
    }

    private JPanel criarPanelBarraProgresso() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarBarraProgresso());
        builder.append(criarLabelProgresso());
        return builder.getPanel();
    }

    private JProgressBar criarBarraProgresso() {
        // Range 0..100 at creation; process() replaces the maximum with the packet total.
        JProgressBar bar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        bar.setStringPainted(true);
        // Kept in a field so the worker's process() and done() can update it.
        progressBar = bar;
        return bar;
    }

    private JLabel criarLabelProgresso() {
        JLabel lbl = new JLabel();
        lbl.setText("Inicializando...");
        lblProgresso = lbl;
        return lbl;
    }

    private JPanel criarPanelBotao() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, pref"));
        builder.append("", criarBotaoCancelar());
        return builder.getPanel();
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));

        botao.addActionListener(e -> SwingUtilities.invokeLater(this::cancelar));

        botao.setVisible(false);

        botaoCancelar = botao;

        return botao;
    }

    // Sinaliza o cancelamento do download
    private void cancelar() {
        try {
            // Sets the flag that isAbortar reports to the download and disables the button so it
            // cannot be pressed again; stopping is left to the reader that polls isAbortar.
            abortarProcesso = true;
            botaoCancelar.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    private void fechar() {
        // Switches to DISPOSE_ON_CLOSE, then hides and disposes on the event thread; hiding ends
        // the modal wait in carregarLog.
        SwingUtilities.invokeLater(() -> {
            tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            tela.setVisible(false);
            tela.dispose();
        });
    }
}
