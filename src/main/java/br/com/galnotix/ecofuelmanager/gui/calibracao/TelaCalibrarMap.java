/*
 * Builds a modal dialog with a header panel and a message/button panel. The constructor registers
 * a disconnect listener and binds Esc, then starts the calibration in a SwingWorker. The worker's
 * done method writes the outcome into lblMensagem and botaoOk, which criarPanelDados assigns
 * before calibrar runs. abrir then shows the dialog and unregisters the listener once it closes.
 */
package br.com.galnotix.ecofuelmanager.gui.calibracao;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 * Calibrates the internal MAP sensor: the module takes the current atmospheric pressure as 0 bar.
 * One request, over the remote unit when it is connected, otherwise over the ECU. Like
 * TelaCalibrarBorboleta, the request starts in the constructor and abrir shows the result.
 */
public class TelaCalibrarMap {

	private JDialog tela;
	private JLabel lblMensagem;
	private JButton botaoOk;
	/**
	 * The listener instance is kept so abrir can remove exactly the object that was added.
	 */
	private ComunicadorEcuListener eventoDispositivo;

	public TelaCalibrarMap(JFrame parent) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:250dlu:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Calibrar MAP Interno");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		// Being modal, setVisible in abrir does not return until fechar disposes the dialog.
		tela.setModal(true);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// A disconnect while the dialog is open closes it. Removed in abrir() after it closes.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) { }

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				fechar();
			}
		});

		tratarEscFechar();

		// The worker starts before abrir shows the dialog, and done runs on the event thread. If
		// calibration ends first, the dialog opens already showing the result.
		calibrar();
	}

	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc close the dialog whichever component holds the focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) { fechar(); }
		});
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/calibrar_map.png"))));
		JLabel label = new JLabel("Calibrar MAP Interno");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		builder.append(label);
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.AZUL_CLARO.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("center:min:grow", "pref, 10dlu, pref"));

		JLabel lbl = new JLabel("Calibrando...");
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		builder.append(lblMensagem = lbl);
		builder.nextRow();

		JButton botao = new JButton("Aguarde...");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		// The button stays off while the request runs, though Esc, the window's close box and a
		// disconnect can still dispose the dialog.
		botao.setEnabled(false);
		botao.addActionListener(e -> fechar());
		builder.append(botaoOk = botao);

		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private void calibrar() {
		SwingWorker<Void, Void> worker = new SwingWorker<>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				if (comunicadorRemoto.isIotConectado()) {
					// A failure here is not retried over the ECU. The exception reaches done
					// through get.
					comunicadorRemoto.calibrarMap();
				} else {
					ComunicadorEcu.getCurrentInstance().calibrarMap();
				}
				return null;
			}

			@Override
			protected void done() {
				// Enabled on success and failure alike, so the user can always close.
				botaoOk.setEnabled(true);
				try {
					get();
					botaoOk.setText("OK");
					lblMensagem.setText("Calibrado com sucesso!");
					lblMensagem.setForeground(new Color(0x1b521f));
				} catch (Exception ex) {
					ex.printStackTrace();
					// Only an EcuException carries a message for the user.
					String erro = "Não foi possível calibrar o MAP. Tente novamente...";
					// For any other cause, such as an IOException, the generic text is kept.
					if (ex.getCause() instanceof EcuException) {
						erro = ex.getCause().getMessage();
					}
					lblMensagem.setText(erro);
					lblMensagem.setForeground(Color.RED);
					botaoOk.setText("Fechar");
				}
			}
		};

		worker.execute();
	}

	/**
	 * Blocks until the dialog is hidden, since it is modal.
	 */
	public void abrir() {
		tela.setVisible(true);

		// This runs after setVisible returns, which happens when the dialog is disposed by the
		// button, Esc, the close box or a disconnect.
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
	}

	private void fechar() {
		// Disposing the modal dialog is what lets abrir's setVisible call return.
		tela.dispose();
	}
}
