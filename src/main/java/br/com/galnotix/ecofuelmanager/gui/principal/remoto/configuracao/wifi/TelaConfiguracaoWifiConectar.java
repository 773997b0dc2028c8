/*
 * Shows a modal dialog with the details of one Wi-Fi network and a password field. It then sends
 * the resulting WifiConfigRemoto through ComunicadorRemoto on a background thread. The constructor
 * builds the header, data and button panels, which store the label and field references, and only
 * then calls carregarDados(). That method fills config from the given network, when there is one,
 * and writes the values into those labels. abrir() blocks until the dialog is disposed. A
 * successful send sets sucesso, while the advanced-settings button closes the dialog so that
 * abrir() then opens TelaConfiguracaoWifiEditar on the same config.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.TelaConfiguracaoIotWifiDiscoveryEasy;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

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
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TelaConfiguracaoWifiConectar {

	private JDialog tela;

	private TelaConfiguracaoWifi telaConfig;

	private JLabel lblWifiSSID;
	private JLabel lblWifiBSSID;
	private JLabel lblWifiAuth;
	private JPasswordField txtWifiPassword;

	private JButton botaoProcurarRedes;
	private JButton botaoEditar;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;

	private WifiConfigRemoto config;

	/**
	 * Network passed in by the caller. When it is null, the dialog shows the values already in
	 * config, which must then be non-null.
	 */
	private WifiDiscorevyRemotoItem rede;

	private boolean sucesso = false;
	/**
	 * Set by editar(); read by abrir() once the dialog has closed, and by isAbrirModoAvancado().
	 */
	private boolean abrirEditar;

	public TelaConfiguracaoWifiConectar(TelaConfiguracaoWifi telaConfig, WifiConfigRemoto config,
			WifiDiscorevyRemotoItem rede) {
		this.telaConfig = telaConfig;
		this.config = config;
		this.rede = rede;

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:240dlu:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		// The dialog is owned by the caller's window, which abrir() later passes on as the
		// editor's parent.
		tela = new JDialog(telaConfig.getTela());
		tela.add(builder.getPanel());
		tela.setTitle("Wogen Remote");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(telaConfig.getTela());

		tratarEscFechar();
		// carregarDados must run after the panels are built, since it writes into the labels and
		// the password field created there.
		carregarDados();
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
	 * setVisible blocks until fechar(). Only after this dialog has closed, and only if editar()
	 * ran, does the advanced editor open on the same config, told whether no network was given.
	 * Returns true when the connection was sent; false on cancel and on the way to the editor.
	 */
	public boolean abrir() {
		tela.setVisible(true);

		if (abrirEditar) {
			// The editor is opened later on the event queue, so abrir() returns false before the
			// editor shows, and the editor's own result is not passed back to the caller.
			SwingUtilities.invokeLater(() -> {
				new TelaConfiguracaoWifiEditar((Window) tela.getParent(), config, rede == null).abrir();
			});
		}
		return sucesso;
	}

	private void carregarDados() {
		if (rede != null) {
			// A missing config is created so the network can be applied to an empty one.
			if (config == null)
				config = new WifiConfigRemoto();
			
			// The connected values feed the labels below. The config values set the connection
			// settings, with fixed mode letters and all-zero four-byte IP, mask, router and DNS
			// addresses.
			config.setConnectedWifiSsid(rede.getWifiSSID());
			config.setConnectedWifiBssid(rede.getWifiBSSID());
			config.setConnectedWifiAuth(rede.getWifiAuth());
			
			config.setConfigWifiConnectionMode('S');
			config.setConfigWifiBssid(rede.getWifiBSSID());
			config.setConfigWifiDhcpMode('D');
			config.setConfigWifiSsid(rede.getWifiSSID());
			config.setConfigWifiChannel(rede.getWifiChannel());
			config.setConfigWifiRoaming('T');
			config.setConfigWifiTransitionBss('F');
			config.setConfigWifiMbo('F');
			config.setConfigWifiIp(new byte[4]);
			config.setConfigWifiMask(new byte[4]);
			config.setConfigWifiRouter(new byte[4]);
			config.setConfigWifiDns(new byte[4]);
		}
		
		// Each byte is masked with 0xFF so a negative byte prints as two hex digits: (byte) 0xB2
		// would otherwise widen to FFFFFFB2. The BSSID array needs at least six bytes.
		String wifiBSSID = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
				config.getConnectedWifiBssid()[0] & 0xFF, 
				config.getConnectedWifiBssid()[1] & 0xFF,
				config.getConnectedWifiBssid()[2] & 0xFF, 
				config.getConnectedWifiBssid()[3] & 0xFF, 
				config.getConnectedWifiBssid()[4] & 0xFF,
				config.getConnectedWifiBssid()[5] & 0xFF);

		String wifiAuth = "";
		// Codes 0 to 7 map to display names; any other value leaves the label empty.
		switch (config.getConnectedWifiAuth()) {
		case 0:
			wifiAuth = "OPEN";
			break;
		case 1:
			wifiAuth = "WEP";
			break;
		case 2:
			wifiAuth = "WPA PSK";
			break;
		case 3:
			wifiAuth = "WPA WPA2 PSK";
			break;
		case 4:
			wifiAuth = "WPA2 ENTERPRISE";
			break;
		case 5:
			wifiAuth = "WPA2 PSK";
			break;
		case 6:
			wifiAuth = "WPA2 WPA3 PSK";
			break;
		case 7:
			wifiAuth = "WAPI PSK";
			break;
		}

		lblWifiSSID.setText(config.getConnectedWifiSsid());
		lblWifiAuth.setText(wifiAuth);
		lblWifiBSSID.setText(wifiBSSID);
		// Prefills the field with any password already held in config.
		txtWifiPassword.setText(config.getConfigWifiPassword());
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DLU4);
		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Conectar a rede Wi-Fi");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:[60dlu, pref]"));
		// Each label is assigned inline so carregarDados can fill it later.
		builder.append("Nome (SSID)", lblWifiSSID = criarLabelValor());
		builder.append("BSSID", lblWifiBSSID = criarLabelValor());
		builder.append("Autenticação", lblWifiAuth = criarLabelValor());
		// Six blank cells pad the form before the Senha row.
		for (int i = 0; i < 6; i++) {
			builder.append("");
		}
		builder.append("Senha", criarPanelWifiPassword());

		Font font = lblWifiSSID.getFont();
		// The SSID value is shown 3 points larger than the other values.
		lblWifiSSID.setFont(font.deriveFont(font.getSize() + 3.0f));

		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private JLabel criarLabelValor() {
		JLabel lbl = new JLabel("-");
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		return lbl;
	}

	private JPanel criarPanelWifiPassword() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		// Java evaluates arguments left to right, so criarCampoWifiPassword has assigned
		// txtWifiPassword before that field is passed to the eye button.
		builder.append(criarCampoWifiPassword(), criarBotaoMostrarWifiPassword(txtWifiPassword));
		return builder.getPanel();
	}

	private JPasswordField criarCampoWifiPassword() {
		JPasswordField txt = new JPasswordField();
		txt.setColumns(20);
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
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					SwingUtilities.invokeLater(() -> {
						FocusManager.getCurrentManager().focusNextComponent();
					});
				}
			}
		});
		txt.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offset, String text, AttributeSet attrs) throws BadLocationException {
				// An insertion that would push the password past 64 characters is dropped whole.
				// AbstractDocument.replace also inserts through this method, so the limit covers
				// typing over a selection.
				if (text != null && getLength() + text.length() <= 64) {
					super.insertString(offset, text, attrs);
				}
			}
		});
		txtWifiPassword = txt;
		return txt;
	}

	private JButton criarBotaoMostrarWifiPassword(JPasswordField txt) {
		JButton botao = new JButton();
		// The button is not focusable, so pressing it does not pull focus away from the password
		// field.
		botao.setFocusable(false);
		botao.setToolTipText("Mostrar senha");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
		botao.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Echo char 0 shows the password as plain text only while the mouse button is
				// held; releasing it restores '*'.
				txt.setEchoChar((char) 0);
			}

			public void mouseReleased(MouseEvent e) {
				txt.setEchoChar('*');
			}
		});
		return botao;
	}

	private JPanel criarPanelBotoes() {
		// Editar sits at the left, and the growing column in between pushes Conectar and Cancelar
		// to the right.
		FormLayout layout = new FormLayout("pref, fill:min:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarBotaoEditar());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoEditar() {
		JButton botao = new JButton("Configurações avançadas...");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/editar.png")));
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter here moves focus on instead of opening the editor; only the button's
					// action runs editar().
					FocusManager.getCurrentManager().focusNextComponent();
				}
			}
		});
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::editar));
		botaoEditar = botao;
		return botao;
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Conectar");
		botao.setMnemonic('S');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));
		botao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter on the focused button sends too, deferred past the key event, while a
					// click calls salvar directly.
					SwingUtilities.invokeLater(() -> {
						salvar();
					});
				}
			}
		});
		botao.addActionListener(e -> salvar());
		botaoConfirmar = botao;
		return botao;
	}

	private JButton criarBotaoCancelar() {
		JButton botao = new JButton("Cancelar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::cancelar));
		botaoCancelar = botao;
		return botao;
	}

	private void editar() {
		// The typed password is stored in config before closing, so the editor starts with it.
		config.setConfigWifiPassword(String.valueOf(txtWifiPassword.getPassword()));
		abrirEditar = true;
		fechar();
	}

	@SuppressWarnings("unused")
	private void procurarRedes() {
		TelaConfiguracaoIotWifiDiscoveryEasy telaProcuraRede = new TelaConfiguracaoIotWifiDiscoveryEasy(tela);
		if (telaProcuraRede.abrir()) {
			WifiDiscorevyRemotoItem rede = telaProcuraRede.getRede();

			lblWifiSSID.setText(rede.getWifiSSID());

			String wifiAuth = "";
			switch (rede.getWifiAuth()) {
			case 0:
				wifiAuth = "OPEN";
				break;
			case 1:
				wifiAuth = "WEP";
				break;
			case 2:
				wifiAuth = "WPA PSK";
				break;
			case 3:
				wifiAuth = "WPA WPA2 PSK";
				break;
			case 4:
				wifiAuth = "WPA2 ENTERPRISE";
				break;
			case 5:
				wifiAuth = "WPA2 PSK";
				break;
			case 6:
				wifiAuth = "WPA2 WPA3 PSK";
				break;
			case 7:
				wifiAuth = "WAPI PSK";
				break;
			}

			lblWifiAuth.setText(wifiAuth);

			config.setConfigWifiConnectionMode('S');
			config.setConfigWifiBssid(rede.getWifiBSSID());
			config.setConfigWifiDhcpMode('D');
			config.setConfigWifiSsid(rede.getWifiSSID());
			config.setConfigWifiChannel(rede.getWifiChannel());
			config.setConfigWifiRoaming('T');
			config.setConfigWifiTransitionBss('F');
			config.setConfigWifiMbo('F');
			config.setConfigWifiIp(new byte[4]);
			config.setConfigWifiMask(new byte[4]);
			config.setConfigWifiRouter(new byte[4]);
			config.setConfigWifiDns(new byte[4]);
		}
	}

	private void salvar() {
		// The button stays disabled while the worker runs, so the send cannot be started twice;
		// done() enables it again on either outcome.
		botaoConfirmar.setEnabled(false);
		config.setConfigWifiPassword(String.valueOf(txtWifiPassword.getPassword()));

		// Called on the event thread before the worker starts.
		telaConfig.finalziarProcuraRede();

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				// Runs off the event thread, so the dialog stays responsive while wifiConexao
				// works.
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				comunicadorRemoto.wifiConexao(config);
				return null;
			}

			@Override
			protected void done() {
				botaoConfirmar.setEnabled(true);
				try {
					get();
					sucesso = true;
					fechar();
				} catch (Exception ex) {
					// An EcuException goes to TrataErro.tratar. Anything else is printed, logged
					// and reported to the user. On failure the dialog stays open for another attempt.
					if (ex.getCause() instanceof EcuException) {
						TrataErro.tratar((Exception) ex.getCause());
					} else {
						ex.printStackTrace();
						TrataErro.gravarLog(ex);
						JOptionPane.showMessageDialog(tela, "Falha ao conectar à rede Wi-Fi.", "Wogen Remote",
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		};
		worker.execute();
	}

	private void cancelar() {
		fechar();
	}

	/**
	 * Disposing returns control to abrir(). sucesso and abrirEditar keep their values.
	 */
	private void fechar() {
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.dispose();
	}

	/**
	 * After abrir(), tells the caller whether the advanced editor was launched instead of a send.
	 */
	public boolean isAbrirModoAvancado() {
		return abrirEditar;
	}
}
