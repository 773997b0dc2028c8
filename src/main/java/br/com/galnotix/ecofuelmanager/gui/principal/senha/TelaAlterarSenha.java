/*
 * Shows a modal dialog that sets or clears a four-character password for a CAN module through the
 * remote cloud link. The static alterarSenha entry point first calls checkSenha in the background
 * with the four-zero password. If that check is rejected, it asks for the current password with
 * TelaSenha, then opens this dialog, passing the negated check result as the insert flag. The
 * constructor builds the header, fields and buttons and registers an ECU listener that hides the
 * dialog on disconnect. abrir blocks until the dialog is hidden, then unregisters that listener
 * and returns whether a change succeeded. Confirm and remove each disable the controls, run the
 * cloud call on a SwingWorker, and re-enable the controls in done.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.senha;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaSenha;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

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
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Tela para alterar a senha do CAN.
 *
 */
public class TelaAlterarSenha {
	/**
	 * Hidden by fechar rather than disposed; hiding it is what lets the blocking setVisible call
	 * in abrir return.
	 */
	private JDialog tela;
	private JButton botaoRemoverSenha;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;
	private JPasswordField txtSenha, txtSenhaConfirma;
	private ModuloCan dispositivo;
	/**
	 * Kept in a field so abrir can remove exactly this listener instance from the communicator's
	 * list.
	 */
	private ComunicadorEcuListener eventoDispositivo;
	/**
	 * When true, the title and header read "Inserir" instead of "Alterar", and the remove button
	 * stays disabled.
	 */
	private boolean inserir;
	/**
	 * Set only in a worker's done after the cloud call succeeded; abrir returns it.
	 */
	private boolean confirmou = false;

