/*
 * Shows a modal Swing dialog that edits the Wi-Fi settings held in a WifiConfigRemoto and sends
 * them to the remote device through ComunicadorRemoto. The constructor builds the header, form and
 * button panels, and each creation method stores its component in a field. carregarDados then
 * copies the config values into those fields, and abrir blocks on the modal dialog and returns
 * sucesso once it closes. salvar copies the fields back into the same config object and sends it
 * on a SwingWorker; esquecerRedes asks twice and then issues the forget-network command. On
 * success, both workers set sucesso and call fechar, which disposes the dialog and lets abrir
 * return.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.MaxLengthDocument;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.TxtMskTexto;
import br.com.galnotix.ecofuelmanager.gui.control.TxtTexto;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;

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
import javax.swing.text.MaskFormatter;
import javax.swing.text.PlainDocument;

/**
 * Each instance serves a single edit session: the dialog is built once in the constructor and
 * disposed by fechar, so a new session needs a new instance.
 */
public class TelaConfiguracaoWifiEditar {

	private JDialog tela;

	private ComboCampo cboWifiSelectBSSID_SSID;
	private TxtMskTexto mskWifiBSSID;
	private TxtTexto txtWifiSSID;
	private JPasswordField txtWifiPassword;
	private ComboCampo cboWifiChannel;
	private ComboCampo cboWifiRoaming;
	private ComboCampo cboWifiTransitionBss;
	private ComboCampo cboWifiMbo;
	private ComboCampo cboWifiIpObtidoVia;
	private TxtInt[] txtWifiIp;
	private TxtInt[] txtWifiMask;
	private TxtInt[] txtWifiGateway;
	private TxtInt[] txtWifiDns;
	private JButton botaoEsquecerRede;
	private JButton botaoConfirmar;
	private JButton botaoCancelar;

	/**
	 * This object is both the source of the initial form values and the target that salvar
	 * overwrites in place before sending it.
	 */
	private WifiConfigRemoto config;
	/**
	 * When true, the header reads "conexão" instead of "rede" and the "Esquecer rede" button is
	 * visible; otherwise that button stays hidden.
	 */
	private boolean conexaoPrincipal;
	/**
	 * Stays false unless a background command finishes without an exception, so closing by Escape,
	 * Cancelar or the window frame makes abrir return false.
	 */
	private boolean sucesso = false;

