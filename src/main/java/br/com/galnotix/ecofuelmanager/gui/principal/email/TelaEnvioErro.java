/*
 * Shows a modal dialog where the user enters a name, an optional e-mail and a description of what
 * they were doing, then mails the zipped error log together with the JVM system properties. The
 * constructor builds the header, form and button panels, fills the name and e-mail from the saved
 * sender data, and blocks in setVisible until the dialog is disposed. Pressing Enviar validates
 * the fields, saves them for next time, locks the controls and hands the zipping and SMTP send to
 * a SwingWorker. The worker's done step runs on the event thread and either closes the dialog or
 * unlocks it for another try.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.email;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.email.config.DadosEnviarPorEmail;
import br.com.galnotix.ecofuelmanager.gui.principal.email.config.DadosEnviarPorEmailGravacao;
import br.com.galnotix.ecofuelmanager.util.Compactador;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.MultiPartEmail;
import org.apache.commons.validator.routines.EmailValidator;

public class TelaEnvioErro {

    /**
     * Created only after all three panels are built, so the panel and field factory methods never
     * touch it.
     */
    private JDialog tela;

    /**
     * Assigned by their factory methods during construction; enviar, enviarLog and gravarDados
     * read them later.
     */
    private TxtCampo txtNome;
    private TxtCampo txtEmail;
    private JTextArea txtDescricao;

    /**
     * Only switched to indeterminate mode while a send runs; its 0 to 100 range is never advanced.
     */
    private JProgressBar progressBar;
    private JLabel lblObrigado;

    /**
     * Both buttons are disabled together during a send, and the Esc binding reads Cancelar's
     * enabled state to tell whether a send is in progress.
     */
    private JButton botaoEnviar;
    private JButton botaoCancelar;

    public TelaEnvioErro(Frame parent) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Envio dos logs de erro e diagnóstico");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        tratarEscFechar();

        // Fills the fields before showing, because setVisible below does not return while the
        // modal dialog is open.
        carregarDados();

        tela.setVisible(true);

    }

    /**
     * Esc anywhere in the window closes the dialog, like Cancelar, and does nothing while Cancelar is
     * disabled during a send.
     */
    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes the binding fire whichever component inside the dialog has
        // focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (botaoCancelar.isEnabled()) {
                    fechar();
                }
            }
        });
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/envio_erro.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DLU4);
        JPanel panel = builder.getPanel();
        // The gray background is only painted because the panel is made opaque on the next line.
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);

        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Envio de logs de erro e diagnóstico");
        Font f = label.getFont();
        // Keeps the platform font family but forces bold 16 point so the title stands out on the
        // gray header.
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Column 1 holds the field labels and column 3 the inputs; the nine row specs are five
        // content rows separated by 4dlu gaps, with a wider 10dlu gap before the progress bar.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref, 4dlu, pref",
                "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref, 10dlu, pref"));
        builder.append("Nome", criarCampoNome());
        builder.nextRow();
        builder.append("E-mail", criarCampoEmail());
        builder.nextRow();
        // Spans all three columns so the long question is not squeezed into the label column.
        builder.append(new JLabel("O que estava fazendo quando ocorreu erro?"), 3);
        builder.nextRow();
        // The empty label fills column 1 so the text area lines up with the other inputs in column
        // 3.
        builder.append("", new JScrollPane(criarCampoDescricao()));
        builder.nextRow();
        builder.append(criarProgressBar(), 3);
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private TxtCampo criarCampoNome() {
        TxtCampo txt = new TxtCampo();
        txt.maxLength(50);
        txt.setColumns(30);
        // Replacing the document makes every insertion, typed or pasted, upper-cased character by
        // character; pasting "ana" stores "ANA". A null string is passed through unchanged.
        txt.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
                if (str == null) {
                    super.insertString(offs, null, attrs);
                } else {
                    char[] upper = str.toCharArray();
                    for (int i = 0; i < upper.length; i++) {
                        upper[i] = Character.toUpperCase(upper[i]);
                    }
                    super.insertString(offs, new String(upper), attrs);
                }
            }
        });
        txtNome = txt;
        return txt;
    }


    private TxtCampo criarCampoEmail() {
        TxtCampo txt = new TxtCampo();
        txt.maxLength(60);
        txt.setColumns(30);
        // Same approach as the name field but lower-cased, so pasting "ABC" stores "abc".
        txt.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
                if (str == null) {
                    super.insertString(offs, null, attrs);
                } else {
                    char[] lower = str.toCharArray();
                    for (int i = 0; i < lower.length; i++) {
                        lower[i] = Character.toLowerCase(lower[i]);
                    }
                    super.insertString(offs, new String(lower), attrs);
                }
            }
        });
        txtEmail = txt;
        return txt;
    }

    private JTextArea criarCampoDescricao() {
        JTextArea txt = new JTextArea(8, 30);
        txt.setLineWrap(true);
        txt.setWrapStyleWord(true);
        // Swaps the background to the focus colour on entry and back to the look-and-feel text
        // field colour on exit.
        txt.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                txt.setBackground(ControlConstantes.COR_FOCO);
            }

            @Override
            public void focusLost(FocusEvent e) {
                txt.setBackground(UIManager.getColor("TextField.background"));
            }
        });
        txtDescricao = txt;
        return txt;
    }

    private JProgressBar criarProgressBar() {
        JProgressBar progressBar = new JProgressBar(0, 100);
        this.progressBar = progressBar;
        return progressBar;
    }

    private JPanel criarPanelBotoes() {
        // Column 1 grows and pushes the two buttons to the right edge; it also holds the thank-you
        // label.
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(criarLabelObrigado());
        builder.append(criarBotaoEnviar());
        builder.append(criarBotaoCancelar());

        // Grouping columns 3 and 5 gives both buttons the width of the wider one.
        layout.setColumnGroups(new int[][]{{3, 5}});
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JLabel criarLabelObrigado() {
        JLabel lbl = new JLabel("Obrigado...");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setForeground(new Color(0, 100, 0));
        // Hidden until a send starts; enviar makes it visible and nothing hides it again.
        lbl.setVisible(false);
        lblObrigado = lbl;
        return lbl;
    }

    private JButton criarBotaoEnviar() {
        JButton botao = new JButton("Enviar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass()
                .getResource("/images/botao/confirmar.png")));
        // Swing buttons are pressed with the space bar, so this listener queues a send when Enter
        // is pressed while the button has focus; the action listener below handles clicks, space
        // and the Alt+S mnemonic.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> enviar());
                }
            }
        });
        botao.addActionListener((e) -> enviar());
        botaoEnviar = botao;
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass()
                .getResource("/images/botao/cancelar.png")));
        // Closing is queued with invokeLater instead of running inside the listener.
        botao.addActionListener((e) -> SwingUtilities.invokeLater(() -> fechar()));
        botaoCancelar = botao;
        return botao;
    }

    private void enviar() {
        EmailValidator emailValidator = EmailValidator.getInstance();
        // A name is required, but only an exactly empty string is rejected, so spaces pass; the
        // e-mail is checked only when something was typed, so it may stay blank.
        if (txtNome.getText().equals("")) {
            JOptionPane.showMessageDialog(tela, "Nome não pode ser vazio!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtNome.requestFocus();
            return;
        } else if (!txtEmail.getText().equals("") && !emailValidator.isValid(txtEmail.getText())) {
            JOptionPane.showMessageDialog(tela, "Email é inválido!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtEmail.requestFocus();
            return;
        }
        // Locks the form and makes the window's close button do nothing while the send runs; Esc
        // is ignored as well because Cancelar is now disabled.
        habilitarControles(false);
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressBar.setIndeterminate(true);
        lblObrigado.setVisible(true);

        // Saved on the event thread before the worker starts, so the name and e-mail are kept even
        // if the send fails.
        gravarDados();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Zipping and SMTP run off the event thread so the dialog keeps repainting and the
                // progress bar animates.
                enviarLog();
                return null;
            }

            @Override
            protected void done() {
                boolean ocorreuErro = false;
                progressBar.setIndeterminate(false);
                // get rethrows any failure from doInBackground wrapped in an ExecutionException,
                // so every error, from zipping or from mailing, reaches this catch and shows the
                // same message.
                try {
                    get();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(tela, "Não foi possível enviar os logs de erro e diagnóstico.\nO EcoFuel Manager não conseguiu acessar a internet!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    TrataErro.gravarLog(ex);
                    ocorreuErro = true;
                }
                // Restored on both paths so the window can be closed again.
                tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // Success confirms and closes the dialog; failure re-enables the controls so the
                // user can retry.
                if (!ocorreuErro) {
                    JOptionPane.showMessageDialog(tela, "Operação finalizada!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
                    fechar();
                } else {
                    habilitarControles(true);
                }
            }
        };
        worker.execute();
    }

    /**
     * Runs on the worker thread: attaches the zip under a fixed file name and mails a plain-text
     * body built from the form fields and every system property.
     */
    private void enviarLog() throws IOException, EmailException {
        EmailAttachment attachment = new EmailAttachment();
        // prepararArquivoLog returns null when the configuration directory does not exist, and
        // that null becomes the attachment path.
        attachment.setPath(prepararArquivoLog());
        attachment.setDisposition(EmailAttachment.ATTACHMENT);
        attachment.setDescription("Arquivo logs de erro");
        attachment.setName("erros.log.zip");
        MultiPartEmail email = new MultiPartEmail();
        email.setHostName("smtp.office365.com");
        email.setSmtpPort(587);
        email.setStartTLSEnabled(true);
        email.setAuthentication("logs@suporte.example", "SMTP_PASSWORD");
        email.setFrom("logs@suporte.example", "Acme Log Sistema", "ISO-8859-1");
        email.addTo("logs@suporte.example");
        email.setSubject("[EcoFuel Manager Log] " + txtNome.getText());

        // Day, month and four-digit year, then 24-hour time, each part zero padded.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        StringBuilder msg = new StringBuilder();
        msg.append("Data: ").append(dateFormat.format(new Date())).append("\r\n");
        msg.append("Nome: ").append(txtNome.getText()).append("\r\n");
        msg.append("Email: ").append(txtEmail.getText()).append("\r\n").append("\r\n");
        msg.append("Descrição do usuário: ").append(txtDescricao.getText()).append("\r\n").append("\r\n");
        msg.append("Propriedades da instalação:");

        // Appends one CRLF-separated line per system property, key then value, after the heading.
        for (Object key : System.getProperties().keySet()) {
            msg.append("\r\n").append(key).append(": ").append(System.getProperties().getProperty(key.toString()));
        }
        email.setMsg(msg.toString());
        email.attach(attachment);
        // An EmailException thrown here propagates to done() through get.
        email.send();
    }

    private String prepararArquivoLog() throws IOException {
        // The log and its zip both live in the local configuration directory; the zip is written
        // beside erros.log as erros.log.zip.
        File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalConfig();
        if (!dir.exists()) {
            return null;
        }

        File arqEntrada = new File(dir, "erros.log");
        File arqSaida = new File(dir, "erros.log.zip");
        Compactador.compactarParaZip(arqSaida, arqEntrada);
        return arqSaida.getAbsolutePath();
    }

    private void carregarDados() {
        try {
            // On a read failure the stack trace is printed and logged, and the fields stay empty.
            DadosEnviarPorEmail dados = new DadosEnviarPorEmailGravacao().lerArquivo();
            txtNome.setText(dados.getNomeRemetente());
            txtEmail.setText(dados.getEmailRemetente());
        } catch (IOException e) {
            e.printStackTrace();
            TrataErro.gravarLog(e);
        }
    }

    private void gravarDados() {
        try {
            DadosEnviarPorEmailGravacao gravacao = new DadosEnviarPorEmailGravacao();
            // Reads the stored record first and changes only the sender name and e-mail, so any
            // other stored fields keep their values.
            DadosEnviarPorEmail dados = gravacao.lerArquivo();
            dados.setNomeRemetente(txtNome.getText());
            dados.setEmailRemetente(txtEmail.getText());
            gravacao.salvarArquivo(dados);
        } catch (IOException e) {
            e.printStackTrace();
            TrataErro.gravarLog(e);
        }
    }


    private void habilitarControles(boolean hablitar) {
        // Called with false when a send starts and with true after a failed one.
        txtNome.setEnabled(hablitar);
        txtEmail.setEnabled(hablitar);
        txtDescricao.setEnabled(hablitar);
        botaoEnviar.setEnabled(hablitar);
        botaoCancelar.setEnabled(hablitar);
    }

    /**
     * Disposes the dialog. That ends the modal wait in the constructor's setVisible(true).
     */
    private void fechar() {
        tela.dispose();
    }


}
