package br.com.galnotix.ecofuelmanager.gui.monitoramento.modbus;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioErro;
import br.com.galnotix.ecofuelmanager.remoto.modbus.ModbusMotor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class TelaModbusConexao {

	private JDialog tela;

	private JButton botaoConectar;

	private JButton botaoCancelar;

	private JButton botaoConfigurarPorta;

	private JButton botaoConfigurar;

	private JLabel lblIp;

	private JLabel lblPorta;

	/**
	 * The listener is kept in a field so that the same instance can be removed from ComunicadorEcu
	 * once the dialog closes.
	 */
	private ComunicadorEcuListener eventoDispositivo;

	public TelaModbusConexao(Frame parent) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));

		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("VPN Modebus Gateway");

		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		ModbusMotor modbusMotor = ModbusMotor.getCurrentInstance();
		// The method reference is held in a local so that the identical Runnable reaches
		// removeEventoListener later. A second this::atualizarBotaoConectar expression need not be
		// the same object.
		Runnable eventoListener = this::atualizarBotaoConectar;
		modbusMotor.addEventoListener(eventoListener);

		tratarEscFechar();
		atualizaIpEPorta();

		// Deferred with invokeLater so the focus request runs once the modal dialog's event loop
		// is running.
		SwingUtilities.invokeLater(() -> botaoConectar.requestFocus());

		// The assignment inside the call also stores the listener for removal below. An ECU
		// disconnection hides the dialog through fechar.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				fechar();
			}
		});

		// Because the dialog is modal, this blocks until the dialog is hidden or closed. Only then
		// does the cleanup below run.
		tela.setVisible(true);

		modbusMotor.removeEventoListener(eventoListener);
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);
	}

	/**
	 * Binds Escape anywhere in the focused window to fechar, the same path as the Fechar button.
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

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("VPN Modebus Gateway - EcoFuel Manager   ");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		return label;
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("8dlu, pref, 8dlu, pref, 4dlu, right:pref:grow"));
		// Skips the leading 8dlu gap column so the icon lands in the first pref column.
		builder.nextColumn();

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/vpn.png"))));
		builder.append(criarLabelCabecalho());
		builder.append(criarIconeBarra());
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);
		panel.setBorder(new EtchedBorder());
		return panel;
	}

	private JLabel criarIconeBarra() {
		Icon iconeBarra = new ImageIcon(getClass().getResource("/images/logo_barra.jpg"));
		JLabel label = new JLabel(iconeBarra);
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setIconTextGap(8);
		label.setText(" ");
		// A right click on the logo offers the error-report dialog, owned by the main window
		// rather than by this dialog.
		label.setComponentPopupMenu(criarMenuLogoBarra());
		return label;
	}

	private JPopupMenu criarMenuLogoBarra() {
		JPopupMenu menuPopup = new JPopupMenu();

		JMenuItem menuEnviarErro = new JMenuItem("Enviar logs de erro e diagnóstico");
		menuEnviarErro.addActionListener(e -> new TelaEnvioErro(TelaPrincipal.instance.getTela()));
		menuPopup.add(menuEnviarErro);
		return menuPopup;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("pref, 40dlu, pref, 4dlu, pref, 40dlu, pref", "pref, 3dlu, center:pref"));

		builder.appendTitle("Endereço de IP Local:");
		builder.appendTitle("Porta:");
		// Skips the columns left in the title row, so the next row starts with the IP value under
		// its title.
		builder.nextColumn(4);

		builder.nextRow();

		builder.append(criarLabelIp());
		builder.append(criarLabelPorta());

		builder.append(criarBotaoConfigurarPorta());
		builder.append(criarBotaoConectar());

		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private JLabel criarLabelIp() {
		JLabel lbl = new JLabel("127.0.0.1");
		Font f = lbl.getFont();
		// Bold at three times the default size; the port label uses the same font.
		lbl.setFont(f.deriveFont(Font.BOLD).deriveFont(f.getSize() * 3f));
		lblIp = lbl;
		return lbl;
	}

	private JLabel criarLabelPorta() {
		JLabel lbl = new JLabel("502");
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(Font.BOLD).deriveFont(f.getSize() * 3f));
		lblPorta = lbl;
		return lbl;
	}

	private JPanel criarPanelBotoes() {
		// The growing first column pushes the Fechar button to the right edge.
		FormLayout layout = new FormLayout("fill:min:grow,  pref");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.nextColumn();
		builder.append(criarBotaoCancelar());
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	private JButton criarBotaoConfigurarPorta() {
		JButton botao = new JButton("Configurar Porta");
		botao.setMnemonic('P');

		botao.setHorizontalAlignment(SwingConstants.CENTER);
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/editar.png")));

		// Enter on this button moves focus to the next component instead of pressing the button.
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					FocusManager.getCurrentManager().focusNextComponent();
			}
		});
		botao.addActionListener(e -> abrirConfigurarPorta());
		botaoConfigurarPorta = botao;
		return botao;
	}

	private JButton criarBotaoConectar() {
		JButton botao = new JButton("");
		Font f = botao.getFont();
		botao.setFont(f.deriveFont(f.getSize() + 8f));
		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					SwingUtilities.invokeLater(() -> iniciarOuParar());
			}
		});
		botao.addActionListener(e -> iniciarOuParar());
		botaoConectar = botao;
		// Sets the initial text, mnemonic and icon from the motor state, so botaoConectar must be
		// assigned first.
		atualizarBotaoConectar();
		return botao;
	}

	/**
	 * Mirrors the motor state: a stopped motor gives "Iniciar serviço VPN" with the connect icon,
	 * a started one gives "Parar serviço VPN". Also runs on every motor event through the listener
	 * added in the constructor.
	 */
	private void atualizarBotaoConectar() {
		ModbusMotor modbusMotor = ModbusMotor.getCurrentInstance();
		if (!modbusMotor.isStarted()) {
			botaoConectar.setText("Iniciar serviço VPN");
			botaoConectar.setMnemonic('I');
			botaoConectar.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));
		} else {
			botaoConectar.setText("Parar serviço VPN");
			botaoConectar.setMnemonic('P');
			botaoConectar.setIcon(new ImageIcon(getClass().getResource("/images/botao/desconectar.png")));
		}

	}

	private void atualizaIpEPorta() {
		int porta = ModBusConfgLoader.getPorta();
		// The port is read now, while the label update is queued on the event thread.
		SwingUtilities.invokeLater(() -> lblPorta.setText(String.valueOf(porta)));
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Fechar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
		botaoCancelar = botao;
		return botao;
	}

	private void abrirConfigurarPorta() {
		TelaModbusConfigPorta tela = new TelaModbusConfigPorta(TelaPrincipal.instance.getTela());
		// The port label is refreshed only when abrir reports true.
		if (tela.abrir()) {
			atualizaIpEPorta();
		}
	}

	private void iniciarOuParar() {
		// Both buttons and the window close are disabled so the action cannot be repeated or the
		// dialog closed while the worker runs.
		botaoConectar.setEnabled(false);
		botaoCancelar.setEnabled(false);
		tela.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				ModbusMotor modbusMotor = ModbusMotor.getCurrentInstance();
				if (!modbusMotor.isStarted()) {
					// The port is read from the file at start time, so a port saved through
					// Configurar Porta applies on the next start.
					modbusMotor.iniciar(ModBusConfgLoader.getPorta());
				} else {
					modbusMotor.parar();
				}

				return null;
			}

			@Override
			protected void done() {
				// Queued rather than run inline, so the controls and close behaviour are restored
				// after the rest of done, including the close on success.
				SwingUtilities.invokeLater(() -> {
					botaoConectar.setEnabled(true);
					botaoCancelar.setEnabled(true);
					tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				});
				try {
					get();
					fechar();
				} catch (Exception e) {
					// Every failure reaches the user through an error dialog.
					// Failures not caused by IOException are also printed.
					if (e.getCause() instanceof IOException) {
						TrataErro.tratar(TelaPrincipal.instance.getTela(),
								"Falha ao iniciar o servidor VPN Modbus Gateway.", e);
					} else {
						e.printStackTrace();
						TrataErro.tratar(TelaPrincipal.instance.getTela(),
								"Falha ao iniciar o servidor VPN Modbus Gateway.", e);
					}
				}
			}
		};
		worker.execute();
	}

	private void fechar() {
		// Restores dispose-on-close in case fechar runs while a worker had set
		// DO_NOTHING_ON_CLOSE, for example from the ECU disconnect listener. Hiding the modal
		// dialog is what releases the constructor's blocked setVisible(true).
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setVisible(false);
	}
}
