/*
 * Shows a modal dialog that asks for the password of a remote IoT module and reports whether it
 * was accepted. The constructor builds the layout and keeps references to the password field,
 * error label and OK button, which the handlers use later. Clicking OK, or pressing Enter,
 * requires at least four characters. It then either stores the typed password and closes, or
 * starts a background login through ComunicadorRemoto and turns the returned character into
 * success or an error message. abrir blocks until fechar hides the dialog, then returns the
 * result.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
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
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TelaSenhaIot {
	private JDialog tela;
	private JButton botaoOk;
	private JPasswordField txtSenha;
	private JLabel lblErro;
	private int cont;
	private boolean executaLogin;
	private String password;
	private boolean sucesso = false;

	public TelaSenhaIot() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(criarPanelConteudo());
		builder.append(criarPanelBotoes());

		// The dialog is centred over the main window's frame but is not given it as owner.
		final Frame parent = TelaPrincipal.instance.getTela();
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

	/**
	 * Esc is bound at window level, so it closes the dialog whichever component has focus, with
	 * the same effect as Cancel.
	 */
	private void tratarEscFechar() {
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});

	}

	/**
	 * @param executaLogin - true = abre modal e executa validação login / false =
	 *                     abre modal e apenas retorna senha
	 * @return true se a senha foi aceita
	 */
	public boolean abrir(boolean executaLogin) {
		// sucesso is reset before showing so a reopened dialog never returns an earlier
		// acceptance; because the dialog is modal, setVisible blocks until fechar hides it.
		this.executaLogin = executaLogin;
		this.sucesso = false;
		tela.setVisible(true);
		return sucesso;
	}

	private JPanel criarPanelConteudo() {
		// Rows hold the caption, the field and a fixed 25dlu error area, so a two-line HTML
		// message fits without resizing the packed dialog.
		DefaultFormBuilder builderCampo = new DefaultFormBuilder(new FormLayout("center:100dlu", "pref, 2dlu, pref, 6dlu, 25dlu"));
		builderCampo.append("Senha");
		builderCampo.nextRow();
		builderCampo.append(criarCampoSenha());
		builderCampo.nextRow();
		builderCampo.append(criarLabelMsgErro());

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 10dlu, pref"));
		builder.append(criarLabelImagem());
		builder.append(builderCampo.getPanel());
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private JLabel criarLabelImagem() {
		return new JLabel(new ImageIcon(getClass().getResource("/images/senha_img.png")));
	}

	private JPasswordField criarCampoSenha() {
		JPasswordField txt = new JPasswordField(12);
		txt.setFont(txt.getFont().deriveFont(22f));
		txt.setHorizontalAlignment(SwingConstants.CENTER);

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
				// The click is deferred until the key event finishes; focusing OK first moves the
				// field's highlight off before enviarSenha runs.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> {
						botaoOk.requestFocus();
						botaoOk.doClick();
					});
				}
			}
		});

		txt.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
				// Any typing clears the previous error message, even when the insert is then
				// refused.
				lblErro.setText("");
				// limita a quantidade máxima de caracteres
				if (str == null || getLength() + str.length() > 15) {
					return;
				}
				super.insertString(offs, str, attr);
			}
		});

		txtSenha = txt;
		return txt;
	}


	/**
	 * Preenche senha com zero no final para ficar com 4 dígitos
	 */
	private void completarSenhasComZeros() {
		String senha = String.valueOf(txtSenha.getPassword());
		// Only valid for up to four characters, because a longer password makes substring get a
		// start index past the end and throw; for "12" the suffix is "00", giving "1200".
		txtSenha.setText(senha + "0000".substring(senha.length()));
	}

	private JLabel criarLabelMsgErro() {
		JLabel lbl = new JLabel();
		lblErro = lbl;
		return lbl;
	}

	private JPanel criarPanelBotoes() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref"));
		// The empty label fills the growing first column and pushes both buttons to the right.
		builder.append("", criarBotaoOk(), criarBotaoCancelar());
		// Columns 3 and 5 hold the two buttons, and grouping them gives both the same width.
		builder.getLayout().setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU2);
		return builder.getPanel();
	}

	private JButton criarBotaoOk() {
		JButton botao = new JButton("OK");
		botao.setMnemonic('O');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addActionListener(e -> enviarSenha());
		botaoOk = botao;
		return botao;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> fechar());
		return botao;
	}

	private void enviarSenha() {
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		String senha = String.valueOf(txtSenha.getPassword());
		if(senha.length() < 4) {
			JOptionPane.showMessageDialog(tela, "Senha precisa ter no mínimo 4 caracteres!", "Atenção!",
					JOptionPane.INFORMATION_MESSAGE);
			txtSenha.requestFocus();
			return;
		}
		if(!executaLogin) {
			this.sucesso = true;
			// Without login the password is only kept for getPassword and counts as accepted.
			this.password = String.valueOf(txtSenha.getPassword());
			fechar();
			return ;
		}

		// The connection runs off the event thread so the modal dialog keeps repainting; done()
		// then runs back on the event thread.
		SwingWorker<Character, Void> processo = new SwingWorker<Character, Void>() {

			@Override
			protected Character doInBackground() throws Exception {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				return comunicadorRemoto.efetuarConexaoIotOld(senha);
			}

			@Override
			protected void done() {

				try {
					// get() rethrows any failure from doInBackground, which lands in the catch
					// below and is shown and logged.
					char retorno = get();
					String msgErro = "";
					switch (retorno) {
					case (char) 79: // O - senha aceita
						sucesso = true;
						fechar();
						break;
					case (char) 80: // P
					case (char) 76: // L
					case (char) 85: // U
						msgErro = "Senha incorreta...";
						break;
					default:
						msgErro = "Erro de conexão!";
					}

					// A copy is needed because the lambda can only capture an effectively final
					// variable.
					String msgErroFinal = msgErro;
					SwingUtilities.invokeLater(()->{
						lblErro.setText(msgErroFinal);
						txtSenha.selectAll();
						txtSenha.requestFocus();
					});
				} catch (Exception e) {
					JOptionPane.showMessageDialog(tela,
							"Verifique a comunicação com o IOT.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
					TrataErro.gravarLog(e);
				}
			}
		};
		processo.execute();
	}

	/**
	 * Desativa botão e caixa de texto por 10s
	 */
	private void tratarMuitasTentativas() {
		txtSenha.setEnabled(false);
		botaoOk.setEnabled(false);
		SwingWorker<Void, Integer> processo = new SwingWorker<Void, Integer>() {
			protected Void doInBackground() throws Exception {
				// Counts down from 10 to 1, publishing each value and sleeping one second, so
				// input is locked for about ten seconds.
				for (int i = 10; i > 0; i--) {
					publish(i);
					Thread.sleep(1000);
				}
				return null;
			};

			protected void process(List<Integer> chunks) {
				// Several published values may arrive together, so only the latest count is shown.
				String msg = String.format("<html>Senha incorreta...<br/>Aguarde %d segundos!</html>", chunks.get(chunks.size() - 1));
				lblErro.setText(msg);
			}

			protected void done() {
				txtSenha.setEnabled(true);
				botaoOk.setEnabled(true);
				lblErro.setText("");
				txtSenha.selectAll();
				txtSenha.requestFocus();
			}

		};
		processo.execute();
	}

	private void fechar() {
		// Hiding rather than disposing keeps the dialog and its fields for another abrir call, and
		// releases the blocked setVisible there.
		tela.setVisible(false);
	}

	/**
	 * Holds a value only after a non-login abrir was confirmed with OK; otherwise it is null or
	 * the value from an earlier confirmation.
	 */
	public String getPassword() {
		return password;
	}


}
