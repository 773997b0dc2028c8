/*
 * Shows a modal dialog where the user enters an e-mail to register or recover access, validates
 * it, and sends it to LoginApiManager.loginUpUsuario on a SwingWorker thread. The constructor
 * builds the header, data and button panels, and building them also assigns the text field and
 * button fields that later methods use. abrir blocks until the dialog is hidden. It returns true
 * only when the server answered OK and the following TelaCheckcode dialog's abrir also returned
 * true. While the request runs, the controls are disabled and the window close button does
 * nothing; the worker's done step restores both.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.login;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.MaxLengthDocument;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.apache.commons.validator.routines.EmailValidator;

public class TelaUpUser {

    /**
     * Modal dialog owned by the parent window; fechar hides it rather than disposing it, which
     * releases the waiting caller of abrir.
     */
    private JDialog tela;

    /**
     * Set only in the worker's done step, after the check-code dialog returns true; abrir returns
     * it once the dialog is hidden.
     */
    private boolean selecionouConfirmar = false;

    // Painel - Dados
    private JTextField txtEmail;

    // Painel - Botões
    private JButton botaoConfirmar;
    private JButton botaoCancelar;


    public TelaUpUser(Window parent, String email) {
        // One column and three rows: the header, the data panel that absorbs extra height, and the
        // buttons.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
        builder.append(criarPanelCabecalho());
        // Building the data panel assigns txtEmail, which the constructor fills below. Building
        // the buttons assigns botaoCancelar, which tratarEscFechar reads, so these calls must come
        // first.
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Wogen Remote");
        tela.add(builder.getPanel());
        // Modal, so the setVisible(true) in abrir blocks until fechar hides the dialog.
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        txtEmail.setText(email);

        tratarEscFechar();
    }

    /**
     * Adiciona o tratamento para fechar a tela no
     * KeyStroke ESC
     */
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel is disabled while the request runs, so ESC is ignored until the worker's
                // done step enables it again.
                if (botaoCancelar.isEnabled()) {
                    fechar();
                }
            }
        });
    }

    /**
     * Abrir cadastro
     * @return
     */
    public boolean abrir() {
        // Blocks on the modal dialog; the flag is read only after the dialog is hidden.
        tela.setVisible(true);
        return selecionouConfirmar;
    }

    /**
     * Criar o p1
     * @return
     */
    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/senha_small.png"))));

        builder.append(criarLabelCabecalho());

        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        // Opaque grey background behind the white bold title built by criarLabelCabecalho.
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);

        return panel;
    }

    /**
     * Criar label do cabecalho
     * @return
     */
    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Cadastro de Novo Usuário ou Recuperação de Acesso");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    /**
     * Criar o p2
     * @return
     */
    private JPanel criarPanelDados() {
        // The label column is right-aligned at 50dlu; the two instruction lines span all three
        // columns before the labelled e-mail row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:50dlu, 4dlu, pref", "pref, 2dlu, pref, 8dlu, pref"));

        builder.append(new JLabel("Digite seu e-mail para se cadastrar ou recuperar o acesso ao sistema, que"), 3);
        builder.nextRow();
        builder.append(new JLabel("vamos lhe enviar um código de verificação:"), 3);
        builder.nextRow();
        // Assigns the txtEmail field as a side effect of building this row.
        builder.append("E-mail", txtEmail = criarCampoEmail());

        builder.border(Borders.DLU21);

        return builder.getPanel();
    }

    /**
     * Criar txt email
     * @return
     */
    private JTextField criarCampoEmail() {
        JTextField txt = new JTextField(18);

        Font f = txt.getFont();
        // Enlarges the entry font to 22 points.
        txt.setFont(f.deriveFont(22f));

        txt.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                txt.setBackground(ControlConstantes.COR_FOCO);
                // Selecting all on focus lets a new address overwrite the prefilled one.
                txt.selectAll();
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
                    // Deferred so the Enter key event finishes before focus moves to the next
                    // focusable component.
                    SwingUtilities.invokeLater(() -> {
                        FocusManager.getCurrentManager().focusNextComponent();
                    });
                }
            }
        });

        txt.setDocument(new MaxLengthDocument(60, true));

        return txt;
    }

    /**
     * Cria o botao que mostra a senha
     * @param txt
     * @return
     */
    private JButton criarBotaoMostrarSenha(JPasswordField txt) {
        JButton botao = new JButton();
        // Not focusable, so clicking it leaves focus in the password field.
        botao.setFocusable(false);
        botao.setToolTipText("Mostrar senha");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
        botao.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // While the mouse button is held, an echo char of 0 shows the password in clear
                // text; releasing the button restores '*'.
                txt.setEchoChar((char) 0);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                txt.setEchoChar('*');
            }
        });
        return botao;
    }

    /**
     * Cria o p3
     * @return
     */
    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        // The empty label fills the growing first column, which pushes both buttons to the right.
        builder.append("");
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        // Columns 3 and 5 hold the two buttons; grouping them gives both buttons the same width.
        layout.setColumnGroups(new int[][]{{3, 5}});

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    /**
     * criar o botao de confirmar
     * @return
     */
    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Pressing Enter on the focused Confirm button also triggers confirmar, after
                    // the key event has been handled.
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });
        botao.addActionListener(e -> confirmar());
        return (botaoConfirmar = botao);
    }

    /**
     * Criar o botao de cancelar
     * @return
     */
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
        return (botaoCancelar = botao);
    }

    /**
     * Habilita ou desabilita os controles conforme
     * parametro ativo
     * @param ativo
     */
    private void habilitarControles(boolean ativo) {
        // Locks the form during the request and unlocks it in done; ESC handling depends on
        // botaoCancelar's enabled state.
        txtEmail.setEnabled(ativo);

        botaoConfirmar.setEnabled(ativo);
        botaoCancelar.setEnabled(ativo);
    }

    /**
     * Confirmar
     */
    private void confirmar() {
        // Trimmed first, so an input of only spaces counts as empty.
        final String email = txtEmail.getText().trim();

        if (email.isEmpty()) {
            JOptionPane.showMessageDialog(tela, "E-mail não pode ser vazio!", "Atenção!", JOptionPane.ERROR_MESSAGE);
            txtEmail.requestFocus();
            return;
        } else if (!EmailValidator.getInstance().isValid(email)) {
            JOptionPane.showMessageDialog(tela, "E-mail inválido!", "Atenção!", JOptionPane.ERROR_MESSAGE);
            txtEmail.requestFocus();
            return;
        }

        habilitarControles(false);
        // Makes the window close button do nothing while the request runs; done sets
        // DISPOSE_ON_CLOSE back.
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            // Error text, set on the worker thread and shown by done when the result is false.
            private String msg = "";

            @Override
            protected Boolean doInBackground() throws Exception {
                LoginApiManager loginApiManager = LoginApiManager.getInstance();
                // Runs on a worker thread, so the modal dialog stays responsive during the call.
                String retorno = loginApiManager.loginUpUsuario(email);

                // Maps the reply to a result. "OK" returns true. "EMAIL" gives "[EMAIL] E-mail já
                // cadastrado no sistema", and any other reply, such as "X", gives "[X] Falha no
                // processamento". A null reply throws here and reaches done as an
                // ExecutionException.
                switch (retorno) {
                    case "OK": {
                        return true;
                    }

                    case "EMAIL": {
                        msg = "[" + retorno + "] E-mail já cadastrado no sistema";
                        break;
                    }

                    default: {
                        msg = "[" + retorno + "] Falha no processamento";
                    }
                }

                return false;
            }

            @Override
            protected void done() {
                // Runs on the event thread after the background step. The controls are enabled
                // again before any result or error dialog appears.
                habilitarControles(true);
                tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                try {
                    // get() returns at once because done runs after completion. It rethrows a
                    // background exception wrapped in ExecutionException.
                    final Boolean processoOk = get();
                    if (processoOk) {
                        // The check-code dialog is owned by this dialog. This dialog closes after
                        // it whatever it returns, and only a true result sets selecionouConfirmar.
                        final TelaCheckcode telaCheckcode = new TelaCheckcode(tela, email);
                        if (telaCheckcode.abrir()) {
                            selecionouConfirmar = true;
                        }
                        fechar();
                    } else {
                        JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.ERROR_MESSAGE);
                        txtEmail.requestFocus();
                    }
                } catch (InterruptedException e) {

                } catch (ExecutionException execution) {
                    Exception ex = (Exception) execution.getCause();
                    ex.printStackTrace();

                    // Network failures are logged and shown with a retry message; any other
                    // failure goes to TrataErro.tratar.
                    if (TrataErro.isNetworkError(ex)) {
                        TrataErro.gravarLog(ex);
                        JOptionPane.showMessageDialog(tela, "Não foi possivel se comunicar com o servidor. Tente novamente.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        TrataErro.tratar(ex);
                    }
                } catch (Exception ex) {
                    TrataErro.gravarLog(ex);
                }
            }
        };
        worker.execute();
    }

    /**
     * Fechar cadastro
     */
    private void fechar() {
        // Only hides the dialog, which lets the modal setVisible in abrir return; the dialog is
        // not disposed here.
        tela.setVisible(false);
    }

}
