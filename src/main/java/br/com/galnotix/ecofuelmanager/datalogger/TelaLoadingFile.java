/*
 * Shows a modal progress dialog while a caller-supplied Runnable loads a log file on a SwingWorker
 * thread. The caller gets a LogLoadingNotifier from getNotifier; the work reports percentage
 * progress to it and polls it for cancellation. carregarLog starts the worker and blocks on the
 * dialog until done() hides it. Escape and the Cancel button both set a volatile abort flag shared
 * with the notifier. A failure after cancellation is only printed; otherwise the user is warned
 * and the error is recorded.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.arquivo.log.LogLoadingNotifier;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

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

public class TelaLoadingFile {

    private JDialog tela;
    /**
     * Work to run off the event thread; set by carregarLog just before the worker starts.
     */
    private Runnable processo = null;

    private JLabel lblImgArquivo;
    private JProgressBar progressBar;
    private JButton botaoCancelar;

    /**
     * Volatile because the event thread writes it and the loading thread reads it through
     * isCanceled.
     */
    private volatile boolean abortarProcesso;
    private LogLoadingNotifier notifier;

    public TelaLoadingFile(Frame parent) {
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
        tela.setTitle("Carregando dados do Arquivo");
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        tela.setResizable(false);

        tela.pack();

        //Jeito bom de centralizar sem usar as dimensões da tela
        tela.setLocationRelativeTo(parent);

        // Escape anywhere in the window calls the same cancelar as the button.
        tratarEscFechar();
    }

    public void carregarLog(Runnable processo, String nomeArquivo) {
        this.processo = processo;
        // The file name is shown as the caption under the file image.
        lblImgArquivo.setText(nomeArquivo);
        // Started before the modal setVisible, which blocks until fechar hides the dialog.
        processar();

        tela.setVisible(true);
    }

    private void processar() {
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Any exception thrown by the Runnable is kept by the worker and rethrown from get
                // in done().
                processo.run();
                return null;
            }

            @Override
            protected void done() {
                try {
                    get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Once cancelled, the exception from get is printed but no dialog or error
                    // record is produced.
                    if (!abortarProcesso) {
                        JOptionPane.showMessageDialog(tela, "Log não carregado. Tente novamente...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                        TrataErro.gravarLog(ex);
                    }
                }
                // Runs on both success and failure, so the modal wait in carregarLog always ends.
                fechar();
            }
        };
        worker.execute();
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
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
        builder.append(criarLabelImagemArquivo());
        builder.append(criarImgSeta());
        builder.append(criarLabelPc());
        builder.append(criarPanelBarraProgresso(), 5);

        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JLabel criarLabelImagemArquivo() {
        JLabel lbl = new JLabel();
        lbl.setVerticalTextPosition(JLabel.BOTTOM);
        lbl.setHorizontalTextPosition(JLabel.CENTER);
        lbl.setHorizontalAlignment(JLabel.CENTER);
        lbl.setIconTextGap(0);

        // A fixed preferred size means the size computed by pack does not depend on the length of
        // the file name.
        lbl.setPreferredSize(new Dimension(300, 220));
        lbl.setIcon(new ImageIcon(getClass().getResource("/images/arqlogger.png")));

        lblImgArquivo = lbl;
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
        JProgressBar bar = new JProgressBar(JProgressBar.HORIZONTAL);
        // Maximum 100 matches the percent values the notifier posts.
        bar.setMaximum(100);
        bar.setStringPainted(true);
        progressBar = bar;
        return bar;
    }

    private JLabel criarLabelProgresso() {
        JLabel lbl = new JLabel();
        lbl.setText("Carregando log do arquivo e renderizando gráfico...");
        return lbl;
    }


    /**
     * Created lazily once and reused, so every caller shares the same notifier and its last posted
     * percentage.
     */
    public LogLoadingNotifier getNotifier() {
        if (notifier == null) {
            notifier = new LogLoadingNotifier() {
                private int ultimaPorcentagem;

                @Override
                public void nofity(long progress, long total) {
                    // e.g. 512 of 2048 gives 51200 / 2048 = 25; a total of 0 throws
                    // ArithmeticException in the loading thread.
                    int porc = (int) (progress * 100 / total);
                    // Only a changed percentage is posted to the event thread; ultimaPorcentagem
                    // starts at 0, so 0% itself is never posted.
                    if (porc != ultimaPorcentagem) {
                        ultimaPorcentagem = porc;
                        SwingUtilities.invokeLater(() -> progressBar.setValue(porc));
                    }
                }

                @Override
                public boolean isCanceled() {
                    return abortarProcesso;
                }
            };
        }

        return notifier;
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

        botaoCancelar = botao;

        return botao;
    }

    private void cancelar() {
        try {
            // Sets the flag that isCanceled reports and disables the button so it cannot be
            // pressed again; the loading work decides when to stop.
            abortarProcesso = true;
            botaoCancelar.setEnabled(false);
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

    private void fechar() {
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Hiding the dialog on the event thread releases the modal wait in carregarLog.
        SwingUtilities.invokeLater(() -> tela.setVisible(false));
    }
}