	/**
	 * Construtor.
	 * 
	 * @param parent Quem chamou esta tela.
	 * @param dispositivo Dispositivo que será alterada a senha.
	 */
	public TelaAlterarSenha(Window parent, ModuloCan dispositivo, boolean inserir) {
		this.dispositivo = dispositivo;
		this.inserir = inserir;

		// The panel builders also create the fields and buttons that habilitarControles uses, so
		// they must run before any worker can call it.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle(String.format("%s a senha de %s", (inserir ? "Inserir" : "Alterar"), dispositivo.getNome()));
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		// Modal, so the setVisible(true) in abrir blocks until fechar hides the dialog.
		tela.setModal(true);
		tela.pack();
		tela.setLocationRelativeTo(parent);
		// A disconnect hides the dialog, which unblocks abrir; connect events are ignored.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				fechar();
			}
		});

		tratarEscFechar();
	}

	/**
	 * Atalho ESC para fechar a janela.
	 */
	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever field or button has focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	/**
	 * Cria o panel com imagem e título da tela.
	 * 
	 * @return First panel.
	 */
	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/senha.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DLU4);
		JPanel panel = builder.getPanel();
		// setOpaque is needed for the grey background to be painted.
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);

		return panel;
	}

	/**
	 * Label com o título do cabeçalho.
	 * 
	 * @return Label.
	 */
	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel(String.format("%s a senha de %s", (inserir ? "Inserir" : "Alterar"), dispositivo.getNome()));
		Font fonte = label.getFont();
		// Keeps the default font family and only changes it to bold 16pt.
		label.setFont(new Font(fonte.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	/**
	 * Cria o panel com dados da tela.
	 * 
	 * @return Second panel.
	 */
	private JPanel criarPanelDados() {
		// The columns hold label, field and eye button; the 8dlu row separates the two entries,
		// and nextRow moves past it.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 4dlu, pref, 4dlu, pref", "pref, 8dlu, pref"));
		// Java evaluates arguments left to right, so txtSenha is assigned before
		// criarBotaoMostrarSenha receives it.
		builder.append("Senha", txtSenha = criarCampoSenha(), criarBotaoMostrarSenha(txtSenha));
		builder.nextRow();
		builder.append("Confirma", txtSenhaConfirma = criarCampoSenha(), criarBotaoMostrarSenha(txtSenhaConfirma));
		builder.border(Borders.DIALOG);

		return builder.getPanel();
	}

	/**
	 * Cria campo de senha.
	 * 
	 * @return Campo de senha.
	 */
	private JPasswordField criarCampoSenha() {
		// Four columns match the four-character limit enforced by the document below.
		JPasswordField txt = new JPasswordField(4);
		txt.setFont(txt.getFont().deriveFont(22f));
		txt.setHorizontalAlignment(JTextField.CENTER);
		txt.setEchoChar('*');
		txt.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				txt.setBackground(ControlConstantes.COR_FOCO);
				// Selecting everything on focus lets typing replace the previous value.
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
					// Moving focus is deferred until the Enter event has finished, so the next
					// component does not receive it.
					SwingUtilities.invokeLater(() -> {
						FocusManager.getCurrentManager().focusNextComponent();
					});
				}
			}
		});
		// Input is uppercased and stripped of anything but A-Z and 0-9, and the insert is rejected
		// whole, not truncated, if the total would exceed 4. For example, pasting "ab-1c9" into an
		// empty field yields "AB1C9", whose length 5 makes the whole paste be dropped.
		txt.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
				if (str == null) {
					return;
				}
				str = str.toUpperCase();
				str = str.replaceAll("[^A-Z0-9]+", "");
				if ((getLength() + str.length()) <= 4) {
					super.insertString(offset, str, attr);
				}
			}

			@Override
			public void replace(int offset, int length, String str, AttributeSet attr) throws BadLocationException {
				if (str == null) {
					return;
				}
				str = str.toUpperCase();
				str = str.replaceAll("[^A-Z0-9]+", "");
				super.replace(offset, length, str, attr);
			}
		});

		return txt;
	}

	/**
	 * Completa com zeros o que faltar na senha.
	 * 
	 * @param txt Campo de senha.
	 */
	private void completarSenhasComZeros(JPasswordField txt) {
		String senha = String.valueOf(txt.getPassword());
		// Pads the value to four characters, so "AB" becomes "AB" + "0000".substring(2) = "AB00".
		txt.setText(senha + "0000".substring(senha.length()));
	}

	/**
	 * Cria botão de mostrar senha.
	 * 
	 * @return Botão de mostrar senha.
	 */
	private JButton criarBotaoMostrarSenha(JPasswordField txt) {
		JButton botao = new JButton();
		// Not focusable, so Enter and Tab traversal between the password fields skips it.
		botao.setFocusable(false);
		botao.setToolTipText("Mostrar senha");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
		botao.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Echo char 0 shows the plain text only while the mouse button is held down;
				// releasing it restores '*'.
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
	 * Cria o panel com os botões da tela.
	 * 
	 * @return Third panel.
	 */
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("pref, fill:15dlu:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarBotaoRemoverSenha());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Grouping columns 3 and 5 gives Confirm and Cancel the same width, while column 2 grows
		// to push them right.
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	/**
	 * Cria o botão remover senha.
	 * 
	 * @return Botão remover senha.
	 */
	private JButton criarBotaoRemoverSenha() {
		JButton botao = new JButton("Remover senha");
		botao.setMnemonic('R');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/remover.png")));
		botao.setFocusable(false);
		botao.addActionListener(e -> removerSenha());
		// Removal is only offered when changing an existing password, not when inserting one.
		botao.setEnabled(!inserir);

		botaoRemoverSenha = botao;
		return botao;
	}

	/**
	 * Cria o botão confirmar.
	 * 
	 * @return Botão confirmar.
	 */
	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter on the focused button also confirms, in addition to the normal action
				// listener, deferred to run after the key event.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> {
						confirmar();
					});
				}
			}
		});
		botao.addActionListener(e -> confirmar());

		botaoConfirmar = botao;
		return botao;
	}

	/**
	 * Cria o botão cancelar.
	 * 
	 * @return Botão cancelar.
	 */
	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> {
			fechar();
		}));

		botaoCancelar = botao;
		return botao;
	}

	/**
	 * habilitar controles da tela.
	 * 
	 * @param habilitar Status dos controles.
	 */
	private void habilitarControles(boolean habilitar) {
		txtSenha.setEnabled(habilitar);
		txtSenhaConfirma.setEnabled(habilitar);
		// Even when re-enabling, insert mode keeps the remove button disabled.
		botaoRemoverSenha.setEnabled(habilitar && !inserir);
		botaoConfirmar.setEnabled(habilitar);
		botaoCancelar.setEnabled(habilitar);
	}

	/**
	 * Abre a tela.
	 * 
	 * @return Confirmou?
	 */
	public boolean abrir() {
		tela.setVisible(true);
		// Runs only after the modal dialog has been hidden, so later disconnects no longer reach
		// it.
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
		return confirmou;
	}

	/**
	 * Remover a senha (zerada).
	 */
	private void removerSenha() {
		// Disabling everything prevents a second request from starting while the worker runs.
		habilitarControles(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorEcu.getCurrentInstance();
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				// Nothing is sent when the remote link is not connected, and the worker fails so
				// done reports the error.
				if (comunicadorRemoto.isIotConectado()) { // Zera a senha na nuvem
					// Writes four zeros as the new password, the value confirmar refuses to
					// accept, so only this button can set it.
					comunicadorRemoto.alterarSenha(dispositivo.getId(), new char[] { '0', '0', '0', '0' });
				} else {
					throw new Exception("Sem conexão com a nuvem!");
				}
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					confirmou = true;
					JOptionPane.showMessageDialog(tela, "Senha removida!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
					fechar();
				} catch (Exception ex) {
					TrataErro.tratar(tela, (Exception) ex.getCause());
				}
				// Runs on both success and failure; on success it runs after fechar has already
				// hidden the dialog.
				habilitarControles(true);
			}
		};
		worker.execute();
	}

	/**
	 * Alterar a senha.
	 */
	private void confirmar() {
		// Checks run in order: length, then "0000", then a match with the confirmation. For
		// example, "AB" stops at the length message, and "A1B2" with confirmation "A1B3" stops at
		// the mismatch.
		char[] senha = txtSenha.getPassword();
		char[] confirmacao = txtSenhaConfirma.getPassword();
		String strSenha = new String(senha);
		String strConfirmacao = new String(confirmacao);
		if (strSenha.length() < 4) {
			JOptionPane.showMessageDialog(tela, "Senha deve ter 4 caracteres ou dígitos!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
			txtSenha.requestFocus();
			return;
		} else if (strSenha.equals("0000")) {
			JOptionPane.showMessageDialog(tela, "Senha não pode ser vazia!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
			txtSenha.requestFocus();
			return;
		} else if (!strSenha.equals(strConfirmacao)) {
			JOptionPane.showMessageDialog(tela, "Senha não confere com a confirmação!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
			txtSenha.requestFocus();
			return;
		}

		habilitarControles(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorEcu.getCurrentInstance();
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				if (comunicadorRemoto.isIotConectado()) { // Inclui senha na nuvem
					// Sends the char array captured on the event thread before the worker started.
					comunicadorRemoto.alterarSenha(dispositivo.getId(), senha);
				} else {
					throw new Exception("Sem conexão com a nuvem!");
				}
				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					confirmou = true;
					JOptionPane.showMessageDialog(tela, "Senha habilitada!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
					fechar();
				} catch (Exception ex) {
					TrataErro.tratar(tela, (Exception) ex.getCause());
				}
				habilitarControles(true);
			}
		};
		worker.execute();
	}

	/**
	 * Fecha esta tela.
	 */
	private void fechar() {
		tela.setVisible(false);
	}

	public static void alterarSenha(ModuloCan dispositivo) {
		final SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			// Written in doInBackground and read in done; get() in done waits for the background
			// work, so the value read is the final one.
			private boolean senhaZerada = false;

			@Override
			protected Boolean doInBackground() throws Exception {
				boolean retorno = true;
				ComunicadorEcu.getCurrentInstance();
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				// When the cloud link is down, retorno stays true and senhaZerada stays false, so
				// the dialog opens directly in change mode.
				if (comunicadorRemoto.isIotConectado()) {
					try {
						// Verifica se a senha é zerada
						senhaZerada = !comunicadorRemoto.checkSenha(dispositivo.getId(), new char[] { '0', '0', '0', '0' });
					} catch (EcuErrorResultException ex) {
						// Only a "PASSWORD ERROR" result turns into asking for the current
						// password; any other ECU error reaches done through get.
						if (!ex.getMessage().contains("PASSWORD ERROR")) {
							throw ex;
						}
						retorno = false;
					}
				}
				return retorno;
			}

			@Override
			protected void done() {
				try {
					boolean senhaAtualValida = get();
					if (!senhaAtualValida) {
						// Pede a senha para verificar se consegue alterar
						senhaAtualValida = new TelaSenha(dispositivo.getId()).abrir();
					}
					if (senhaAtualValida) {
						// Altera a senha atual
						new TelaAlterarSenha(TelaPrincipal.instance.getTela(), dispositivo, senhaZerada).abrir();
					}
				} catch (Exception e) {
					// Unwraps the ExecutionException from get so the original background error is
					// reported.
					TrataErro.tratar(TelaPrincipal.instance.getTela(), (Exception) e.getCause());
				}
			}
		};
		worker.execute();
	}
}
