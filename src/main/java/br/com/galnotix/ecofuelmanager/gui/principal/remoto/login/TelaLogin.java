/*
 * Shows a modal login dialog that collects an e-mail and a password, checks them locally, and then
 * calls LoginApiManager on a SwingWorker thread: first a time sync, then the logon. The
 * constructor builds the header, form and button panels and wires Esc. abrir() shows the dialog
 * and blocks until it is hidden, then returns selecionouConfirmar, which only the success paths of
 * confirmar() and esqueceuSenha() set to true. While a request runs, habilitarControles(false) and
 * DO_NOTHING_ON_CLOSE stop the user from editing, cancelling or closing, and done() restores both.
 * A NEWSESSION answer hands off to TelaCheckcode before the dialog closes.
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

public class TelaLogin {

	private JDialog tela;
	/**
	 * Result read by abrir(). It stays false if the user cancels, presses Esc or closes the
	 * window, because none of those paths set it.
	 */
	private boolean selecionouConfirmar = false;
	
	private JTextField txtLogin;
	private JPasswordField txtSenha;
	
	/**
	 * The buttons are kept as fields so habilitarControles can lock them during a request; the
	 * enabled state of botaoCancelar also decides whether Esc closes the dialog.
	 */
	private JButton botaoEsqueceuSenha;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	
	public TelaLogin(Window parent) {
		// Three stacked rows; only the middle row, the form, grows when the dialog is resized.
		DefaultFormBuilder builder = new DefaultFormBuilder(
				  new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		tela = new JDialog(parent);
		tela.setTitle("Wogen Remote");
		tela.add(builder.getPanel());
		// Being modal, the setVisible(true) in abrir() blocks until fechar() hides the dialog or
		// the window button disposes it.
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack() must come after the panel is added so the size fits the built form, and
		// setLocationRelativeTo needs that size to centre the dialog on parent.
		tela.pack();
		tela.setLocationRelativeTo(parent);
		tratarEscFechar();
	}
	
	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc work whichever child component holds the focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				             .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		// Esc is ignored while a request is running, because habilitarControles(false) has
		// disabled botaoCancelar.
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() { public void actionPerformed(ActionEvent e) { if (botaoCancelar.isEnabled()) fechar(); } });
	}

	/**
	 * Returns true only after a completed login, with or without TelaCheckcode, or after a
	 * confirmed TelaUpUser.
	 */
	public boolean abrir() {
		tela.setVisible(true);
		return selecionouConfirmar;
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/senha_small.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}
	
	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Acesso ao Wogen Remote");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:50dlu, 4dlu, pref, 4dlu, pref", "pref, 8dlu, pref"));
		// The assignment inside the call keeps the field reachable by confirmar and
		// habilitarControles.
		builder.append("E-mail", txtLogin = criarCampoLogin());
		builder.nextColumn();
		builder.nextRow();
		// Java evaluates arguments left to right, so txtSenha is assigned before
		// criarBotaoMostrarSenha receives it; swapping the order would hand the eye button a null
		// field.
		builder.append("Senha", txtSenha = criarCampoSenha(), criarBotaoMostrarSenha(txtSenha));
		builder.border(Borders.DLU21);
		return builder.getPanel();
	}

	private JTextField criarCampoLogin() {
		JTextField txt = new JTextField(18);
		txt.setFont(txt.getFont().deriveFont(22F));
		txt.addFocusListener(new FocusListener() {
			// Highlights the focused field and selects its text so that typing replaces it;
			// focusLost restores the look-and-feel default background.
			public void focusGained(FocusEvent e) { txt.setBackground(ControlConstantes.COR_FOCO); txt.selectAll(); }
			public void focusLost(FocusEvent e) { txt.setBackground(UIManager.getColor("TextField.background")); }
		});
		txt.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter advances to the next focusable component, and invokeLater lets the current
				// key event finish first. The eye and forgot-password buttons are not focusable,
				// so they are never reached this way.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
			}
		});
		txt.setDocument(new MaxLengthDocument(60, true));
		return txt;
	}
	
	private JPasswordField criarCampoSenha() {
		JPasswordField txt = new JPasswordField(18);
		txt.setFont(txt.getFont().deriveFont(22F));
		txt.setEchoChar('*');
		txt.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) { txt.setBackground(ControlConstantes.COR_FOCO); txt.selectAll(); }
			public void focusLost(FocusEvent e) { txt.setBackground(UIManager.getColor("TextField.background")); }
		});
		txt.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
			}
		});
		txt.setDocument(new MaxLengthDocument(60));
		return txt;
	}
	
	private JButton criarBotaoMostrarSenha(JPasswordField txt) {
		JButton botao = new JButton();
		// Because the button is not focusable, pressing it leaves the focus in the password field.
		botao.setFocusable(false);
		botao.setToolTipText("Mostrar senha");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
		botao.addMouseListener(new MouseAdapter() {
			// An echo char of '\0' makes JPasswordField show plain text, so the password is
			// visible only while the mouse button is held down.
			public void mousePressed(MouseEvent e) { txt.setEchoChar('\0'); }
			public void mouseReleased(MouseEvent e) { txt.setEchoChar('*'); }
		});
		return botao;
	}
	
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("pref, fill:pref:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarBotaoEsqueceuSenha());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Columns 3 and 5 hold Confirmar and Cancelar. Grouping them gives both the same width,
		// and the growing column 2 pushes them right while the forgot-password button stays on the
		// left.
		layout.setColumnGroups(new int[][] {{3,5}});
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}
	
	private JButton criarBotaoEsqueceuSenha() {
		JButton botao = new JButton("Para se cadastrar ou recuperar seu acesso use esta opção");
		botao.setMnemonic('R');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/pesquisar.png")));
		botao.setFocusable(false);
		botao.addActionListener(e -> esqueceuSenha());
		botaoEsqueceuSenha = botao;
		return botao;
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter on the focused Confirmar button starts the login; the action listener
				// below covers clicks and the mnemonic.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) SwingUtilities.invokeLater(TelaLogin.this::confirmar);
			}
		});
		botao.addActionListener(e -> confirmar());
		botaoConfirmar = botao;
		return botao;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(TelaLogin.this::fechar));
		botaoCancelar = botao;
		return botao;
	}

	/**
	 * Used as a pair around the background request: called with false before execute() and with
	 * true at the start of done().
	 */
	private void habilitarControles(boolean ativo) {
		this.txtLogin.setEnabled(ativo);
		this.txtSenha.setEnabled(ativo);
		this.botaoEsqueceuSenha.setEnabled(ativo);
		this.botaoConfirmar.setEnabled(ativo);
		this.botaoCancelar.setEnabled(ativo);
	}
	
	@SuppressWarnings("serial")
	private void confirmar() {
		// Only the e-mail is trimmed; the password is sent exactly as typed.
		String email = txtLogin.getText().trim();
		String senha = new String(txtSenha.getPassword());
		
		if (email.isEmpty()) {
			JOptionPane.showMessageDialog(tela, "E-mail não pode ser vazio!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtLogin.requestFocus();
			return;
		}
		// For example, "user@" fails here, and focus returns to the e-mail field without
		// contacting the server.
		if (!EmailValidator.getInstance().isValid(email)) {
			JOptionPane.showMessageDialog(tela, "E-mail inválido!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtLogin.requestFocus();
			return;
		}
		if (senha.isEmpty()) {
			JOptionPane.showMessageDialog(tela, "Senha não pode ser vazia!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenha.requestFocus();
			return;
		}
		
		// From here until done(), the dialog cannot be edited, cancelled, or closed with Esc or
		// the window button.
		habilitarControles(false);
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			// msg and newSession are written in doInBackground and read in done(), which runs
			// after the background work has completed.
			private String msg = "";
			private boolean newSession = false;
			@Override
			protected Boolean doInBackground() throws Exception {
				LoginApiManager loginApiManager = LoginApiManager.getInstance();
				
				// The time sync must answer "OK" before logon is tried. Any other answer ends the
				// attempt, and that answer is shown in brackets.
				String retorno = loginApiManager.time();
				if (!retorno.equals("OK")) {
					msg = "["+retorno+"] Falha ao sincronizar horário com o servidor";
					txtLogin.requestFocus();
					return false;
				}
				
				retorno = loginApiManager.logon(email, senha);
				// Both OK and NEWSESSION count as success. For example, ERR yields "[ERR] E-mail
				// ou senha inválidos", and any other code gets the generic processing message.
				switch (retorno) {
					case "OK": newSession = false; return true;
					case "NEWSESSION": newSession = true; return true;
					case "ERR": msg = "["+retorno+"] E-mail ou senha inválidos"; break;
					default: msg = "["+retorno+"] Falha no processamento";
				}
				return false;
			}
			@Override
			protected void done() {
				// done() runs on the event dispatch thread, so controls are re-enabled and closing
				// is allowed again before any of the dialogs below appear, whatever the outcome.
				habilitarControles(true);
				tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				try {
					Boolean processoOk = get();
					if (processoOk) {
						// NEWSESSION needs a second step in TelaCheckcode; if that step is not
						// confirmed, the fields are cleared and the login dialog stays open.
						if (newSession) {
							TelaCheckcode telaCheckcode = new TelaCheckcode(tela, email);
							if (telaCheckcode.abrir()) {
								selecionouConfirmar = true;
								fechar();
							} else {
								txtLogin.setText("");
								txtSenha.setText("");
								txtLogin.requestFocus();
							}
						} else {
							selecionouConfirmar = true;
							fechar();
						}
						
					} else {
						JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.ERROR_MESSAGE);
						txtLogin.requestFocus();
					}
				} catch (InterruptedException e) {
				} catch (java.util.concurrent.ExecutionException execution) {
					// Exceptions thrown in doInBackground arrive wrapped. Network failures get a
					// try-again message, and anything else goes to TrataErro.tratar; in both cases
					// the dialog stays open.
					Exception ex = (Exception)execution.getCause();
					ex.printStackTrace();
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
	
	private void esqueceuSenha() {
		// Passes the e-mail untrimmed, as typed. A confirmed TelaUpUser counts as a successful
		// login for abrir().
		TelaUpUser telaUpUser = new TelaUpUser(tela, this.txtLogin.getText());
		if (telaUpUser.abrir()) {
			selecionouConfirmar = true;
			fechar();
		} else {
			txtLogin.setText("");
			txtSenha.setText("");
			txtLogin.requestFocus();
		}
	}
	
	/**
	 * Hiding the dialog is enough to release the blocking setVisible call in abrir().
	 */
	private void fechar() {
		tela.setVisible(false);
	}

}
