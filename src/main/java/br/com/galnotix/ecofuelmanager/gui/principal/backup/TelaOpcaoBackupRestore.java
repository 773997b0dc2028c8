/*
 * Shows a modal Swing dialog for backing up and restoring the ECU for the two models,
 * ModeloECU.ECOFUEL_BIOGAS and ModeloECU.ECOFUEL_SPEED. The constructor builds a 2x2 grid of
 * buttons plus a progress bar, and registers a connection listener that enables or disables the
 * buttons. It then blocks in setVisible until the dialog is disposed. Each backup or restore runs
 * on its own worker thread that drives BackupEcu, shows file choosers and prompts, and reports
 * progress through BackupListener. The volatile isEmProcessamento flag is shared by the worker,
 * the connection listener and fechar, so a running operation keeps the buttons disabled and the
 * dialog open.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.backup;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioConteudo;
import br.com.galnotix.ecofuelmanager.mapa.backup.BackupEcu;
import br.com.galnotix.ecofuelmanager.mapa.backup.BackupListener;
import br.com.galnotix.ecofuelmanager.mapa.backup.DadosBackupEcu;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class TelaOpcaoBackupRestore {

    private JDialog tela;
    private JButton botaoBackupBiogas;
    private JButton botaoBackupSpeed;
    private JButton botaoRestoreBiogas;
    private JButton botaoRestoreSpeed;
    private JProgressBar progressBar;
    /**
     * True from the moment a backup or restore starts until its worker's finally block. While set,
     * reconnect events do not re-enable the buttons and Esc does not close the dialog.
     */
    private volatile boolean isEmProcessamento;
    /**
     * Kept in a field so the same instance can be removed from ComunicadorEcu's listener list when
     * the dialog closes.
     */
    private ComunicadorEcuListener eventoDispositivo;

    public TelaOpcaoBackupRestore(Frame parent) {
        // The panels are built before the listener is registered and before habilitarBotoes runs,
        // because habilitarBotoes dereferences the four button fields that the criarBotao methods
        // assign.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Backup & Restore");
        tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        // Once the dialog is disposed, either through fechar or the title-bar close under
        // DISPOSE_ON_CLOSE, the listener is detached so connection events stop reaching this
        // dialog.
        tela.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
            }
        });

        eventoDispositivo = new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
                // A reconnect re-enables the buttons only when no operation is running, so a
                // backup in progress cannot be started a second time. habilitarBotoes may still
                // keep them disabled after its own checks.
                if (tipoConexaoEcu == TipoConexaoEcu.ECU && !isEmProcessamento) {
                    habilitarBotoes(true);
                }
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                // A disconnect disables the buttons whether or not an operation is running. The
                // worker's finally block calls habilitarBotoes(true) afterwards, which reapplies
                // the connection checks.
                if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
                    habilitarBotoes(false);
                }
            }
        };

        // Registered before setVisible because the modal setVisible call blocks this thread.
        // Connection events arriving while the dialog is open must already reach the listener.
        ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo);
        // Passing true is only a request: habilitarBotoes disables everything when no ECU is
        // connected or when a local ECU's version is too old.
        habilitarBotoes(true);

        tratarEscFechar();
        tela.setVisible(true);
    }

    /**
     * Binds Esc at the window level, so it works whichever button has focus. It goes through
     * fechar and therefore does nothing while an operation runs.
     */
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        // getResource returns null if the image is missing from the classpath, and ImageIcon would
        // then fail at construction.
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/backup.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DIALOG);
        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Backup & Restore");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref",
                "pref, 4dlu, pref"));
        builder.append(criarPanelBotoes());
        builder.nextRow();
        builder.append(criarProgressBar());
        builder.border(Borders.DLU9);
        return builder.getPanel();
    }

    /**
     * Lays out two columns, one per model, with a header row, a backup row and a restore row. The
     * arrow-key handlers of each button move focus through this same grid.
     */
    private JPanel criarPanelBotoes() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "fill:pref, 10dlu, fill:pref",
                "pref, 4dlu, pref, 9dlu, pref"));

        builder.append(
                criarLabelDispositivo("EcoFuel ECU"),
                criarLabelDispositivo("EcoFuel SPEED"));
        builder.nextRow();
        builder.append(
                criarBotaoBackupBiogas(),
                criarBotaoBackupSpeed());
        builder.nextRow();
        builder.append(
                criarBotaoRestoreBiogas(),
                criarBotaoRestoreSpeed());

        return builder.getPanel();
    }

    private JLabel criarLabelDispositivo(String texto) {
        JLabel lbl = new JLabel(texto);
        Font f = lbl.getFont();
        // The font is first derived at 22 points and then made bold, keeping the component's
        // default family.
        lbl.setFont(f.deriveFont(22F).deriveFont(Font.BOLD));
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        return lbl;
    }

    /**
     * The button triggers a backup on click and also on Enter through its key listener. Right
     * arrow moves focus to the SPEED backup button and Down to the BIOGAS restore button.
     */
    private JButton criarBotaoBackupBiogas() {
        JButton botao = new JButton("<html><big>Backup</big><br/>Executa cópia de segurança</html>");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/backup_arrow.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.addActionListener(e -> executarBackup(ModeloECU.ECOFUEL_BIOGAS));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        executarBackup(ModeloECU.ECOFUEL_BIOGAS);
                        break;
                    case KeyEvent.VK_RIGHT:
                        // Sibling fields are read when the key is pressed rather than when the
                        // button is built. By then criarPanelBotoes has created and assigned all
                        // four buttons.
                        botaoBackupSpeed.requestFocus();
                        break;
                    case KeyEvent.VK_DOWN:
                        botaoRestoreBiogas.requestFocus();
                        break;
                }
            }
        });
        // Assigns the field and returns the button in one step. The field is what the other
        // buttons' key handlers and habilitarBotoes use.
        return botaoBackupBiogas = botao;
    }

    /**
     * Backup for the SPEED model. Left arrow moves focus back to the BIOGAS backup button and Down
     * moves to the SPEED restore button.
     */
    private JButton criarBotaoBackupSpeed() {
        JButton botao = new JButton("<html><big>Backup</big><br/>Executa cópia de segurança</html>");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/backup_arrow.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.addActionListener(e -> executarBackup(ModeloECU.ECOFUEL_SPEED));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        executarBackup(ModeloECU.ECOFUEL_SPEED);
                        break;
                    case KeyEvent.VK_LEFT:
                        botaoBackupBiogas.requestFocus();
                        break;
                    case KeyEvent.VK_DOWN:
                        botaoRestoreSpeed.requestFocus();
                        break;
                }
            }
        });
        return botaoBackupSpeed = botao;
    }

    /**
     * Restore for the BIOGAS model. Up arrow moves focus to the BIOGAS backup button and Right
     * moves to the SPEED restore button.
     */
    private JButton criarBotaoRestoreBiogas() {
        JButton botao = new JButton("<html><big>Restore</big><br/>Restaura cópia de segurança</html>");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/restore_arrow.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.addActionListener(e -> executarRestore(ModeloECU.ECOFUEL_BIOGAS));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        executarRestore(ModeloECU.ECOFUEL_BIOGAS);
                        break;
                    case KeyEvent.VK_UP:
                        botaoBackupBiogas.requestFocus();
                        break;
                    case KeyEvent.VK_RIGHT:
                        botaoRestoreSpeed.requestFocus();
                        break;
                }
            }
        });
        return botaoRestoreBiogas = botao;
    }

    private JButton criarBotaoRestoreSpeed() {
        JButton botao = new JButton("<html><big>Restore</big><br/>Restaura cópia de segurança</html>");
        // Only this button of the four gets the mnemonic R.
        botao.setMnemonic('R');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/restore_arrow.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.addActionListener(e -> executarRestore(ModeloECU.ECOFUEL_SPEED));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ENTER:
                        executarRestore(ModeloECU.ECOFUEL_SPEED);
                        break;
                    case KeyEvent.VK_LEFT:
                        botaoRestoreBiogas.requestFocus();
                        break;
                    case KeyEvent.VK_UP:
                        botaoBackupSpeed.requestFocus();
                        break;
                }
            }
        });
        return botaoRestoreSpeed = botao;
    }

    private JProgressBar criarProgressBar() {
        // The range is 0 to 100 because the backup and restore callbacks report a percentage.
        // String painting shows that percentage as text on the bar.
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        return this.progressBar = progressBar;
    }

    /**
     * Runs on the event thread: it locks the UI first, then hands the device work, file choosing
     * and prompts to a new thread.
     */
    private void executarBackup(ModeloECU modeloECU) {
        habilitarBotoes(false);
        // While the worker runs, the title-bar close button does nothing. The finally block
        // restores DISPOSE_ON_CLOSE.
        tela.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        isEmProcessamento = true;
        Thread processo = new Thread(() -> {
            try {
                BackupEcu backupEcu = new BackupEcu();
                backupEcu.setBackupListener(new BackupListener() {
                    @Override
                    public void progressoBackup(int porcentagem) {
                        // Progress callbacks arrive on the worker thread, so the bar update is
                        // queued onto the Swing event thread.
                        SwingUtilities.invokeLater(() -> progressBar.setValue(porcentagem));
                    }
                });
                String conteudoBackup = backupEcu.executarBackup(modeloECU);
                // A null result ends the operation silently, with no file dialog. The finally
                // block still resets the UI.
                if (conteudoBackup == null) {
                    return;
                }

                // The time part of this pattern gives values like 14h05min. The file name
                // suggestion is the model name, a space, the date and time, and the .bkpandoo
                // extension.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH'h'mm'min'");
                String sugestaoNomeArq = String.format("%s %s.bkpandoo", modeloECU.getNome(), dateFormat.format(new Date()));

                JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getLocalBackup());
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileFilter(new FileNameExtensionFilter("Backup Wogen EcoFuel (*.bkpandoo)", "bkpandoo"));
                chooser.setSelectedFile(new File(sugestaoNomeArq));
                if (chooser.showSaveDialog(tela) == JFileChooser.APPROVE_OPTION) {
                    File arquivoSelecionado = chooser.getSelectedFile();
                    // The extension is appended when missing. This check is case-sensitive, so a
                    // name ending in .BKPANDOO gets .bkpandoo added after it.
                    if (!arquivoSelecionado.getName().endsWith(".bkpandoo")) {
                        arquivoSelecionado = new File(arquivoSelecionado.getAbsolutePath() + ".bkpandoo");
                    }
                    // If the user declines to overwrite an existing file, the operation ends
                    // before anything is written.
                    if (arquivoSelecionado.exists()) {
                        int resp = JOptionPane.showConfirmDialog(tela, "Arquivo já existe. Deseja substituir?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (resp != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }

                    backupEcu.gravarBackup(conteudoBackup, arquivoSelecionado);
                    JOptionPane.showMessageDialog(tela, String.format("Backup criado com sucesso!\nArquivo: %s", arquivoSelecionado.getAbsolutePath()), "Backup!", JOptionPane.INFORMATION_MESSAGE);

                    // The email offer appears only after the file has been written and the success
                    // message acknowledged.
                    int resp = JOptionPane.showConfirmDialog(tela, "Deseja enviar por e-mail?", "Envio por E-mail!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (resp == JOptionPane.YES_OPTION) {
                        new TelaEnvioConteudo(tela, arquivoSelecionado, String.format("%s %s", "Backup", modeloECU.getNome()));
                    }
                }
            } catch (EcuException | IOException e) {
                // Device and file errors go to TrataErro.tratar. Any other exception shows a
                // generic check-the-connection message and is only logged.
                TrataErro.tratar(tela, e);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(tela, "Verifique a comunicação com o EcoFuel.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                TrataErro.gravarLog(e);
            } finally {
                // Runs on every exit path, including the early returns for a null backup, a
                // cancelled chooser or a declined overwrite. This leaves the dialog usable and
                // closable again.
                habilitarBotoes(true);
                tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                progressBar.setValue(0);
                isEmProcessamento = false;
            }
        });
        processo.start();
    }

    /**
     * Follows the same UI locking and worker pattern as executarBackup. The order here is: choose
     * the file, load it, check the model, confirm, then send to the device.
     */
    private void executarRestore(ModeloECU modeloECU) {
        habilitarBotoes(false);
        tela.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        isEmProcessamento = true;
        Thread processo = new Thread(() -> {
            try {
                BackupEcu backupEcu = new BackupEcu();
                backupEcu.setBackupListener(new BackupListener() {
                    // Restore progress uses the progressoRestore callback, while backup uses
                    // progressoBackup.
                    @Override
                    public void progressoRestore(int porcentagem) {
                        SwingUtilities.invokeLater(() -> progressBar.setValue(porcentagem));
                    }
                });
                JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getLocalBackup());
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileFilter(new FileNameExtensionFilter("Backup Wogen EcoFuel (*.bkpandoo)", "bkpandoo"));
                if (chooser.showOpenDialog(tela) != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                File arquivoSelecionado = chooser.getSelectedFile();
                // Unlike the backup path, the check is case-insensitive, so a file ending in
                // .BKPANDOO is used as chosen.
                if (!arquivoSelecionado.getName().toLowerCase().endsWith(".bkpandoo")) {
                    arquivoSelecionado = new File(arquivoSelecionado.getAbsolutePath() + ".bkpandoo");
                }

                DadosBackupEcu dadosBackupEcu = backupEcu.carregarDadosBackup(arquivoSelecionado);

                // A backup made for the other model is refused with a message, and nothing is sent
                // to the device.
                if (dadosBackupEcu.getModeloECU() != modeloECU) {
                    JOptionPane.showMessageDialog(tela, "O arquivo selecionado não é um backup do " + modeloECU.getNome() + ".");
                    return;
                }

                // The backup's own date is shown in the confirmation in a day/month/year
                // hour:minute form.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                String msg = String.format("Confirma o envio do backup?\n\nDados do arquivo:\n  Dispositivo: %s\n  Data do backup: %s\n",
                        dadosBackupEcu.getModeloECU().getNome(),
                        dateFormat.format(dadosBackupEcu.getData()));
                int resp = JOptionPane.showConfirmDialog(tela, msg, "Restore", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

                // The backup is sent only if an ECU is connected locally or over IoT and the user
                // answered yes. Otherwise the worker ends without another message.
                if (ComunicadorEcu.getCurrentInstance().isEcuConectada()
                        || ComunicadorRemoto.getCurrentInstance().isIotConectado()) {

                    if (resp == JOptionPane.YES_OPTION) {
                        backupEcu.restaurarBackup(dadosBackupEcu);
                        JOptionPane.showMessageDialog(tela, "Backup enviado com sucesso!", "Restore", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            } catch (EcuException | IOException e) {
                TrataErro.tratar(tela, e);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(tela, "Verifique a comunicação com o EcoFuel.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                TrataErro.gravarLog(e);
            } finally {
                habilitarBotoes(true);
                tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                progressBar.setValue(0);
                isEmProcessamento = false;
            }
        });
        processo.start();
    }

    /**
     * Computes the final state and applies it to all four buttons together. A true argument can be
     * overridden, but a false argument always disables them.
     */
    private void habilitarBotoes(boolean enable) {
        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
        MotorMonitor motorMonitor = MotorMonitor.getInstance();

        // With no ECU connection recorded on the main screen, the buttons stay disabled whatever
        // was requested.
        if (!TelaPrincipal.instance.isEcuConectada) {
            enable = false;
        }

        if (enable) {
            // Over an IoT connection, the enable request is left as it is.
            if (comunicadorRemoto.isIotConectado()) {
                int versaoSoftware = ((Float) motorMonitor.getRaw(MonitoramentoEnum.N1_GAS_VERSAO_SOFTWARE)).intValue();
            } else {
                // Conexão local exige versão mínima de software da ECU
                int versaoSoftware = comunicadorEcu.getVersaoSoftwareEcu();
                // For example, a local ECU reporting a software version below
                // VersaoControl.VERSAO_BACKUP leaves all four buttons disabled.
                if (versaoSoftware < VersaoControl.VERSAO_BACKUP) {
                    enable = false;
                }
            }
        }

        botaoBackupBiogas.setEnabled(enable);
        botaoBackupSpeed.setEnabled(enable);
        botaoRestoreBiogas.setEnabled(enable);
        botaoRestoreSpeed.setEnabled(enable);
    }

    /**
     * Disposes the dialog, which makes the modal setVisible call in the constructor return.
     */
    private void fechar() {
        // While a backup or restore is running, closing is refused, so the worker's dialogs keep a
        // live parent window.
        if (isEmProcessamento) {
            return;
        }
        // The listener is removed before dispose. The windowClosed handler removes the same
        // listener again.
        ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
        tela.dispose();
    }

}
