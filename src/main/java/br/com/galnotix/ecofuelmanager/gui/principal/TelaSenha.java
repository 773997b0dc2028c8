/*
 * Asks for a four-character password in a modal dialog. The password is checked through the remote
 * communicator when its IoT link is connected, and directly with the ECU otherwise. The
 * constructor builds the dialog, and abrir shows it and returns sucesso once it is hidden.
 * Pressing OK runs enviarSenha, which checks the length and starts a SwingWorker. Back on the
 * event thread, the worker's done method closes the dialog on success, shows an error on a wrong
 * password, or starts a ten-second lockout that disables the field and the OK button. These steps
 * share the password field, the error label and the OK button through fields.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.enuns.SenhaEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Tela para informar senha
 */
public class TelaSenha {
    
    private JDialog tela;
    
    private JButton botaoOk;
    
    private JPasswordField txtSenha;
    
    private JLabel lblErro;
    
    private int cont;
    
    /**
     * Product code sent with the password check and with the developer-mode password request; the
     * no-argument constructor uses 0.
     */
    private int codigoProduto;
    
    // Indica se a senha foi acertada
    private boolean sucesso = false;

    public TelaSenha() {
        this(0);
    }
    
    public TelaSenha(int codigoProduto) {
        this.codigoProduto = codigoProduto;
        
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
        
        builder.append(criarPanelConteudo());
        
        builder.append(criarPanelBotoes());
        
        // The main window is used only to position the dialog; the JDialog itself is created
        // without an owner.
        Frame parent = TelaPrincipal.instance.getTela();
        
        tela = new JDialog();
        
        tela.setContentPane(builder.getPanel());
        
        tela.setTitle("Módulo bloqueado por senha");
        
        tela.setModal(true);
        
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        tela.setResizable(false);
        
        tela.pack();
        
        tela.setLocationRelativeTo(parent);
        
        tratarEscFechar();
    }
    
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }
    
    /**
     * The modal setVisible call blocks until fechar hides the dialog, so sucesso is read after the
     * check has finished.
     */
    public boolean abrir() {
        tela.setVisible(true);
        
        return sucesso;
    }
    
    private JPanel criarPanelConteudo() {
        // Rows hold the label, the field and a fixed 25dlu row for the error label, so that row's
        // height does not follow the message text.
        DefaultFormBuilder builderCampo = new DefaultFormBuilder(new FormLayout("center:100dlu", "pref, 2dlu, pref, 6dlu, 25dlu"));
        
        builderCampo.append("Senha");
        
        builderCampo.nextRow();
        
        builderCampo.append(criarCampoSenha());
        
        builderCampo.nextRow();
        
        builderCampo.append(criarLabelMsgErro());
        
        // The image sits to the left of the field block, with a 10dlu gap between them.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 10dlu, pref"));
        
        builder.append(criarLabelImagem());
        
        builder.append(builderCampo.getPanel());
        
        builder.border(Borders.DIALOG);
        
        return builder.getPanel();
    }
    
    private JLabel criarLabelImagem() {
        JLabel img = new JLabel(new ImageIcon(getClass().getResource("/images/senha_img.png")));
        
        img.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                try 
                {
                    // Only in developer mode does a click on the image ask the remote communicator
                    // for the password of codigoProduto and show it in a message box. Any
                    // exception goes to TrataErro.tratar.
                    if(GerenciadorConfiguracao.getCurrentInstance().isDeveloperMode())
                    {
                        char[] senha = ComunicadorRemoto.getCurrentInstance().solicitarSenha(codigoProduto);

                        JOptionPane.showMessageDialog(tela, new String(senha), "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    }
                } 
                catch (Exception ex) 
                {
                    TrataErro.tratar(ex);
                }
            }
        });
        
        return img;
    }
    
    private JPasswordField criarCampoSenha() {
        JPasswordField txt = new JPasswordField(4);
        
        // Four columns at a 22-point font size the field for the four-character entry.
        txt.setFont(txt.getFont().deriveFont(22f));
        
        txt.setHorizontalAlignment(JPasswordField.CENTER);
        
        // Highlights the field while it has focus and restores the look-and-feel's text field
        // background when focus leaves.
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
        
        txt.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter moves focus to OK and clicks it, deferred with invokeLater so it runs
                    // after the key event. This goes through the same enviarSenha path as a mouse
                    // click.
                    SwingUtilities.invokeLater(() -> {
                        botaoOk.requestFocus();
                        
                        botaoOk.doClick();
                    });
                }
            }
        });
        
        // Each insertion clears the error label, is uppercased and stripped of anything outside
        // A-Z and 0-9, and is dropped whole if it would push the text past four characters. For
        // example, with "AB" already typed, pasting "c-d1" becomes "CD1" and is rejected because 2
        // + 3 > 4.
        txt.setDocument(new PlainDocument() {

            @Override
            public void insertString(int posicao, String texto, AttributeSet atributos) throws BadLocationException {
                lblErro.setText("");
                
                if (texto != null) {
                    texto = texto.toUpperCase();
                    texto = texto.replaceAll("[^A-Z0-9]+", "");
                    if (getLength() + texto.length() <= 4) {
                        super.insertString(posicao, texto, atributos);
                    }
                }
            }

            @Override
            public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {

                // Applies the same uppercase and character filter; a null text leaves the document
                // untouched. super.replace inserts through the overridden insertString, so the
                // four-character limit also applies here.
                if (text != null) {
                    text = text.toUpperCase();
                    text = text.replaceAll("[^A-Z0-9]+", "");

                    super.replace(offset, length, text, attrs);
                }

            }

        });
        
        txtSenha = txt;
        
        return txt;
    }
    
    /**
     * Pads the field text with zeros up to four characters; for example, "AB" becomes "AB00".
     */
    private void completarSenhasComZeros() {
        String senha = String.valueOf(txtSenha.getPassword());
        
        txtSenha.setText(senha + "0000".substring(senha.length()));
    }
    
    private JLabel criarLabelMsgErro() {
        JLabel lbl = new JLabel();
        
        lblErro = lbl;
        
        return lbl;
    }
    
    private JPanel criarPanelBotoes() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref"));
        
        builder.append("", criarBotaoOk(), criarBotaoCancelar());
        
        // Grouping columns 3 and 5 gives OK and Cancelar equal width, while the empty label fills
        // the growing first column.
        builder.getLayout().setColumnGroups(new int[][]{{3, 5}});
        
        builder.border(Borders.DLU2);
        
        return builder.getPanel();
    }
    
    private JButton criarBotaoOk() {
        JButton botao = new JButton("OK");
        
        botao.setMnemonic('O');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        
        botao.addActionListener(e -> {
            enviarSenha();
        });
        
        botaoOk = botao;
        
        return botao;
    }
    
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        
        botao.addActionListener(e -> {
            fechar();
        });
        
        return botao;
    }
    
    private void enviarSenha() {
        final String senha = String.valueOf(txtSenha.getPassword());
        
        // Anything shorter than four characters stops here with a message and refocuses the field,
        // so the worker only sees a full-length entry.
        if (senha.length() < 4) {
            JOptionPane.showMessageDialog(tela, "Senha deve ter 4 caracteres ou dígitos!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtSenha.requestFocus();
            return;
        }
        
        // With a four-character entry, "0000".substring(4) is empty, so the value sent equals what
        // was typed.
        String senhaComZeros = senha + "0000".substring(senha.length());

        SwingWorker<SenhaEnum, Void> processo = new SwingWorker<SenhaEnum, Void>() {

            @Override
            protected SenhaEnum doInBackground() throws Exception {
                ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
                
                ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
                
                // Se tiver comunicando via remoto...
                if (comunicadorRemoto.isIotConectado()) 
                {
                    // A remote check that returns without an exception counts as a correct
                    // password.
                    SenhaEnum retorno = SenhaEnum.ACERTOU_SENHA;
                    
                    try 
                    {
                        comunicadorRemoto.checkSenha(codigoProduto, senhaComZeros.toCharArray());
                    } 
                    catch (EcuErrorResultException ex) 
                    {
                        // Only an EcuErrorResultException whose message contains "PASSWORD ERROR"
                        // maps to ERROU_SENHA. Any other is rethrown and reaches done as an
                        // ExecutionException from get.
                        if (ex.getMessage().contains("PASSWORD ERROR")) 
                        {
                            retorno = SenhaEnum.ERROU_SENHA;
                        } 
                        else 
                        {
                            throw ex;
                        }
                    }
                    
                    return retorno;
                }
            
                // Without a connected IoT link, the ECU communicator checks the password and
                // supplies the SenhaEnum itself.
                return comunicadorEcu.enviarSenha(senhaComZeros);
            }

            @Override
            protected void done() {
                
                try {
                    // done runs on the event thread. get rethrows any failure from doInBackground,
                    // which lands in the catch below.
                    SenhaEnum resultado = get();
                    
                    String msgErro = "";
                    
                    switch (resultado)
                    {

                        case ACERTOU_SENHA:
                            // Set before fechar, so abrir returns true once the modal wait ends.
                            sucesso = true;
                            
                            fechar();
                            
                            break;
                        case ERROU_SENHA:
                            msgErro = "Senha incorreta...";

                            break;
                        case BLOQUEADO_TEMPO:
                            tratarMuitasTentativas();
                            
                            break;
                    }
                    
                    // The label update and refocus are queued after the switch for every result.
                    // For ACERTOU_SENHA the dialog is already hidden by then.
                    final String msgErroFinal = msgErro;
                    
                    SwingUtilities.invokeLater(() -> {
                        lblErro.setText(msgErroFinal);

                        txtSenha.selectAll();

                        txtSenha.requestFocus();
                    });
                } 
                catch (Exception e) 
                {
                    // Any failure, including a rethrown ECU error, is reported as a communication
                    // problem and logged, and the dialog stays open.
                    JOptionPane.showMessageDialog(tela, "Verifique a comunicação com a ECU.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    
                    TrataErro.gravarLog(e);
                }
                
            }
        };
        
        processo.execute();
        
    }
    
    private void tratarMuitasTentativas() {
        // The field and OK stay disabled for the whole countdown, so no new check can start.
        txtSenha.setEnabled(false);
        
        botaoOk.setEnabled(false);
        
        SwingWorker<Void, Integer> processo = new SwingWorker<Void, Integer>() {

            @Override
            protected Void doInBackground() throws Exception {
                // Publishes 10 down to 1, one value per second, for a ten-second wait.
                for (int i = 10; i > 0; i--) {
                    publish(i);
                    
                    Thread.sleep(1000);
                }
                
                return null;
            }

            @Override
            protected void process(List<Integer> chunks) {
                // Several publish calls can arrive as one chunk list, so only the last value is
                // shown; for example, chunks [7, 6] display 6 seconds.
                String msg = String.format("<html>Senha incorreta...<br/>Aguarde %d segundos!</html>",
                        chunks.get(chunks.size() - 1));
                
                lblErro.setText(msg);
            }

            @Override
            protected void done() {
                // Re-enables input, clears the countdown text and selects the old entry so the
                // next keystrokes replace it.
                txtSenha.setEnabled(true);
                
                botaoOk.setEnabled(true);
                
                lblErro.setText("");
                
                txtSenha.selectAll();
                
                txtSenha.requestFocus();
            }
        };
        
        processo.execute();
    }
    
    /**
     * Only hides the dialog, which ends the modal wait in abrir; sucesso keeps its value.
     */
    private void fechar() {
        tela.setVisible(false);
    }
    
}
