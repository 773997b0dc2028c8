/*
 * Shows a modal dialog for choosing a new password. The two masked fields are checked locally, and
 * the value is then sent through LoginApiManager.lostPassword on a SwingWorker thread.
 * Construction, Esc handling and the abrir()/selecionouConfirmar result follow the same pattern as
 * TelaLogin, with controls locked and window closing blocked while the request runs. Unlike
 * TelaLogin, done() also closes the dialog after a server-side failure, so abrir() returns false
 * with no retry; only a thrown exception leaves the dialog open.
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
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class TelaLostpass {
	
	private JDialog tela;
	/**
	 * Set to true only when lostPassword answers OK.
	 */
	private boolean selecionouConfirmar = false;
	
	private JPasswordField txtSenha;
	private JPasswordField txtSenhaConfirma;

	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	
	public TelaLostpass(Window parent) {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				  new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());
		tela = new JDialog(parent);
		tela.setTitle("Wogen Remote");		
		tela.add(builder.getPanel());
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// pack() follows adding the panel so the size fits the form, and centring on parent
		// depends on that size.
		tela.pack();
		tela.setLocationRelativeTo(parent);
		tratarEscFechar();
	}
	
	private void tratarEscFechar() {
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				             .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		// Esc disposes the dialog only while botaoCancelar is enabled, which is never during the
		// request.
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() { public void actionPerformed(ActionEvent e) { if (botaoCancelar.isEnabled()) fechar(); } });
	}

	/**
	 * Blocks until the dialog is disposed by fechar() or the window button.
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
		JLabel label = new JLabel("Nova senha");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}
	
	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:50dlu, 4dlu, pref, 4dlu, pref", "pref, 8dlu, pref"));
 		// txtSenha is assigned in the argument list before the eye button is created with it,
 		// because arguments are evaluated left to right.
 		builder.append("Senha", txtSenha = criarCampoSenha(), criarBotaoMostrarSenha(txtSenha));
 		builder.nextRow();
 		// The confirmation field is built by the same factory, so both fields share the limit,
 		// focus and Enter behaviour, and each has its own eye button.
 		builder.append("Confirma senha", txtSenhaConfirma = criarCampoSenha(), criarBotaoMostrarSenha(txtSenhaConfirma));
		builder.border(Borders.DLU21);
		return builder.getPanel();
	}

	private JPasswordField criarCampoSenha() {
		JPasswordField txt = new JPasswordField(18);
		txt.setFont(txt.getFont().deriveFont(22F));
		txt.setEchoChar('*');
		txt.addFocusListener(new FocusListener() {
			// Highlights the field and selects its text on focus; the look-and-feel default
			// background is restored on blur.
			public void focusGained(FocusEvent e) { txt.setBackground(ControlConstantes.COR_FOCO); txt.selectAll(); }
			public void focusLost(FocusEvent e) { txt.setBackground(UIManager.getColor("TextField.background")); }
		});
		txt.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter moves on to the next focusable component after the key event finishes; the
				// eye buttons are skipped because they are not focusable.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
			}
		});
		// A new MaxLengthDocument is built on each call, so the two fields never share text.
		txt.setDocument(new MaxLengthDocument(60));
		return txt;
	}
	
	private JButton criarBotaoMostrarSenha(JPasswordField txt) {
		JButton botao = new JButton();
		botao.setFocusable(false);
		botao.setToolTipText("Mostrar senha");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
		botao.addMouseListener(new MouseAdapter() {
			// The '\0' echo char shows the plain text only while the mouse is held on the eye.
			public void mousePressed(MouseEvent e) { txt.setEchoChar('\0'); }
			public void mouseReleased(MouseEvent e) { txt.setEchoChar('*'); }
		});
		return botao;
	}
	
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// The empty label fills the growing first column and pushes the buttons right; group {3,5}
		// makes Confirmar and Cancelar the same width.
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		layout.setColumnGroups(new int[][] {{3,5}});
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}
	
	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter on the focused Confirmar button submits; the action listener below covers
				// clicks and the mnemonic.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) SwingUtilities.invokeLater(TelaLostpass.this::confirmar);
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
		// Cancelar disposes the dialog and leaves selecionouConfirmar false.
		botao.addActionListener(e -> SwingUtilities.invokeLater(TelaLostpass.this::fechar));
		botaoCancelar = botao;
		return botao;
	}

	/**
	 * Called with false before execute() and with true at the start of done().
	 */
	private void habilitarControles(boolean ativo) {
		this.txtSenha.setEnabled(ativo);
		this.txtSenhaConfirma.setEnabled(ativo);
		this.botaoConfirmar.setEnabled(ativo);
		this.botaoCancelar.setEnabled(ativo);
	}
	
	private void confirmar() {
		String senha = new String(txtSenha.getPassword());
		String senhaConfirma = new String(txtSenhaConfirma.getPassword());
				
		// The checks run in order and stop at the first failure: empty, then shorter than 4
		// characters, then mismatch. For example, "abc" has length 3 and is rejected, while "abcd"
		// passes. Focus goes to the field that needs correcting.
		if (senha.isEmpty()) {
			JOptionPane.showMessageDialog(tela, "Senha não pode ser vazia!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenha.requestFocus();
			return;
		}
		if (senha.length() < 4) {
			JOptionPane.showMessageDialog(tela, "Senha deve ter no mínimo 4 caracteres!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenha.requestFocus();
			return;
		}
		if (!senha.equals(senhaConfirma)) {
			JOptionPane.showMessageDialog(tela, "Senha não confere!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtSenhaConfirma.requestFocus();
			return;
		}
		
		// Until done() runs, Esc, Cancelar and the window button cannot close the dialog.
		habilitarControles(false);
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			private String msg = "";
			@Override
			protected Boolean doInBackground() throws Exception {
				LoginApiManager loginApiManager = LoginApiManager.getInstance();
				// senhaConfirma equals senha at this point, so the checked value is what gets
				// sent. Any answer other than OK becomes "[code] Falha no processamento".
				String retorno = loginApiManager.lostPassword(senhaConfirma);
				switch (retorno) {
					case "OK": return true;
					default: msg = "["+retorno+"] Falha no processamento";
				}
				return false;
			}
			@Override
			protected void done() {
				// done() runs on the event dispatch thread; it unlocks the controls and allows
				// closing again before any message is shown.
				habilitarControles(true);
				tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				try {
					Boolean processoOk = get();
					if (processoOk) {
						selecionouConfirmar = true;
						fechar();
					} else {
						// A failure is reported, and the dialog still closes, so abrir() returns
						// false and the user must reopen it to try again.
						JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.ERROR_MESSAGE);
						fechar();
					}
				} catch (InterruptedException e) {
				} catch (java.util.concurrent.ExecutionException execution) {
					// The cause is unwrapped from ExecutionException. Network errors are logged
					// and shown as a try-again message, other errors go to TrataErro.tratar, and
					// the dialog stays open for a retry.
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
	
	private void fechar() {
		// Disposing ends the modal abrir() call.
		tela.dispose();
	}

}
