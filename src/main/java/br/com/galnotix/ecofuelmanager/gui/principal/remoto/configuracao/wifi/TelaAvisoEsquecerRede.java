/*
 * Shows a modal red warning dialog that makes the user type the word CONFIRMAR before a Wi-Fi
 * forget operation can go ahead, and reports the outcome as a boolean. The constructor builds the
 * message panel and the button row, wraps them in the dialog and binds Esc. abrir() then blocks
 * until fechar() disposes the dialog. The confirmation field keeps only unaccented letters in
 * upper case, at most nine of them. confirmar() compares that text exactly with CONFIRMAR and sets
 * sucesso only on a match.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi;

import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TelaAvisoEsquecerRede {

	private JDialog tela;

	private JTextField txtConfirmar;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;

	private boolean sucesso;

	public TelaAvisoEsquecerRede(Window parent) {
		// One stretching column stacks the red message panel above the button row. Both panels are
		// built, and the field references stored, before the dialog exists.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Wogen Remote - Wi-Fi - Aviso");
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		// pack() sizes the dialog from its panels first, so setLocationRelativeTo centers the
		// final size on the parent.
		tela.pack();
		tela.setLocationRelativeTo(parent);

		tratarEscFechar();
	}

	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc close the dialog whichever child, such as the text
		// field, has focus.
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
	 * Blocks until fechar() disposes the modal dialog. Esc, the window close button and Cancelar all
	 * leave sucesso false.
	 */
	public boolean abrir() {
		tela.setVisible(true);
		return sucesso;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(criarLabelTitulo());
		builder.append(" ");
		builder.append(criarLabelMsg("O procedimento de esquecer a rede apaga todas as configurações de rede Wi-Fi"));
		builder.append(criarLabelMsg("do WOGEN REMOTE, tornando inacessível remotamente."));
		builder.append(" ");
		builder.append(criarLabelMsg("Para efetuar uma nova configuração de rede Wi-Fi no WOGEN REMOTE, será"));
		builder.append(criarLabelMsg("possível somente de forma presencial utilizando a conexão via cabo USB."));
		builder.append(" ");
		builder.append(criarLabelMsg("Portanto tenha certeza que deseja apagar as configurações de rede Wi-Fi e"));
		builder.append(criarLabelMsg("confirme esta operação digitando CONFIRMAR no campo abaixo:"));
		builder.append("");
		builder.append(criarCampoConfirmar());
		builder.border(Borders.DIALOG);
		JPanel panel = builder.getPanel();
		panel.setOpaque(true);
		// The setOpaque(true) call above is needed for this red background to be painted; the
		// white labels stand out on it.
		panel.setBackground(Color.RED);
		return panel;
	}

	private JLabel criarLabelTitulo() {
		JLabel lbl = new JLabel("Atenção!");
		lbl.setForeground(Color.WHITE);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		Font f = lbl.getFont();
		// The title is bold and 8 points larger than the default label font; a 12-point default
		// gives 20 points.
		lbl.setFont(f.deriveFont(Font.BOLD, f.getSize() + 8));
		return lbl;
	}

	private JLabel criarLabelMsg(String msg) {
		JLabel lbl = new JLabel(msg);
		lbl.setForeground(Color.WHITE);
		Font f = lbl.getFont();
		// Message lines keep the default style at 2 points above the default size.
		lbl.setFont(f.deriveFont(f.getSize() + 2.0f));
		return lbl;
	}

	private JTextField criarCampoConfirmar() {
		JTextField txt = new JTextField();
		txt.setFont(txt.getFont().deriveFont(22.0f));
		txt.setHorizontalAlignment(SwingConstants.CENTER);
		txt.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				txt.setBackground(ControlConstantes.COR_FOCO);
				// Selecting all on focus means that, on returning after the error dialog, the
				// wrong text is replaced by the first keystroke.
				txt.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				txt.setBackground(UIManager.getColor("TextField.background"));
			}
		});
		txt.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter in the field only moves focus to the next component, deferred until
					// the key event finishes; it does not confirm.
					SwingUtilities.invokeLater(() -> {
						FocusManager.getCurrentManager().focusNextComponent();
					});
				}
			}
		});
		txt.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offset, String text, AttributeSet attrs) throws BadLocationException {
				if (text != null) {
					// Text is upper-cased and then stripped of everything but A to Z, so spaces,
					// digits and accented letters vanish: pasting "confirmar 1" stores CONFIRMAR.
					text = text.toUpperCase();
					text = text.replaceAll("[^A-Z]+", "");
					// The whole insertion is dropped, not cut, if it would pass nine characters:
					// with CONFIRM (7) in place, a paste that filters to ARX (3) makes 10 and is
					// refused.
					if (getLength() + text.length() <= 9)
						super.insertString(offset, text, attrs);
				}
			}

			@Override
			public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				if (text != null) {
					text = text.toUpperCase();
					text = text.replaceAll("[^A-Z]+", "");
					// AbstractDocument.replace removes the range and then calls the overridden
					// insertString, so text typed or pasted over a selection is still held to nine
					// characters after the removal.
					super.replace(offset, length, text, attrs);
				}
			}
		});
		txtConfirmar = txt;
		return txt;
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:15dlu:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		// nextColumn skips the growing first column, which pushes both buttons to the right edge.
		builder.nextColumn();
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Grouping columns 2 and 4 gives Confirmar and Cancelar the same width.
		layout.setColumnGroups(new int[][] { { 2, 4 } });
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter on the focused button also confirms, after the key event ends; a click or
				// the mnemonic goes through the action listener below.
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

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
		botaoCancelar = botao;
		return botao;
	}

	private void confirmar() {
		// The comparison is exact and case-sensitive, but the document already upper-cases input,
		// so typing confirmar matches.
		if (txtConfirmar.getText().equals("CONFIRMAR")) {
			sucesso = true;
			fechar();
		} else {
			JOptionPane.showMessageDialog(tela,
					"É necessário digitar CONFIRMAR no campo para continuar a operaçao!", "Atenção!",
					JOptionPane.ERROR_MESSAGE);
			// Focus returns to the field, whose focus listener selects the wrong text for
			// retyping.
			txtConfirmar.requestFocus();
		}
	}

	private void fechar() {
		// Disposing the dialog is what releases the modal setVisible(true) in abrir().
		tela.dispose();
	}

}
