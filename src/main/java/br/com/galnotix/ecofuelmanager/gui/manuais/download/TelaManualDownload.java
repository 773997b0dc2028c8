/*
 * Builds a modal dialog with a coloured header, a progress bar with a Cancel button, and a status
 * label. It then collects the pending manuals and runs one VersaoDownloadTask per manual. Each
 * task's processoFinalizado installs its file and starts the next one through posicao, so only one
 * task exists at a time and downloadTask always holds the current one. Network or checksum
 * failures ask whether to retry the same manual. Cancel, Esc and the window's close button all go
 * through cancelar, which stops the current task and disposes the dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.manuais.download;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.download.VersaoDownloadTask;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.manuais.ManuaisEnum;
import br.com.galnotix.ecofuelmanager.gui.manuais.loader.ManuaisLoader;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Downloads, one after the other, every manual that ManuaisLoader reports as missing or outdated.
 * The constructor starts the download and blocks until the modal dialog closes.
 */
public class TelaManualDownload {

    /**
     * Built in the constructor; every way out ends in fechar, which hides and disposes it.
     */
    private JDialog tela;
    private JProgressBar progressBar;
    private JLabel lblDadosDownload;
    /**
     * Replaced on each executarDownload. It is null until the first task is created, which is why
     * cancelar checks it.
     */
    private VersaoDownloadTask downloadTask;
    /**
     * Filled once in the constructor, in ManuaisEnum declaration order, and not changed
     * afterwards.
     */
    private List<ManuaisEnum> pendentes = new ArrayList<>();
    /**
     * Index into pendentes of the manual being downloaded. It advances only after instalar
     * succeeds.
     */
    private int posicao = 0;

    public TelaManualDownload(JFrame parent) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());

        tela = new JDialog(parent);
        tela.setTitle("Manuais");
        tela.add(builder.getPanel());
        // Because the dialog is modal, the first task has to be started before setVisible(true).
        // The task then runs while the constructor waits.
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        // The close button goes through cancelar, so the running task is cancelled and not just
        // the window removed.
        tela.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                cancelar();
            }

        });
        tratarEscFechar();

        try {
            ManuaisLoader loader = ManuaisLoader.getInstance();
            // A manual the host does not list is skipped, since precisaBaixarManual returns false
            // for it. If no list has been read yet, pendentes stays empty.
            for (ManuaisEnum manual : ManuaisEnum.values()) {
                if (loader.precisaBaixarManual(manual)) {
                    pendentes.add(manual);
                }
            }
            // With nothing to download, the dialog is disposed without ever being shown and the
            // constructor returns at once.
            if (pendentes.isEmpty()) {
                fechar();
                return;
            }
            executarDownload();
        } catch (Exception e) {
            TrataErro.tratar(e);
            fechar();
            return;
        }
        tela.setVisible(true);
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component holds focus, including the
        // Cancel button.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cancelar();
            }
        });
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/update.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DLU4);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Executando download dos manuais");
        Font f = label.getFont();
        // Keeps the label's own font family, made bold at 16 points.
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("fill:300dlu:grow, 4dlu, pref", "fill:pref, 4dlu, pref"));
        // The range 0..100 matches the task's progress property; setStringPainted draws the
        // percentage as text on the bar.
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        builder.append(progressBar, criarBotaoCancelar());
        builder.nextRow();
        lblDadosDownload = new JLabel("Preparando...");
        // Spans all three columns, under both the bar and the button.
        builder.append(lblDadosDownload, 3);
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> cancelar());
        return botao;
    }

    /**
     * Downloads pendentes[posicao] to the temporary folder. When it ends, the file is checked and
     * moved by ManuaisLoader.instalar and the next manual starts.
     */
    private void executarDownload() throws Exception {
        // posicao must be below pendentes.size(). The constructor checks the list is not empty,
        // processoFinalizado checks before moving on, and a retry keeps the same index.
        final ManuaisEnum manual = pendentes.get(posicao);
        final ManuaisLoader loader = ManuaisLoader.getInstance();

        // Downloads from the manual's URL into the configured temporary folder. getArquivoDownload
        // later supplies the file that instalar checks.
        downloadTask = new VersaoDownloadTask(loader.getUrl(manual), GerenciadorConfiguracao.getCurrentInstance().getLocalTemp()) {

            @Override
            public void processoFinalizado(boolean cancelado, Exception erro) {
                try {
                    // After cancelar the dialog is already closed, so nothing is left to do.
                    if (cancelado) {
                        return;
                    }
                    // Any download error offers a retry of the same manual, without installing
                    // anything.
                    if (erro != null) {
                        perguntarNovaTentativa("Não foi possível efetuar o download dos manuais.\n"
                                + "Verifique a sua comunicação com a internet.\n" + "Tentar novamente?");
                        return;
                    }

                    // If the SHA-1 does not match the host's list, instalar deletes the file and
                    // throws EcuArquivoCorrompidoException, which is caught below.
                    loader.instalar(manual, getArquivoDownload());

                    // Example with three pending manuals: after the second install posicao becomes
                    // 2 and the third download starts. After the third install it becomes 3, so
                    // the success message is shown.
                    posicao++;
                    if (posicao < pendentes.size()) {
                        executarDownload();
                    } else {
                        JOptionPane.showMessageDialog(tela, "Manuais baixados com sucesso!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
                        fechar();
                    }
                } catch (EcuArquivoCorrompidoException erroCorrompido) {
                    erroCorrompido.printStackTrace();
                    perguntarNovaTentativa("O arquivo baixado está corrompido. Tentar novamente?");
                } catch (Exception e) {
                    TrataErro.tratar(tela, e);
                    cancelar();
                }
            }

            @Override
            public void informarDadosDownlaod(String nomeArquivo, int tamanhoBytes) {
                // Example: for the second of three manuals, 1572864 bytes is 1572864 / 1024 / 1024
                // = 1.5, so the label reads "Manual 2 de 3: <nome> - Tamanho: 1.50MB". The decimal
                // separator follows the default locale.
                String dados = String.format("Manual %d de %d: %s - Tamanho: %.2fMB", posicao + 1, pendentes.size(),
                        manual.getNome(), tamanhoBytes / 1024.0 / 1024.0);
                // invokeLater moves the label change onto the Swing event thread, where Swing
                // components have to be updated.
                SwingUtilities.invokeLater(() -> lblDadosDownload.setText(dados));
            }
        };
        // Only the progress property is used, and its new value is cast to Integer.
        downloadTask.addPropertyChangeListener(evt -> {
            if (evt.getPropertyName().equals("progress")) {
                progressBar.setValue((Integer) evt.getNewValue());
            }
        });

        downloadTask.execute();
    }

    /**
     * A retry downloads the same manual again; the ones already installed are kept.
     */
    private void perguntarNovaTentativa(String mensagem) {
        // Any answer other than Yes, including closing the question box, cancels the whole
        // download.
        int resp = JOptionPane.showConfirmDialog(tela, mensagem, "Atenção", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (resp != JOptionPane.YES_OPTION) {
            cancelar();
            return;
        }
        try {
            executarDownload();
        } catch (Exception e) {
            TrataErro.tratar(tela, e);
            cancelar();
        }
    }

    private void cancelar() {
        if (downloadTask != null) {
            // cancel(true) also asks for the task's thread to be interrupted. If
            // processoFinalizado then runs with cancelado set, it returns at once.
            downloadTask.cancel(true);
        }
        fechar();
    }

    /**
     * Hiding the modal dialog is what lets the blocked setVisible(true) in the constructor return.
     */
    private void fechar() {
        tela.setVisible(false);
        tela.dispose();
    }

}