	public TelaConfiguracaoWifiEditar(Window parent, WifiConfigRemoto config, boolean conexaoPrincipal) {
		this.config = config;
		this.conexaoPrincipal = conexaoPrincipal;

		// The four arrays must exist before criarPanelDados runs, because criarPanelIp fills their
		// four slots and the DHCP combo trigger loops over them.
		txtWifiIp = new TxtInt[4];
		txtWifiMask = new TxtInt[4];
		txtWifiGateway = new TxtInt[4];
		txtWifiDns = new TxtInt[4];

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));

		// The data panel must be built before carregarDados runs, since every form field is
		// assigned only inside its criar method.
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarPanelBotoes());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Wogen Remote");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, abrir blocks until fechar disposes it.
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// Escape is bound before the first display, so it already works when abrir shows the
		// dialog.
		tratarEscFechar();

		// Runs last because it writes into fields that exist only after the panels above were
		// built.
		carregarDados();
	}

	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever component inside it has
		// focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	/**
	 * Returns true when the settings were saved or the network was forgotten; false on cancel.
	 */
	public boolean abrir() {
		tela.setVisible(true);
		return sucesso;
	}

	private void carregarDados() {
		// Starts at 0, so any connection mode other than 'B' or 'S' loads as the first entry,
		// "BDSID Mode".
		int wifiSelectBSSID_SSID = 0;
		switch (config.getConfigWifiConnectionMode()) {
		case 'B':
			wifiSelectBSSID_SSID = 0;
			break;
		case 'S':
			wifiSelectBSSID_SSID = 1;
			break;
		}
		// Masking with 0x00FF turns each signed byte into 0..255 before hex formatting; for
		// example, the byte -86 becomes 170 and prints as "AA", giving text such as
		// "AA:BB:CC:DD:EE:FF".
		String wifiBSSID = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
				config.getConfigWifiBssid()[0] & 0x00FF,
				config.getConfigWifiBssid()[1] & 0x00FF,
				config.getConfigWifiBssid()[2] & 0x00FF,
				config.getConfigWifiBssid()[3] & 0x00FF,
				config.getConfigWifiBssid()[4] & 0x00FF,
				config.getConfigWifiBssid()[5] & 0x00FF);

		cboWifiSelectBSSID_SSID.setValorInicial(wifiSelectBSSID_SSID);
		cboWifiSelectBSSID_SSID.setValue(wifiSelectBSSID_SSID);
		mskWifiBSSID.setValorInicial(wifiBSSID);
		mskWifiBSSID.setValue(wifiBSSID);
		txtWifiSSID.setValorInicial(config.getConfigWifiSsid());
		txtWifiSSID.setValue(config.getConfigWifiSsid());
		txtWifiPassword.setText(config.getConfigWifiPassword());
		cboWifiChannel.setValorInicial(config.getConfigWifiChannel());
		cboWifiChannel.setValue(config.getConfigWifiChannel());
        // Each flag is stored as a character: 'T' selects index 1 ("Ativado"), and any other
        // character selects index 0.
        cboWifiRoaming.setValorInicial(config.getConfigWifiRoaming() == 'T' ? 1 : 0);
		cboWifiRoaming.setValue(config.getConfigWifiRoaming() == 'T' ? 1 : 0);
		cboWifiTransitionBss.setValorInicial(config.getConfigWifiTransitionBss() == 'T' ? 1 : 0);
		cboWifiTransitionBss.setValue(config.getConfigWifiTransitionBss() == 'T' ? 1 : 0);
		cboWifiMbo.setValorInicial(config.getConfigWifiMbo() == 'T' ? 1 : 0);
		cboWifiMbo.setValue(config.getConfigWifiMbo() == 'T' ? 1 : 0);

		int wifiIpObtidoVia = 0;
		// As with the connection mode, a DHCP mode other than 'D' or 'M' falls back to index 0,
		// "DHCP (Automático)".
		switch (config.getConfigWifiDhcpMode()) {
		case 'D':
			wifiIpObtidoVia = 0;
			break;
		case 'M':
			wifiIpObtidoVia = 1;
			break;
		}
		cboWifiIpObtidoVia.setValorInicial(wifiIpObtidoVia);
		cboWifiIpObtidoVia.setValue(wifiIpObtidoVia);

		// Each stored address is a byte array read at indexes 0 to 3, matching the four fields
		// created by criarPanelIp.
		popularIp(txtWifiIp, config.getConfigWifiIp());
		popularIp(txtWifiMask, config.getConfigWifiMask());
		popularIp(txtWifiGateway, config.getConfigWifiRouter());
		popularIp(txtWifiDns, config.getConfigWifiDns());
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder;
		builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

		JLabel labIconeEcu = new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png")));
		builder.append(labIconeEcu);
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DLU4);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		// The header text depends on conexaoPrincipal, which is set before the panels are built.
		JLabel label = new JLabel("Editar " + (conexaoPrincipal ? "conexão" : "rede") + " Wi-Fi");
		Font fonte = label.getFont();
		label.setFont(new Font(fonte.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:[60dlu, pref]"));
		builder.append("Select Mode", criarComboWifiSelectBSSID_SSID());
		builder.append("BSSID", criarCampoWifiBSSID());
		builder.append("Nome (SSID)", criarCampoWifiSSID());
		builder.append("Senha", criarPanelWifiPassword());
		builder.append("Canal", criarComboWifiChannel());
        builder.append("Roaming", criarComboWifiRoaming());
		builder.append("Transition BSS", criarComboWifiTransitionBss());
		builder.append("MBO", criarComboWifiMbo());
		builder.append("DHCP", criarComboWifiIpObtidoVia());
		builder.append("IP", criarPanelIp(txtWifiIp));
		builder.append("Máscara", criarPanelIp(txtWifiMask));
		builder.append("Gateway", criarPanelIp(txtWifiGateway));
		builder.append("DNS", criarPanelIp(txtWifiDns));
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private ComboCampo criarComboWifiSelectBSSID_SSID()  {
		ComboCampo cbo = new ComboCampo();
		cbo.setModel(new ComboCampoModel(new String[] { "BDSID Mode", "SSID Mode" }));
		// The BSSID field is editable only while index 0 ("BDSID Mode") is selected.
		cbo.setGatilhoAteracaoValor(() -> {
			mskWifiBSSID.setEnabled(cbo.getValue() == 0);
		});
		cboWifiSelectBSSID_SSID = cbo;
		return cbo;
	}

	private TxtMskTexto criarCampoWifiBSSID() {
		TxtMskTexto txt = new TxtMskTexto();
		txt.setColumns(14);
		txt.executarTratamentoAlteracaoValor();
		try {
			// Each 'H' accepts one hexadecimal character, so the field holds six two-digit groups
			// separated by colons; if the mask fails to install, the field stays a plain text
			// field.
			MaskFormatter mask = new MaskFormatter("HH:HH:HH:HH:HH:HH");
			mask.install(txt);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mskWifiBSSID = txt;
		return txt;
	}

	private TxtTexto criarCampoWifiSSID() {
		TxtTexto txt = new TxtTexto();
		txt.setColumns(32);
		txt.executarTratamentoAlteracaoValor();
		txt.setDocument(new MaxLengthDocument(32));
		txtWifiSSID = txt;
		return txt;
	}

	private ComboCampo criarComboWifiRoaming() {
		ComboCampo cbo = new ComboCampo();
		cbo.setModel(new ComboCampoModel(new String[] { "Desativado", "Ativado" }));
		cboWifiRoaming = cbo;
		return cbo;
	}

	private ComboCampo criarComboWifiTransitionBss()  {
		ComboCampo cbo = new ComboCampo();
		cbo.setModel(new ComboCampoModel(new String[] { "Desativado", "Ativado" }));
		cboWifiTransitionBss = cbo;
		return cbo;
	}

	private ComboCampo criarComboWifiMbo()  {
		ComboCampo cbo = new ComboCampo();
		cbo.setModel(new ComboCampoModel(new String[] { "Desativado", "Ativado" }));
		cboWifiMbo = cbo;
		return cbo;
	}

	private ComboCampo criarComboWifiIpObtidoVia() {
		ComboCampo cbo = new ComboCampo();
		cbo.setModel(new ComboCampoModel(new String[] { "DHCP (Automático)", "IP Manual" }));
		// Index 1 ("IP Manual") enables all sixteen address fields; DHCP disables them, because
		// the device then gets its addresses automatically.
		cbo.setGatilhoAteracaoValor(() -> {
			boolean habilitar = cbo.getValue() == 1;
			for (int i = 0; i < txtWifiIp.length; i++) {
				txtWifiIp[i].setEnabled(habilitar);
				txtWifiMask[i].setEnabled(habilitar);
				txtWifiGateway[i].setEnabled(habilitar);
				txtWifiDns[i].setEnabled(habilitar);
			}
		});
		cboWifiIpObtidoVia = cbo;
		return cbo;
	}

	private JPanel criarPanelWifiPassword() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		// Java evaluates arguments from left to right, so criarCampoWifiPassword has already
		// assigned txtWifiPassword when it is passed to the show-password button.
		builder.append(criarCampoWifiPassword(), criarBotaoMostrarWifiPassword(txtWifiPassword));
		return builder.getPanel();
	}

	@SuppressWarnings("deprecation")
	private JPasswordField criarCampoWifiPassword() {
		JPasswordField txt = new JPasswordField();
		txt.setColumns(20);
		txt.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				txt.setBackground(ControlConstantes.COR_FOCO);
				txt.selectAll();
			}

			public void focusLost(FocusEvent e) {
				txt.setBackground(UIManager.getColor("TextField.background"));
			}
		});
		txt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Enter moves focus to the next component instead of submitting; the move is
					// deferred with invokeLater so that it runs after the key event finishes.
					SwingUtilities.invokeLater(() -> {
						FocusManager.getCurrentManager().focusNextComponent();
					});
				}
			}
		});
		txt.setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
				// The whole insertion is rejected if it would push the text past 64 characters,
				// not cut to fit; for example, pasting 10 characters into a 60-character password
				// inserts nothing.
				if (str != null && getLength() + str.length() <= 64) {
					super.insertString(offs, str, attrs);
				}
			}
		});
		txtWifiPassword = txt;
		return txt;
	}

	private JButton criarBotaoMostrarWifiPassword(JPasswordField txt) {
		JButton botao = new JButton();
		// The button is not focusable, so clicking it leaves keyboard focus in the password field.
		botao.setFocusable(false);
		botao.setToolTipText("Mostrar senha");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
		botao.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// An echo character of 0 shows the password as plain text only while the mouse
				// button is held; the release restores '*'.
				txt.setEchoChar((char) 0);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				txt.setEchoChar('*');
			}
		});
		return botao;
	}

	private ComboCampo criarComboWifiChannel() {
		// Fifteen entries: position 0 is labeled "Automático", and positions 1 to 14 are labeled
		// with their own number.
		String[] canais = new String[15];
		canais[0] = "Automático";
		for (int i = 1; i < canais.length; i++) {
			canais[i] = String.valueOf(i);
		}
		ComboCampo cbo = new ComboCampo();
		cbo.setModel(new ComboCampoModel(canais));
		cboWifiChannel = cbo;
		return cbo;
	}

	private JPanel criarPanelIp(TxtInt[] campos) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
		for (int i = 0; i < 4; i++) {
			// Each octet field is given a 0 to 255 range, and the configured step of 1 applies to
			// increments and decrements.
			TxtInt txt = new TxtInt(3).minMax(0, 255).setIncrDescr(1);
			txt.setColumns(2);
			campos[i] = txt;
			// Only the first three octets react to '.', moving focus on to the next octet the way
			// an address is typed; the last octet has no listener.
			if (i < 3) {
				txt.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyChar() == '.') {
							FocusManager.getCurrentManager().focusNextComponent();
						}
					}
				});
			}
		}
		builder.append(campos[0], new JLabel("."));
		builder.append(campos[1], new JLabel("."));
		builder.append(campos[2], new JLabel("."));
		builder.append(campos[3]);
		return builder.getPanel();
	}

	private void popularIp(TxtInt[] campos, byte[] valor) {
		for (int i = 0; i < campos.length; i++) {
			// The stored byte is unsigned here in the same way as the BSSID, so the byte -64 shows
			// as 192.
			campos[i].setValorInicial(valor[i] & 0x00FF);
			campos[i].setValue(valor[i] & 0x00FF);
		}
	}

	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("pref, fill:min:grow, pref, 4dlu, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarBotaoEsquecerRede());
		builder.append(criarBotaoConfirmar());
		builder.append(criarBotaoCancelar());
		builder.border(Borders.DLU4);
		return builder.getPanel();
	}

	private JButton criarBotaoEsquecerRede() {
		JButton botao = new JButton("Esquecer rede");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/remover.png")));
		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					FocusManager.getCurrentManager().focusNextComponent();
				}
			}
		});
		// The forget flow is deferred with invokeLater, so its confirmation dialogs open after the
		// button event has finished.
		botao.addActionListener(e -> {
			SwingUtilities.invokeLater(this::esquecerRedes);
		});
		// The button exists in every dialog but is shown only for the main connection.
		botao.setVisible(conexaoPrincipal);
		botaoEsquecerRede = botao;
		return botao;
	}

	private JButton criarBotaoConfirmar() {
		JButton botao = new JButton("Conectar");
		botao.setMnemonic('S');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));
		botao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// Pressing Enter on the focused button sends the settings too; the mnemonic
					// and mouse clicks go through the action listener below.
					SwingUtilities.invokeLater(() -> salvar());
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

	private void esquecerRedes() {
		int resp = JOptionPane.showConfirmDialog(tela, "Deseja esquecer as configurações de rede Wi-Fi?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// JOptionPane.OK_OPTION and YES_OPTION share the same value, so only "Yes" continues; "No"
		// or closing this prompt stops here.
		if (resp != JOptionPane.OK_OPTION) {
			return;
		}
		// A second warning dialog must also be confirmed before anything is sent to the device.
		boolean confirmou = new TelaAvisoEsquecerRede(tela).abrir();
		if (!confirmou) {
			return;
		}
		// The button is disabled while the command runs, so it cannot be clicked again, and done
		// re-enables it whatever the outcome.
		botaoEsquecerRede.setEnabled(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				// Runs off the event thread, so a slow device response does not freeze the dialog.
				comunicadorRemoto.wifiEsquecerRede();
				return null;
			}
			@Override
			protected void done() {
				botaoEsquecerRede.setEnabled(true);
				try {
					get();
					sucesso = true;
					fechar();
				} catch (Exception ex) {
					// Device errors (EcuException) go to TrataErro.tratar, and anything else is
					// only printed and logged; in both cases the dialog stays open and sucesso
					// stays false.
					if (ex.getCause() instanceof EcuException) {
						TrataErro.tratar((Exception) ex.getCause());
					} else {
						ex.printStackTrace();
						TrataErro.gravarLog(ex);
					}
				}
			}
		};
		worker.execute();
	}

	private void salvar() {
		// Disabling the button stops a second submission while the worker runs; done turns it back
		// on.
		botaoConfirmar.setEnabled(false);
		// Only indexes 0 and 1 exist in the mode combo, mapping back to 'B' and 'S' as in
		// carregarDados.
		int wifiSelectBSSID_SSID = cboWifiSelectBSSID_SSID.getValue();
		switch (wifiSelectBSSID_SSID) {
		case 0:
			config.setConfigWifiConnectionMode('B');
			break;
		case 1:
			config.setConfigWifiConnectionMode('S');
			break;
		}
		/* BSSID */
		byte[] wifiBSSIDBytes = new byte[6];
		String wifiBSSID = mskWifiBSSID.getText();
		String[] wifiBSSIDItens = wifiBSSID.split(":");
		// The loop stops at six bytes or at the number of colon-separated pieces, whichever comes
		// first, so a short string leaves the remaining bytes at 0.
		for (int i = 0; i < wifiBSSIDBytes.length && wifiBSSIDItens.length != i; i++) {
			try {
				String val = wifiBSSIDItens[i].trim();
				// MaskFormatter fills untyped positions with its placeholder, a space by default,
				// so trim turns a partly typed group such as "A " into "A", which parses as 10; an
				// empty group leaves its byte at 0.
				if (!val.equals("")) {
					// A value such as "AA" parses to 170, and the cast stores it as the byte -86,
					// which carregarDados turns back into "AA".
					wifiBSSIDBytes[i] = (byte) Integer.parseInt(val, 16);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		config.setConfigWifiBssid(wifiBSSIDBytes);
		int wifiIpObtidoVia = cboWifiIpObtidoVia.getValue();
		switch (wifiIpObtidoVia) {
		case 0:
			config.setConfigWifiDhcpMode('D');
			break;
		case 1:
			config.setConfigWifiDhcpMode('M');
			break;
		}
		// The values are written into the caller's config object here, before sending, so they
		// remain in that object even if the connection attempt below fails.
		config.setConfigWifiSsid(txtWifiSSID.getText());
		config.setConfigWifiPassword(String.valueOf(txtWifiPassword.getPassword()));
		config.setConfigWifiChannel(cboWifiChannel.getValue());
		config.setConfigWifiRoaming(cboWifiRoaming.getValue() == 1 ? 'T' : 'F');
		config.setConfigWifiTransitionBss(cboWifiTransitionBss.getValue() == 1 ? 'T' : 'F');
		config.setConfigWifiMbo(cboWifiMbo.getValue() == 1 ? 'T' : 'F');
		/* IP */
		byte[] ip = new byte[4];
		for (int i = 0; i < ip.length; i++) {
			// Casting 0..255 into a byte wraps values above 127; for example, 192 is stored as
			// -64, and popularIp restores it with & 0x00FF.
			ip[i] = (byte) txtWifiIp[i].getValue();
		}
		config.setConfigWifiIp(ip);
		/* Máscara */
		byte[] mask = new byte[4];
		for (int i = 0; i < mask.length; i++) {
			mask[i] = (byte) txtWifiMask[i].getValue();
		}
		config.setConfigWifiMask(mask);
		/* Gateway */
		byte[] gateway = new byte[4];
		for (int i = 0; i < gateway.length; i++) {
			gateway[i] = (byte) txtWifiGateway[i].getValue();
		}
		config.setConfigWifiRouter(gateway);
		/* DNS */
		byte[] dns = new byte[4];
		for (int i = 0; i < dns.length; i++) {
			dns[i] = (byte) txtWifiDns[i].getValue();
		}
		config.setConfigWifiDns(dns);
		/* Thread */
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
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
					// Unlike the forget flow, a non-device failure here also shows a "Falha ao
					// conectar" message to the user.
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

	private void fechar() {
		// Disposing the modal dialog ends the setVisible call inside abrir, which then returns the
		// current sucesso value.
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Disposing the dialog releases the modal abrir call.
		tela.dispose();
	}

}
