/*
 * Modal dialog showing the Modbus device status, four IP octet fields and a port field. When
 * ComunicadorRemoto reports IoT connected, a SwingWorker obtains a ResultadoModbusConfig and fills
 * the fields; editing and Confirmar are allowed only when the status is 'D'. abrir shows the
 * dialog, blocks until it is hidden, removes the ECU-disconnect listener and returns whether
 * Confirmar finished without an exception. Confirmar reads the fields in a SwingWorker and, on
 * success, sets the flag and closes the dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.modbus;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.modbus.data.ResultadoModbusConfig;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

public class TelaModbusConfig {

	private JDialog tela;

	/**
	 * Set only in confirmar's done after get succeeds, and returned by abrir.
	 */
	private boolean selecionouConfirmar = false;

	private JLabel lblStatus;

	/**
	 * One field per IPv4 octet, left to right.
	 */
	private TxtInt[] txtIp = new TxtInt[4];

	private TxtInt txtPorta;

	private JButton botaoConfirmar;

	private ComunicadorEcuListener eventoDispositivo;

	private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

	public TelaModbusConfig(Frame parent) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));

		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.setTitle("VPN Modebus Gateway");
		tela.add(builder.getPanel());
		tela.setModal(true);
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// An ECU disconnection hides the dialog. The listener is removed in abrir once the dialog
		// is hidden.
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
		// When IoT is not connected no worker starts, so the fields stay empty and Confirmar stays
		// disabled.
		lerDados();
	}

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
	 * Blocks while the modal dialog is visible. The result is false unless a confirm finished
	 * without an exception.
	 */
	public boolean abrir() {
		tela.setVisible(true);

		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
		return selecionouConfirmar;
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_canal.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Configuração do Modbus Device");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);

		return label;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:pref"));
		builder.append("Status", criarLabelSatus());
		builder.append("IP", criarPanelIp(txtIp));
		builder.append("Porta", criarCampoPorta());
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private JLabel criarLabelSatus() {
		JLabel lbl = new JLabel();
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(Font.BOLD));
		lblStatus = lbl;
		return lbl;
	}

	private JPanel criarPanelIp(TxtInt[] campos) {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));

		for (int i = 0; i < 4; i++) {
			// Each octet takes up to three digits in the range 0..255, stepping by 1.
			TxtInt txt = new TxtInt(3).minMax(0, 255).setIncrDescr(1);
			txt.setColumns(2);
			campos[i] = txt;
			// In the first three fields, typing '.' jumps to the next octet, as when typing a
			// dotted address. The last field has no such listener.
			if (i < 3) {
				txt.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyChar() == '.')
							FocusManager.getCurrentManager().focusNextComponent();
					}
				});
			}
		}

		// Each field is followed by a dot label, giving the row a.b.c.d.
		builder.append(campos[0], new JLabel("."));
		builder.append(campos[1], new JLabel("."));
		builder.append(campos[2], new JLabel("."));
		builder.append(campos[3]);

		return builder.getPanel();
	}

	private void popularIp(TxtInt[] campos, byte[] valor) {
		for (int i = 0; i < campos.length; i++) {
			// & 0xFF turns the signed byte into 0..255; for example, byte -64 becomes 192.
			campos[i].setValorInicial(valor[i] & 0xFF);
			campos[i].setValue(valor[i] & 0xFF);
		}
	}

	private TxtInt criarCampoPorta() {
		// Five digits, limited to the TCP port range 0..65535.
		TxtInt txt = new TxtInt(5).minMax(0, 65535).setIncrDescr(1);
		txtPorta = txt;
		return txt;
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append("");
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		// Groups the Confirmar and Cancelar columns so both buttons get the same width.
		layout.setColumnGroups(new int[][] { { 3, 5 } });
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Confirmar");
		botao.setMnemonic('C');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
		// Stays disabled until lerDados reads status 'D'.
		botao.setEnabled(false);
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> confirmar());
				}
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
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
		return botao;
	}

	private void lerDados() {
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		if (comunicadorRemoto.isIotConectado()) {
			SwingWorker<ResultadoModbusConfig, Void> worker = new SwingWorker<ResultadoModbusConfig, Void>() {
				protected ResultadoModbusConfig doInBackground() throws Exception {
					return new ResultadoModbusConfig();
				};

				protected void done() {
					try {
						ResultadoModbusConfig resp = get();

						String status = "";

						// Maps B, C and D to readable text. Any other character is shown raw; for
						// example, 'X' gives "Desconhecido (X)".
						switch (resp.getStatus()) {
						case 'B':
							status = "Ocupado";
							break;
						case 'C':
							status = "Conectado";
							break;
						case 'D':
							status = "Desconectado";
							break;

						default:
							status = String.format("Desconhecido (%s)", resp.getStatus());
							break;
						}

						lblStatus.setText(status);
						popularIp(txtIp, resp.getIp());
						txtPorta.setValorInicial(resp.getPorta());
						txtPorta.setValue(resp.getPorta());

						// Only the Desconectado status leaves the fields editable and Confirmar
						// enabled. Every other status locks them.
						if (resp.getStatus() == 'D') {
							botaoConfirmar.setEnabled(true);
						} else {
							txtPorta.setEnabled(false);
							for (TxtInt txt : txtIp) {
								txt.setEnabled(false);
							}
							botaoConfirmar.setEnabled(false);
						}

					} catch (Exception execution) {
						// get wraps failures in an ExecutionException, and its cause decides the
						// message. An EcuException goes to TrataErro as is; anything else gets the
						// read-failure message. Either way the dialog closes.
						Exception ex = (Exception) execution.getCause();
						if (ex instanceof EcuException) {
							TrataErro.tratar(ex);
							ex.printStackTrace();
						} else {
							TrataErro.tratar(tela, "Falha ao ler as configurações. Tente novamente...", execution);
							execution.printStackTrace();
						}
						fechar();
					}
				};
			};
			worker.execute();
		}
	}

	private void confirmar() {
		// Disabled so the action cannot be triggered twice while the worker runs; done re-enables
		// it.
		botaoConfirmar.setEnabled(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			protected Void doInBackground() throws Exception {
				txtPorta.getValue();

				byte[] ip = new byte[4];
				for (int i = 0; i < ip.length; i++) {
					// The cast keeps the low 8 bits, so 200 becomes -56; popularIp's & 0xFF maps
					// it back.
					ip[i] = (byte) txtIp[i].getValue();
				}

				ComunicadorRemoto.getCurrentInstance();

				return null;
			};

			protected void done() {
				botaoConfirmar.setEnabled(true);

				try {
					get();
					// Reached only when get returns without an exception, so abrir then returns
					// true.
					selecionouConfirmar = true;
					fechar();
				} catch (Exception execution) {

					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
					} else {
						// On failure the dialog stays open with Confirmar re-enabled, so the user
						// can try again.
						TrataErro.tratar(tela, "Falha ao gravar as configurações. Tente novamente...", execution);
						execution.printStackTrace();
					}
				}
			};
		};
		worker.execute();
	}

	private void fechar() {
		// Hiding the dialog lets abrir's blocked setVisible(true) return.
		tela.setVisible(false);
	}
}
