/*
 * Shows a modal dialog where the user types a six-digit verification code sent to their e-mail,
 * with a five-minute expiry countdown and a resend button that has a cooldown. abrir starts two
 * background countdown threads and then blocks in setVisible until fechar hides the dialog,
 * returning whether the code was accepted. Confirming and resending each call LoginApiManager in a
 * SwingWorker, with the controls and window closing disabled until done() runs on the event
 * thread. The volatile procTimer flag is shared by both countdown loops, and clearing it in
 * fechar, on window disposal or before a follow-up screen ends them.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.login;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TelaCheckcode {

	/**
	 * Holds the modal dialog. It is built in the constructor and only hidden, never disposed, by
	 * fechar.
	 */
	private JDialog tela;
	private String email;
	/**
	 * Returned by abrir. It is set only after a plain OK reply, or when the follow-up screen's
	 * abrir returns true.
	 */
	private boolean selecionouConfirmar = false;
	private JTextField txtWgncode;
	private JButton botaoReenviar;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;

	/**
	 * Holds the seconds left before the code expires. The countdown thread writes it and the event
	 * thread reads it.
	 */
	private volatile int timerRegressivoSec;
	private JLabel lblRegressivo;
	/**
	 * Acts as the run flag for both countdown loops and as the signal that the dialog may still
	 * close itself when the countdown expires.
	 */
	private volatile boolean procTimer = false;

	/**
	 * Holds the seconds until another resend is allowed. Values above 56 also mark the first
	 * seconds after a successful resend (see atualizarBotaoEnviar).
	 */
	private int timerReenviarSec = 0;

	public TelaCheckcode(Window parent, String email) {
		this.email = email;

		// Uses one 380dlu column with header, data and button rows, and only the middle row grows.
		FormLayout layout = new FormLayout("fill:380dlu:grow", "pref, fill:pref:grow, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.setTitle("Wogen Remote");
		tela.add(builder.getPanel());
		// Being modal, setVisible(true) in abrir blocks until the dialog is hidden.
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing from the title bar disposes the dialog, and this listener then stops both
		// countdown threads.
		tela.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				procTimer = false;
			}
		});
		tela.pack();
		tela.setLocationRelativeTo(parent);

		tratarEscFechar();
	}

	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc close the dialog whichever component has focus, unless a request is running.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The cancel button's enabled state marks that no request is running, because
				// habilitarControles disables it while a worker is active.
				if (botaoCancelar.isEnabled()) {
					fechar();
				}

			}
		});
	}

	/**
	 * Starts a 300 s countdown, and each tick updates the label through the event thread. Reaching
	 * 0 with procTimer still set closes the dialog once any running request has finished, so abrir
	 * returns false unless a code was confirmed.
	 */
	private void iniciarTimerRegressivo() {
		timerRegressivoSec = 300;
		procTimer = true;
		new Thread(() -> {
			// Shows 05:00 at once, before the first one-second sleep.
			atualizarLabelRegressivo();
			while (procTimer && timerRegressivoSec > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// An interrupt is swallowed and the count still goes down, so the loop ends after
				// about 300 ticks unless procTimer is cleared.
				timerRegressivoSec--;
				atualizarLabelRegressivo();
			}
			// Skipped when fechar or a follow-up screen has already cleared procTimer. Deferred to
			// done() while a request runs.
			SwingUtilities.invokeLater(() -> {
				if (procTimer && botaoCancelar.isEnabled()) {
					fechar();
				}
			});
		}).start();

	}

	/**
	 * Counts timerReenviarSec down once per second and refreshes the resend button on each tick.
	 * For example, a start of 30 shows a 30 to 1 countdown and then the resend text.
	 */
	private void iniciarTimerReenviar(int inicio) {
		timerReenviarSec = inicio;
		new Thread(() -> {
			atualizarBotaoEnviar();
			while (procTimer && timerReenviarSec > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				timerReenviarSec--;
				atualizarBotaoEnviar();
			}
		}).start();
	}

	/**
	 * Starts both timers before setVisible because the modal call blocks. The first resend is
	 * allowed after 30 s. Control returns here once fechar hides the dialog.
	 */
	public boolean abrir() {
		iniciarTimerRegressivo();
		iniciarTimerReenviar(30);
		tela.setVisible(true);
		return selecionouConfirmar;
	}

	/**
	 * Builds the grey header strip, with the icon and title placed in columns 1 and 3 around a
	 * 4dlu gap.
	 */
	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/senha_small.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel .setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Verificação do Wogen Code");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);

		return label;
	}

	private JPanel criarPanelDados() {
		// Each explanatory line spans all four columns. Only the last row uses the 50dlu label
		// column and the field column.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:50dlu, 4dlu, pref, fill:min:grow", "pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 8dlu, pref"));
		builder.append(criarLabelRegressivo(), 4);
		builder.nextRow();

		builder.append(new JLabel("O código de verificação Wogen Code foi enviado para seu e-mail: "), 4);
		builder.nextRow();

		builder.append(criarLabelEmail(), 4);
		builder.nextRow();

		builder.append(new JLabel("Verifique em sua caixa de entrada o e-mail recebido e informe aqui o Wogen Code:"), 4);
		builder.nextRow();

		// Adds the right-aligned label and the field, and keeps the field for confirmar and
		// habilitarControles.
		builder.append("Wogen Code", txtWgncode = criarCampoWgnCode());

		builder.border(Borders.DLU21);

		return builder.getPanel();
	}

	/**
	 * Keeps a reference so the countdown thread can update the text.
	 */
	private JLabel criarLabelRegressivo() {
		JLabel label = new JLabel("Código de verificação expira em: - ");
		lblRegressivo = label;
		return label;
	}

	/**
	 * Called from the countdown thread, so only setText is posted to the event thread. For
	 * example, 125 seconds gives 2 minutes and 5 seconds, shown as "02:05".
	 */
	private void atualizarLabelRegressivo() {
		int m = timerRegressivoSec / 60;
		int s = timerRegressivoSec % 60;
		String texto = String.format("Código de verificação expira em: %02d:%02d", m, s);
		SwingUtilities.invokeLater(() -> lblRegressivo.setText(texto));
	}

	private JLabel criarLabelEmail() {
		JLabel label = new JLabel(" - " + email);
		Font f = label.getFont();
		label.setFont(f.deriveFont(Font.BOLD));

		return label;
	}

	/**
	 * The field is six columns wide and uses a 22pt font. Gaining focus highlights it and selects
	 * all the text, so retyping replaces the old code.
	 */
	private JTextField criarCampoWgnCode() {
		JTextField txt = new JTextField(6);
		txt.setFont(txt.getFont().deriveFont(22f));
		txt.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				txt.setBackground(ControlConstantes.COR_FOCO);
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
				// Enter moves focus to the next focusable component. The resend button is not
				// focusable, so it is skipped.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> {
						FocusManager.getCurrentManager().focusNextComponent();
					});
				}
			}

		});

		// Accepts only digits, up to 6 characters
		txt.setDocument(new PlainDocument() {

			// Non-digits are stripped first, and then the whole insert is dropped if it would go
			// past 6 characters. For example, pasting "12-34 56" into an empty field gives
			// "123456", but pasting "1234" after 3 digits inserts nothing.
			@Override
			public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
				if (str == null) {
					return;
				}
				str = str.toUpperCase();
				str = str.replaceAll("[^0-9]+", "");
				if ((getLength() + str.length()) <= 6) {
					super.insertString(offs, str, attrs);
				}
			}

			// Only filters the text here. With no DocumentFilter, AbstractDocument.replace removes
			// the range and then calls the insertString above, which applies the 6-character cap.
			// A null text returns before anything is removed.
			@Override
			public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				if (text == null) {
					return;
				}
				text = text.toUpperCase();
				text = text.replaceAll("[^0-9]+", "");
				super.replace(offset, length, text, attrs);
			}
		});

		return txt;
	}

	/**
	 * Puts resend in column 1, Confirm in column 3 and Cancel in column 5. The growing column 2
	 * pushes Confirm and Cancel to the right, and the column group gives them equal widths.
	 */
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("pref, fill:pref:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append(criarBotaoReenviar());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	/**
	 * Not focusable, so keyboard traversal from the code field skips it. The reference lets the
	 * cooldown thread change its text and colour.
	 */
	private JButton criarBotaoReenviar() {
		JButton botao = new JButton("Solicitar o reenvio do código de verificação para seu e-mail");
		botao.setFocusable(false);
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/restore.png")));
		botao.addActionListener((ActionEvent e) -> {
			reenviar();
		});

		botaoReenviar = botao;
		return botao;
	}

	/**
	 * Runs on the cooldown thread and posts only the widget changes. After a resend the cooldown
	 * starts at 59, so 59 to 57 show the orange "sent" message, 56 to 1 show the countdown, and 0
	 * restores the resend text.
	 */
	private void atualizarBotaoEnviar() {
		String texto;
		Color corFundo;
		if (timerReenviarSec > (60 - 4)) {
			texto = "Código de verificação enviado para seu e-mail";
			corFundo = Color.orange;
		} else if (timerReenviarSec > 0) {
			texto = String.format("Você pode solicitar novamente o envio do código em: %02d segundos", timerReenviarSec);
			corFundo = UIManager.getColor("Button.background");
		} else {
			texto = "Solicitar o reenvio do código de verificação para seu e-mail";
			corFundo = UIManager.getColor("Button.background");
		}

		SwingUtilities.invokeLater(() -> {
			botaoReenviar.setText(texto);
			botaoReenviar.setBackground(corFundo);
		});
	}

	/**
	 * Besides a click and the Alt+C mnemonic, pressing Enter while this button has focus also
	 * confirms.
	 */
	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> {
						confirmar();
					});
				}
			}
		});
		botao.addActionListener((ActionEvent e) -> {
			confirmar();
		});

		botaoConfirmar = botao;
		return botao;
	}

	/**
	 * Cancel defers fechar with invokeLater. Alt+A is its mnemonic.
	 */
	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setMnemonic('a');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> {
			fechar();
		}));

		botaoCancelar = botao;
		return botao;
	}

	/**
	 * Disabling Cancel also holds back the Esc handler and the countdown's own close while a
	 * request runs.
	 */
	private void habilitarControles(boolean ativo) {
		txtWgncode.setEnabled(ativo);
		botaoReenviar.setEnabled(ativo);
		botaoConfirmar.setEnabled(ativo);
		botaoCancelar.setEnabled(ativo);
	}

	/**
	 * The document already limits input to at most 6 digits, so the length check only rejects 1 to
	 * 5 digits.
	 */
	private void confirmar() {
		String wgncode = txtWgncode.getText();

		if (wgncode.isEmpty()) {
			JOptionPane.showMessageDialog(tela, "Wogen Code não pode ser vazio", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtWgncode.requestFocus();
			return;
		}

		if (wgncode.length() != 6) {
			JOptionPane.showMessageDialog(tela, "Wogen Code deve ter 6 dígitos!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			txtWgncode.requestFocus();
			return;
		}

		habilitarControles(false);
		// Stops the title-bar close while the request runs. done() restores DISPOSE_ON_CLOSE.
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			private String msg = "";
			private boolean timeout = false;
			private boolean lostpass = false;
			private boolean newuser = false;

			// Runs off the event thread. OK, NEWUSER and LOSTPASS count as success, with a flag
			// set for the last two. TIMEOUT and any other reply return false with a message that
			// includes the reply text.
			@Override
			protected Boolean doInBackground() throws Exception {
				LoginApiManager loginApiManager = LoginApiManager.getInstance();
				String retorno = loginApiManager.checkcode(wgncode);

				switch (retorno) {
					case "OK":
						return true;
					case "NEWUSER":
						newuser = true;
						return true;
					case "LOSTPASS":
						lostpass = true;
						return true;
					case "WGNCODE":
						msg = "[" + retorno + "] Wogen Code inválido";
						break;
					case "TIMEOUT":
						msg = "[" + retorno + "] Falha no processamento";
						timeout = true;
						break;
					default:
						msg = "[" + retorno + "] Falha no processamento";
						break;
				}

				return false;
			}

			@Override
			protected void done() {
				habilitarControles(true);
				tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

				try {
					Boolean processoOk = get();

					if (processoOk) {
						// Clears procTimer before opening the next screen, which stops both
						// countdowns so expiry cannot hide this dialog under it. That screen's
						// abrir result becomes this dialog's result.
						if (lostpass) {
							procTimer = false;
							TelaLostpass telaLostpass = new TelaLostpass(tela);
							if (telaLostpass.abrir()) {
								selecionouConfirmar = true;
							}
							fechar();
						} else if (newuser) {
							procTimer = false;
							TelaNewUser telaNewUser = new TelaNewUser(tela);
							if (telaNewUser.abrir()) {
								selecionouConfirmar = true;
							}
							fechar();
						} else {
							selecionouConfirmar = true;
							fechar();
						}
					} else {
						JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.ERROR_MESSAGE);
						// A TIMEOUT reply closes the dialog after the message. Other failures
						// return focus to the field for another try.
						if (timeout) {
							fechar();
						} else {
							txtWgncode.requestFocus();
						}
					}
				} catch (InterruptedException e) {
				} catch (ExecutionException execution) {
					// Unwraps the exception thrown inside doInBackground. Network errors get a
					// retry message, and all others go to TrataErro.tratar.
					Exception ex = (Exception) execution.getCause();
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
				// Catches an expiry that was held back while this request ran. procTimer is
				// already false if any branch above closed the dialog or handed over to another
				// screen.
				if (procTimer && timerRegressivoSec <= 0) {
					fechar();
				}
			}
		};
		worker.execute();
	}

	/**
	 * Ignores the click when less than 30 s are left before expiry, and only refocuses the field
	 * while the cooldown is running. The expiry countdown is not reset by a resend.
	 */
	private void reenviar() {
		if (timerRegressivoSec < 30) {
			return;
		}

		if (timerReenviarSec > 0) {
			txtWgncode.requestFocus();
			return;
		}

		habilitarControles(false);
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			private String msg = "";
			private boolean timeout = false;

			// Only the reply VIAEMAIL counts as a successful resend. Any other reply is shown with
			// its text.
			@Override
			protected Boolean doInBackground() throws Exception {
				LoginApiManager loginApiManager = LoginApiManager.getInstance();
				String retorno = loginApiManager.checkcodeReenviar("E");

				switch (retorno) {
					case "VIAEMAIL":
						return true;
					default:
						msg = "[" + retorno + "] Falha no processamento";
						break;
				}

				return false;
			}

			@Override
			protected void done() {
				habilitarControles(true);
				tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

				try {
					Boolean processoOk = get();

					if (processoOk) {
						// The new cooldown shows the orange "sent" state for about 3 s. Focus goes
						// back to the field now and again after 3 s.
						iniciarTimerReenviar(60 - 1);

						new Thread(() -> {
							try {
								Thread.sleep(3000);
								SwingUtilities.invokeLater(() -> {
									txtWgncode.requestFocus();
								});
							} catch (InterruptedException e1) {
							}
						}).start();

						txtWgncode.requestFocus();
					} else {
						JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.ERROR_MESSAGE);
						txtWgncode.requestFocus();
					}
				} catch (InterruptedException e) {
				} catch (ExecutionException execution) {
					Exception ex = (Exception) execution.getCause();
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
				if (procTimer && timerRegressivoSec <= 0) {
					fechar();
				}
			}
		};
		worker.execute();
	}

	/**
	 * Clearing procTimer ends both loops within about a second. Hiding the modal dialog makes
	 * setVisible in abrir return, but windowClosed does not fire because the dialog is not
	 * disposed.
	 */
	private void fechar() {
		procTimer = false;
		tela.setVisible(false);
	}
}
