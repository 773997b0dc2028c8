/*
 * Shows a modal dialog that collects sender and recipient names and addresses plus a free message,
 * then emails one or more files as attachments. The constructor builds three stacked panels, fills
 * the fields from previously saved values and blocks on the modal dialog until it is disposed.
 * Pressing Send validates the fields, saves them, gathers the files, and hands the SMTP send to a
 * background worker. While the worker runs, the controls are disabled and closing is suppressed
 * through the dialog's close operation, which the Esc handler also checks.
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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

public class TelaEnvioConteudo {
    private JDialog tela;
    private TxtCampo txtNomeRemetente;
    private TxtCampo txtEmailRemetente;
    private TxtCampo txtNomeDestinatario;
    private TxtCampo txtEmailDestinatario;
    private JTextArea txtMensagem;
    private JProgressBar progressBar;
    private JButton botaoEnviar;
    private JButton botaoCancelar;
    /**
     * Single file to attach, used only when no multi-file source was given; it may be null, in
     * which case the file name and size rows are not shown.
     */
    private File arquivo;
    private String descricao;
    /**
     * When set, it is asked for the file list at send time and replaces the single file entirely.
     */
    private IEmailVariosArquivos eventoVariosArquivos;

    public TelaEnvioConteudo(Window parent, File arquivo, String descricao) {
        this(parent, arquivo, descricao, null);
    }

    public TelaEnvioConteudo(Window parent, File arquivo, String descricao, IEmailVariosArquivos eventoVariosArquivos) {
        this.arquivo = arquivo;
        this.descricao = descricao;
        this.eventoVariosArquivos = eventoVariosArquivos;
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, pref, pref"));

        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Envio de conteúdo por e-mail");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        // Fields are created by the panel builders above, so loading saved data must come after
        // them and before the blocking setVisible call.
        tratarEscFechar();
        carregarDados();
        // Because the dialog is modal, this call does not return until the dialog is disposed.
        tela.setVisible(true);
    }

    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (tela.getDefaultCloseOperation() != JDialog.DO_NOTHING_ON_CLOSE) {
                    fechar();
                }
            }
        });
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/enviar_email.png"))));
        builder.append(criarLabelCabecalho());

        builder.border(Borders.DLU4);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Enviar por e-mail");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        // Field references are captured inside the append calls, so this method must run before
        // any code that reads or enables them.
        builder.appendSeparator("Conteúdo a ser enviado");
        builder.append("Tipo", new JLabel(descricao));
        if (arquivo != null) {
            builder.append("Arquivo", new JLabel(arquivo.getName()));
            builder.append("Tamanho", new JLabel(humanReadableByteCount(arquivo.length(), false)));
        }
        builder.appendSeparator("Remetente (Eu)");
        builder.append("Nome", txtNomeRemetente = criarCampoNome());
        builder.append("E-mail", txtEmailRemetente = criarCampoEmail());
        builder.appendSeparator("Destinatário (Para quem vou enviar)");
        builder.append("Nome", txtNomeDestinatario = criarCampoNome());
        builder.append("E-mail", txtEmailDestinatario = criarCampoEmail());
        builder.append("Mensagem", new JScrollPane(criarCampoDescricao()));
        // Two empty full-width rows add vertical space before the progress bar, which spans all
        // three columns.
        builder.append(new JLabel(), 3);
        builder.append(new JLabel(), 3);
        builder.append(criarProgressBar(), 3);
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private TxtCampo criarCampoNome() {
        TxtCampo txt = new TxtCampo();
        txt.maxLength(50);
        txt.setColumns(30);
        txt.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
                if (str == null) {
                    super.insertString(offs, null, attributes);
                } else {
                    char[] upper = str.toCharArray();
                    for (int i = 0; i < upper.length; i++) {
                        upper[i] = Character.toUpperCase(upper[i]);
                    }
                    super.insertString(offs, new String(upper), attributes);
                }
            }
        });
        return txt;
    }

    private TxtCampo criarCampoEmail() {
        TxtCampo txt = new TxtCampo();
        txt.maxLength(60);
        txt.setColumns(30);
        txt.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException {
                if (str == null) {
                    super.insertString(offs, null, attributes);
                } else {
                    char[] lower = str.toCharArray();
                    for (int i = 0; i < lower.length; i++) {
                        lower[i] = Character.toLowerCase(lower[i]);
                    }
                    super.insertString(offs, new String(lower), attributes);
                }
            }
        });
        return txt;
    }

    private JTextArea criarCampoDescricao() {
        JTextArea txt = new JTextArea(8, 30);
        txt.setLineWrap(true);
        txt.setWrapStyleWord(true);
        // Changes the background on focus by hand to match the focus highlight used for the other
        // input fields.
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
        txtMensagem = txt;
        return txt;
    }

    private JProgressBar criarProgressBar() {
        JProgressBar progressBar = new JProgressBar(0, 100);
        this.progressBar = progressBar;
        return progressBar;
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append("");
        builder.append(criarBotaoEnviar());
        builder.append(criarBotaoCancelar());
        // Columns 3 and 5 hold the two buttons; grouping them gives both the same width.
        layout.setColumnGroups(new int[][]{{3, 5}});
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JButton criarBotaoEnviar() {
        JButton botao = new JButton("Enviar");
        botao.setMnemonic('E');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        // Enter on the focused button triggers a send as well as a click; the call is queued on
        // the event thread so it runs after the key event finishes.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> enviar());
                }
            }
        });
        botao.addActionListener(e -> enviar());
        botaoEnviar = botao;
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        // Cancel only disposes the dialog; nothing typed is saved unless a send was attempted.
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
        botaoCancelar = botao;
        return botao;
    }

    private void enviar() {
        // Checks run in order and stop at the first failure, focusing the offending field so the
        // user can correct it and press Send again.
        EmailValidator emailValidator = EmailValidator.getInstance();
        if (txtNomeRemetente.getText().equals("")) {
            JOptionPane.showMessageDialog(tela, "Nome do remetente não pode ser vazio!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtNomeRemetente.requestFocus();
            return;
        }
        if (txtEmailRemetente.getText().equals("")) {
            JOptionPane.showMessageDialog(tela, "E-mail do remetente não pode ser vazio!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtEmailRemetente.requestFocus();
            return;
        }
        if (!emailValidator.isValid(txtEmailRemetente.getText())) {
            JOptionPane.showMessageDialog(tela, "E-mail do remetente é inválido!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtEmailRemetente.requestFocus();
            return;
        }
        if (txtNomeDestinatario.getText().equals("")) {
            JOptionPane.showMessageDialog(tela, "Nome do destinatário não pode ser vazio!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtNomeDestinatario.requestFocus();
            return;
        }
        if (txtEmailDestinatario.getText().equals("")) {
            JOptionPane.showMessageDialog(tela, "E-mail do destinatário não pode ser vazio!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtEmailDestinatario.requestFocus();
            return;
        }
        if (!emailValidator.isValid(txtEmailDestinatario.getText())) {
            JOptionPane.showMessageDialog(tela, "E-mail do destinatário é inválido!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtEmailDestinatario.requestFocus();
            return;
        }

        // Controls are disabled before anything else so a second click cannot start a parallel
        // send.
        habilitarControles(false);
        // Field values are saved before sending, so they persist even if the send later fails.
        gravarDados();
        List<File> arquivos = new ArrayList<>();
        if (this.eventoVariosArquivos != null) {
            arquivos.addAll(this.eventoVariosArquivos.carregarArquivos());
        } else {
            arquivos.add(this.arquivo);
        }
        // An empty list from the multi-file source closes the dialog without sending anything.
        if (arquivos.size() == 0) {
            fechar();
            return;
        }
        // The dialog cannot be closed while the worker runs; both branches of done restore
        // dispose-on-close.
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        progressBar.setIndeterminate(true);
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                enviarLog(arquivos);
                return null;
            }

            @Override
            protected void done() {
                boolean ocorreuErro = false;
                progressBar.setIndeterminate(false);
                try {
                    get();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(tela, "Não foi possível enviar.\nO EcoFuel Manager não conseguiu acessar a internet!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    TrataErro.gravarLog(ex);
                    ocorreuErro = true;
                }

                tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                if (!ocorreuErro) {
                    JOptionPane.showMessageDialog(tela, "Operação finalizada!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
                    fechar();
                } else {
                    // On failure the dialog stays open with its fields editable, so the user can
                    // retry or cancel.
                    habilitarControles(true);
                }
            }
        };
        worker.execute();
    }

    /**
     * Builds every attachment first, so any large file is compressed before the server is
     * contacted, then sends a single message containing all of them.
     */
    private void enviarLog(List<File> arquivos) throws IOException, EmailException {
        List<EmailAttachment> anexos = new ArrayList<>();
        for (File arq : arquivos) {
            // Files larger than the size limit are replaced here by a zip copy; smaller files are
            // attached as they are.
            File arquivoEnviar = prepararArquivoEnviar(arq);
            EmailAttachment attachment = new EmailAttachment();
            attachment.setPath(arquivoEnviar.getAbsolutePath());
            attachment.setDisposition(EmailAttachment.ATTACHMENT);
            attachment.setDescription(null);
            attachment.setName(arquivoEnviar.getName());
            anexos.add(attachment);
        }

        // Authentication uses one fixed application account over STARTTLS on port 587; the user's
        // own address is never used as the sender.
        MultiPartEmail email = new MultiPartEmail();
        email.setHostName("smtp.office365.com");
        email.setSmtpPort(587);
        email.setStartTLSEnabled(true);
        email.setAuthentication("remetente@envio.example", "SENHA_SMTP_AQUI");
        email.setFrom("remetente@envio.example", "EcoFuel Manager - Exemplo");
        // The recipient goes in To and the sender's own address in Cc, so the sender gets a copy;
        // display names are encoded as ISO-8859-1.
        email.addTo(txtEmailDestinatario.getText(), txtNomeDestinatario.getText(), "ISO-8859-1");
        email.addCc(txtEmailRemetente.getText(), txtNomeRemetente.getText(), "ISO-8859-1");
        // For a description "Relatório" and sender name "ABC" the subject is "[EcoFuel Manager]
        // Relatório - ABC".
        email.setSubject("[EcoFuel Manager] " + descricao + " - " + txtNomeRemetente.getText());
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // The body uses CRLF line breaks; the user's message is trimmed, so leading and trailing
        // blank lines are dropped.
        String CR = "\r\n";
        String msg =
                "Observação: E-mail gerado automaticamente usando a conta do EcoFuel Manager. Ao responder, favor usar o e-mail do remetente." + CR + CR + CR +
                        "Data: " + dateFormat.format(new Date()) + CR + CR +
                        "O EcoFuel Manager foi usado para compartilhar: " + CR +
                        " - " + descricao + CR + CR +
                        "Remetente:" + CR +
                        " - Nome: " + txtNomeRemetente.getText() + CR +
                        " - E-mail: " + txtEmailRemetente.getText() + CR + CR +
                        "Destinatário:" + CR +
                        " - Nome: " + txtNomeDestinatario.getText() + CR +
                        " - E-mail: " + txtEmailDestinatario.getText() + CR + CR +
                        "Mensagem do Remetente:" + CR +
                        txtMensagem.getText().trim() + CR;
        email.setMsg(msg);
        for (EmailAttachment anexo : anexos) {
            email.attach(anexo);
        }
        email.send();
    }

    // Arquivos acima de 10 MB são compactados em zip no diretório temporário
    private File prepararArquivoEnviar(File arquivo) throws IOException {
        // The limit is 10,485,760 bytes: a file of exactly that size is sent as is, one byte more
        // gets zipped.
        if (arquivo.length() <= (1024 * 1024 * 10)) {
            return arquivo;
        }
        File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalTemp();
        // The zip keeps the full original name and adds an extension, so "dados.csv" becomes
        // "dados.csv.zip" in the configured temp directory.
        File arqSaida = new File(dir, arquivo.getName() + ".zip");
        Compactador.compactarParaZip(arqSaida, arquivo);
        return arqSaida;
    }

    /**
     * Picks the largest unit not exceeding the value: exp is the whole part of
     * log(bytes)/log(unit), and exp-1 indexes the prefix letters. With 1024 as the unit, 1536
     * bytes gives exp 1, prefix K and 1536/1024 = 1.5, so "1.5 KB", with the decimal separator
     * taken from the default locale; below one unit, for example 500, the result is "500 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Toggles every input and both buttons together; the progress bar is left alone because its
     * own indeterminate state shows activity.
     */
    private void habilitarControles(boolean hablitar) {
        txtNomeRemetente.setEnabled(hablitar);
        txtEmailRemetente.setEnabled(hablitar);
        txtNomeDestinatario.setEnabled(hablitar);
        txtEmailDestinatario.setEnabled(hablitar);
        txtMensagem.setEnabled(hablitar);
        botaoEnviar.setEnabled(hablitar);
        botaoCancelar.setEnabled(hablitar);
    }

    /**
     * Values pass through the case-converting documents when set, so stored names show in
     * uppercase and addresses in lowercase. A read failure is only logged and leaves the fields
     * empty.
     */
    private void carregarDados() {
        try {
            DadosEnviarPorEmail dados = new DadosEnviarPorEmailGravacao().lerArquivo();
            txtNomeRemetente.setText(dados.getNomeRemetente());
            txtEmailRemetente.setText(dados.getEmailRemetente());
            txtNomeDestinatario.setText(dados.getNomeDestinatario());
            txtEmailDestinatario.setText(dados.getEmailDestinatario());
        } catch (IOException e) {
            e.printStackTrace();
            TrataErro.gravarLog(e);
        }
    }

    /**
     * Reads the stored record first and changes only these four fields, so anything else saved in
     * it is kept. A failure is logged but does not stop the send.
     */
    private void gravarDados() {
        try {
            DadosEnviarPorEmailGravacao gravacao = new DadosEnviarPorEmailGravacao();
            DadosEnviarPorEmail dados = gravacao.lerArquivo();
            dados.setNomeRemetente(txtNomeRemetente.getText());
            dados.setEmailRemetente(txtEmailRemetente.getText());
            dados.setNomeDestinatario(txtNomeDestinatario.getText());
            dados.setEmailDestinatario(txtEmailDestinatario.getText());
            gravacao.salvarArquivo(dados);
        } catch (IOException e) {
            e.printStackTrace();
            TrataErro.gravarLog(e);
        }
    }

    /**
     * Disposes the dialog, which also releases the blocked constructor.
     */
    private void fechar() {
        tela.dispose();
    }

}
