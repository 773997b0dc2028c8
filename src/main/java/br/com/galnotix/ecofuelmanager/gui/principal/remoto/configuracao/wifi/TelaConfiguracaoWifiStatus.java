/*
 * Shows a modal Swing dialog with the live Wi-Fi status of a remote device, refreshed about every
 * half second. The constructor builds a header, a scrollable grid of bold value labels and a
 * button row, then starts a background thread named "StatusConfig". That thread reads the parent
 * TelaConfiguracaoWifi's current WifiConfigRemoto and queues one label refresh on the event thread
 * per pass. The volatile flag processandoStatus is shared by that thread and the event thread. It
 * stops the loop when abrir returns after the dialog is hidden, when the parent stops processing
 * status, or when the thread throws, and the last two cases also close the dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.HumanTimestamp;
import br.com.galnotix.ecofuelmanager.remoto.util.wgntime.WgnTimeUtil;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.DisconnectedReasonEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.DiscoveryStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.IpStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.NetworkStatusEnum;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

/**
 * Owns one dialog and one polling thread per instance, and both are created by the constructor.
 * abrir is then called to show the dialog and to stop the polling once the dialog is hidden.
 */
public class TelaConfiguracaoWifiStatus {

	/**
	 * Modal dialog owned by the parent's window; it is hidden, not disposed, by fechar.
	 */
	private JDialog tela;
	/**
	 * Parent screen that supplies the configuration snapshot, the processing flag the loop checks,
	 * and the window that owns this dialog.
	 */
	private TelaConfiguracaoWifi telaConfig;
	
	/**
	 * Value labels created in criarPanelDados and written only by the refresh queued from the
	 * polling thread.
	 */
	private JLabel lblWifiSelectBSSID_SSID;
	private JLabel lblWifiBSSID;
	private JLabel lblWifiSSID;
	private JLabel lblWifiChannel;
	private JLabel lblWifiMac;
	private JLabel lblWifiAuth;
	private JLabel lblWifiRoaming;
	private JLabel lblWifiTransitionBss;
	private JLabel lblWifiMbo;
	
	private JLabel lblWifiSignal;
	private JLabel lblWifiConnected;
	private JLabel lblWifiIpObtidoVia;
	
	private JLabel lblWifiNetworkStatus;
	private JLabel lblWifiIpStatus;
	private JLabel lblWifiDiscoveryStatus;
	private JLabel lblWifiDiscoveryInUse;
	private JLabel lblWifiConnectCount;
	private JLabel lblWifiLastConnect;
	private JLabel lblWifiDisconnectCount;
	private JLabel lblWifiLastDisconnect;
	private JLabel lblWifiLastDisconnectReason;
	
	private JLabel lblWifiIp;
	private JLabel lblWifiMask;
	private JLabel lblWifiGateway;
	private JLabel lblWifiDns;
	private JLabel lblWifiIpExterno;
	
	private JButton botaoEditarBluetooth;
	private JButton botaoBotaoEditarWifi;
	private JButton botaoFechar;
	
	/**
	 * Written by the polling thread and read by the queued refresh and by editarWifi. The refresh
	 * lambda reads this field when it runs, not when it was queued, so it may show a snapshot
	 * newer than the pass that queued it.
	 */
	private WifiConfigRemoto config;
	/**
	 * Volatile so that a false written on the event thread by finalziarMonitoramento is seen by
	 * the polling thread; it also stops iniciarMonitoramento from starting a second thread.
	 */
	private volatile boolean processandoStatus;

	/**
	 * Order matters: criarPanelDados assigns every value label before iniciarMonitoramento starts
	 * the thread, so the first queued refresh never finds an unassigned label.
	 */
	public TelaConfiguracaoWifiStatus(TelaConfiguracaoWifi telaConfig) {
		this.telaConfig = telaConfig;
		
		// One column at least 300dlu wide that can grow. Its rows are header, 3dlu gap, a
		// 300dlu-high data area, 3dlu gap, and buttons.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:300dlu:grow", "pref, 3dlu, 300dlu, 3dlu, pref"));
		
		builder.append(criarPanelCabecalho());
		builder.nextRow();
		
		// The vertical bar is always shown, and the unit increment makes each arrow or wheel step
		// move 16 pixels.
		JScrollPane scrollPane = new JScrollPane(criarPanelDados(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		
		builder.append(scrollPane);
		builder.nextRow();
		
		builder.append(criarPanelBotoes());

		// Owned by the parent's window, so it stays above it and is centred over it two lines
		// below.
		tela = new JDialog(telaConfig.getTela());
		tela.add(builder.getPanel());
		tela.setTitle("Wogen Remote");
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal makes setVisible(true) in abrir block until the dialog is hidden.
		tela.setModal(true);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(telaConfig.getTela());
		
		tratarEscFechar();
		// Polling starts before the dialog is shown, so labels may already hold data when abrir is
		// called.
		iniciarMonitoramento();
	}

	/**
	 * Binds Esc for the whole window (WHEN_IN_FOCUSED_WINDOW), so it works whichever child has
	 * focus, and routes it to fechar like the Fechar button.
	 */
	private void tratarEscFechar() {
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}
	
	/**
	 * Blocks here while the modal dialog is visible. Once fechar hides it, or the window is
	 * closed, the call returns and the polling flag is cleared, so the thread exits within one
	 * sleep.
	 */
	public void abrir() {
		tela.setVisible(true);
		finalziarMonitoramento();
	}
	
	private void iniciarMonitoramento() {
		// Guard so repeated calls leave only one polling thread running.
		if (processandoStatus) {
			return;
		}
		processandoStatus = true;
		
		new Thread(new Runnable() {

			public void run() {
				try {	
					while (processandoStatus) {
						// When the parent stops processing status, the flag is cleared and a close
						// is queued. This pass still reads the config and queues one last refresh,
						// then skips the sleep and leaves the loop.
						if (!telaConfig.isProcessandoStatus()) {
							processandoStatus = false;
							SwingUtilities.invokeLater(() -> fechar());
						}
						
						config = telaConfig.getConfig();
						
						// Every label write runs on the event thread, because Swing components are
						// only touched there while this thread just fetches data.
						SwingUtilities.invokeLater(() -> {
							{
								String networkStatus = "";
								// The numeric status is used as an ordinal, so the device's codes
								// must match the declaration order of NetworkStatusEnum; code 0
								// maps to the first constant. The same holds for the IP and
								// discovery enums below.
								NetworkStatusEnum networkStatusEnum = NetworkStatusEnum.values()[config.getNetworkStatus()]; 
								switch (networkStatusEnum) {
								case WIFI_RESET:
									networkStatus = "Reset";
									break;
								case WIFI_ERROR:
									networkStatus = "Erro";
									break;
								case WIFI_INITIALIZING:
									networkStatus = "Inicializando";
									break;
								case WIFI_INITIALIZED:
									networkStatus = "Inicializado";
									break;
								case WIFI_GO_DISCONNECTED:
									networkStatus = "Indo para desconectado";
									break;
								case WIFI_DISCONNECTING:
									networkStatus = "Desconectando";
									break;
								case WIFI_DISCONNECTED:
									networkStatus = "Desconectado";
									break;
								case WIFI_GET_CONFIG:
									networkStatus = "Solicitando configurações";
									break;
								case WIFI_CONFIG_NOT_FOUND:
									networkStatus = "Sem configurações";
									break;
								case WIFI_VERIFY_DISCOVERY_TO_CONNECT:
									networkStatus = "Verificando discovery para conectar";
									break;
								case WIFI_TRY_CONNECT:
									networkStatus = "Tentando conectar";
									break;
								case WIFI_CONNECTING:
									networkStatus = "Conectando";
									break;
								case WIFI_CONNECTING_FAIL:
									networkStatus = "Falha ao conectar";
									break;
								case WIFI_CONNECTING_SUCCESS:
									networkStatus = "Conectando com sucesso";
									break;
								case WIFI_CONNECTED_CHECK_IP:
									networkStatus = "Conectado e checando IP";
									break;
								case WIFI_CONNECTED_DHCP:
									networkStatus = "Conectado com DHCP";
									break;
								case WIFI_CONNECTED_WITH_IP:
									networkStatus = "Conectado com IP";
									break;
								case WIFI_CONNECTED:
									networkStatus = "Conectado";
									break;
								case WIFI_WAS_DISCONNECTED:
									networkStatus = "Desconectou";
									break;
								}
								lblWifiNetworkStatus.setText(networkStatus);
							}
							
							{
								String ipStatus = "";
								// Same ordinal lookup as above, applied to IpStatusEnum; a
								// constant with no case leaves the label empty.
								IpStatusEnum ipStatusEnum = IpStatusEnum.values()[config.getIpStatus()]; 
								switch (ipStatusEnum) {
								case IP_RESET:
									ipStatus = "Reset";
									break;
								case IP_NOT_ASSIGNED:
									ipStatus = "Não atribuido";
									break;
								case IP_ASSIGNED:
									ipStatus = "Atribuido";
									break;
								case IP_STABLE_NO_INTERNET:
									ipStatus = "Estável sem internet";
									break;
								case IP_STABLE_INTERNET:
									ipStatus = "Estável com internet";
									break;
								}
								lblWifiIpStatus.setText(ipStatus);
							}
							
							{
								String discoveryStatus = "";
								// Ordinal lookup into DiscoveryStatusEnum; the text stays empty
								// for any constant not listed in the switch.
								DiscoveryStatusEnum discoveryStatusEnum = DiscoveryStatusEnum.values()[config.getDiscoveryStatus()]; 
								switch (discoveryStatusEnum) {
								case WIFI_DISCOVERY_STOPPED:
									discoveryStatus = "Parado";
									break;
								case WIFI_DISCOVERY_REQUESTED:
									discoveryStatus = "Solicitado";
									break;
								case WIFI_DISCOVERY_RESTART:
									discoveryStatus = "Reiniciado";
									break;
								case WIFI_DISCOVERY_NEXT_CHANNEL:
									discoveryStatus = "Próximo canal";
									break;
								case WIFI_DISCOVERY_START:
									discoveryStatus = "Início";
									break;
								case WIFI_DISCOVERY_IN_PROGRESS:
									discoveryStatus = "Em progresso";
									break;
								case WIFI_DISCOVERY_SCAN_DONE:
									discoveryStatus = "Scan terminado";
									break;
								case WIFI_DISCOVERY_WAITING:
									discoveryStatus = "Aguardando";
									break;
								case WIFI_DISCOVERY_WILL_STOP:
									discoveryStatus = "Parar";
									break;
								}
								lblWifiDiscoveryStatus.setText(discoveryStatus);
							}
							
							// Only the character 'T' counts as true; any other value, including
							// zero, shows "Não". The same rule applies to the roaming, BSS
							// transition and MBO flags below.
							lblWifiDiscoveryInUse.setText(config.getConnectedWifiDiscoveryInUse() == 'T' ? "Sim" : "Não");
							// %,d groups digits with the default locale's separator, so 12345
							// shows as "12,345" or "12.345".
							lblWifiConnectCount.setText(String.format("%,d", config.getConnectedWifiConnectCount()));
							
							{
								// The converter may return null, for example when there is no
								// usable timestamp, and the label then shows "-".
								HumanTimestamp lastConnect = WgnTimeUtil.wgntimeToHumantime(config.getConnectedWifiLastConnect());
								if (lastConnect != null) {
									lblWifiLastConnect.setText(lastConnect.toString());
								} else {
									lblWifiLastConnect.setText("-");
								}
							}
							
							lblWifiDisconnectCount.setText(String.format("%,d", config.getConnectedWifiDisconnectCount()));
							
							{
								HumanTimestamp lastDisconnect = WgnTimeUtil.wgntimeToHumantime(config.getConnectedWifiLastDisconnect());
								if (lastDisconnect != null) {
									lblWifiLastDisconnect.setText(lastDisconnect.toString());
								} else {
									lblWifiLastDisconnect.setText("-");
								}
							}
							
							{
								// Looks up the reason by its id; an id that getById does not
								// recognise gives null and shows "-".
								DisconnectedReasonEnum disconnectedReasonEnum = DisconnectedReasonEnum.getById(config.getConnectedWifiLastDisconnectReason());
								if (disconnectedReasonEnum != null) {
									lblWifiLastDisconnectReason.setText(disconnectedReasonEnum.getDescricao());
								} else {
									lblWifiLastDisconnectReason.setText("-");
								}
							}
							
							// Only 'B' and 'S' are mapped; any other mode keeps the "-" default.
							String wifiSelectBSSID_SSID = "-";
							switch (config.getConnectedWifiConnectionMode()) {
							case 'B':
								wifiSelectBSSID_SSID = "BSSID Mode";
								break;
							case 'S':
								wifiSelectBSSID_SSID = "SSID Mode";
								break;
						}
							lblWifiSelectBSSID_SSID.setText(wifiSelectBSSID_SSID);
							
							// Masking with 0xFF turns each signed byte into 0..255, so the byte -1
							// prints as FF instead of a negative number. The array must have at
							// least six elements.
							lblWifiBSSID.setText(String.format("%02X:%02X:%02X:%02X:%02X:%02X", 
								config.getConnectedWifiBssid()[0] & 0xFF, 
								config.getConnectedWifiBssid()[1] & 0xFF, 
								config.getConnectedWifiBssid()[2] & 0xFF, 
								config.getConnectedWifiBssid()[3] & 0xFF, 
								config.getConnectedWifiBssid()[4] & 0xFF, 
								config.getConnectedWifiBssid()[5] & 0xFF));
							
							lblWifiSSID.setText(config.getConnectedWifiSsid());
							lblWifiChannel.setText(String.valueOf(config.getConnectedWifiChannel()));
							
							// Same six-byte hex formatting as the BSSID, applied to the station
							// MAC address.
							lblWifiMac.setText(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
								config.getMacWfifSta()[0] & 0xFF, 
								config.getMacWfifSta()[1] & 0xFF,
								config.getMacWfifSta()[2] & 0xFF,
								config.getMacWfifSta()[3] & 0xFF,
								config.getMacWfifSta()[4] & 0xFF,
								config.getMacWfifSta()[5] & 0xFF));
							
							// Authentication codes 0 to 7 are mapped to names; any other code
							// leaves the label empty.
							String wifiAuth = "";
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
							lblWifiAuth.setText(wifiAuth);
							lblWifiRoaming.setText(config.getConnectedWifiSetRoaming() == 'T' ? "Ativado" : "Desativado");
							lblWifiTransitionBss.setText(config.getConnectedWifiSetTransitionBss() == 'T' ? "Ativado" : "Desativado");
							lblWifiMbo.setText(config.getConnectedWifiSetMbo() == 'T' ? "Ativado" : "Desativado");
								
							// The ranges are checked in order and do not overlap. For example, -45
							// gives "Excelente", -55 gives "Bom", -65 "Fraco", -80 "Péssimo" and
							// -110 "Inexistente ou não encontrado". A value below -128 gets no
							// name and shows only the number, as in " (-130 dBm)".
							String wifiSignal = "";
							if (config.getConnectedWifiRssiSignal() > -50) {
								wifiSignal = "Excelente";
							}
							if (config.getConnectedWifiRssiSignal() <= -50 && config.getConnectedWifiRssiSignal() >= -60) {
								wifiSignal = "Bom";
							}
							if (config.getConnectedWifiRssiSignal() <= -61 && config.getConnectedWifiRssiSignal() >= -70) {
								wifiSignal = "Fraco";
							}
							if (config.getConnectedWifiRssiSignal() <=  -71 && config.getConnectedWifiRssiSignal() >= -99) {
								wifiSignal = "Péssimo";
							}
							if (config.getConnectedWifiRssiSignal() <= -100 && config.getConnectedWifiRssiSignal() >= -128) {
								wifiSignal = "Inexistente ou não encontrado";
							}
							lblWifiSignal.setText(String.format("%s (%d dBm)", wifiSignal, config.getConnectedWifiRssiSignal()));
							
							// The label is opaque, so the background colour shows as a coloured
							// badge. A status character outside C, D, O and T leaves the previous
							// text and colour in place.
							switch (config.getWifiStatus()) {
							case 'C':
								lblWifiConnected.setBackground(new Color(0, 100, 0));
								lblWifiConnected.setText(" CONECTADO ");
								break;
							case 'D':
								lblWifiConnected.setBackground(new Color(178, 34, 34));
								lblWifiConnected.setText(" DESCONECTADO ");
								break;
							case 'O':
								lblWifiConnected.setBackground(Color.BLACK);
								lblWifiConnected.setText(" DESLIGADO ");
								break;
							case 'T':
								lblWifiConnected.setBackground(new Color(54, 112, 148));
								lblWifiConnected.setText(" CONECTANDO... ");
								break;
							}
							
							// 'D' means DHCP and 'M' means manual addressing; any other mode
							// empties the label.
							String wifiIpObtidoVia = "";
							switch (config.getConnectedWifiDhcpMode()) {
							case 'D':
								wifiIpObtidoVia = "DHCP (Automático)";
								break;
							case 'M':
								wifiIpObtidoVia = "IP Manual";
								break;
							}
							lblWifiIpObtidoVia.setText(wifiIpObtidoVia);
							
							// %01d behaves like %d, and the mask maps each signed byte to 0..255,
							// so the byte -64 prints as 192, giving a dotted quad such as
							// 192.168.0.10. The mask, gateway, DNS and external IP below use the
							// same format.
							lblWifiIp.setText(String.format("%01d.%01d.%01d.%01d", 
								config.getConnectedWifiIp()[0] & 0xFF, 
								config.getConnectedWifiIp()[1] & 0xFF, 
								config.getConnectedWifiIp()[2] & 0xFF, 
								config.getConnectedWifiIp()[3] & 0xFF));
									
							lblWifiMask.setText(String.format("%01d.%01d.%01d.%01d", 
								config.getConnectedWifiMask()[0] & 0xFF, 
								config.getConnectedWifiMask()[1] & 0xFF, 
								config.getConnectedWifiMask()[2] & 0xFF, 
								config.getConnectedWifiMask()[3] & 0xFF));
									
							lblWifiGateway.setText(String.format("%01d.%01d.%01d.%01d", 
								config.getConnectedWifiGateway()[0] & 0xFF, 
								config.getConnectedWifiGateway()[1] & 0xFF, 
								config.getConnectedWifiGateway()[2] & 0xFF, 
								config.getConnectedWifiGateway()[3] & 0xFF));
									
							lblWifiDns.setText(String.format("%01d.%01d.%01d.%01d", 
								config.getConnectedWifiDns()[0] & 0xFF, 
								config.getConnectedWifiDns()[1] & 0xFF, 
								config.getConnectedWifiDns()[2] & 0xFF, 
								config.getConnectedWifiDns()[3] & 0xFF));								
							
							lblWifiIpExterno.setText(String.format("%01d.%01d.%01d.%01d", 
								config.getConnectedWifiExternalIp()[0] & 0xFF, 
								config.getConnectedWifiExternalIp()[1] & 0xFF, 
								config.getConnectedWifiExternalIp()[2] & 0xFF, 
								config.getConnectedWifiExternalIp()[3] & 0xFF));
						});
						
						// The sleep is skipped once the flag is cleared, so the loop exits right
						// after its last pass.
						if (processandoStatus) {
							Thread.sleep(500);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					processandoStatus = false;
					SwingUtilities.invokeLater(() -> fechar());
				}
			}

		}, "StatusConfig").start();
	}
	
	/**
	 * Only clears the flag. The thread sees it at its next check, which can be up to one 500 ms
	 * sleep later.
	 */
	private void finalziarMonitoramento() {
		processandoStatus = false;
	}
	
	/**
	 * Gray header strip with an icon and a title. setOpaque is needed for the background colour to
	 * be painted.
	 */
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
	
	/**
	 * Keeps the font family of the default label font but makes it bold at size 16, in white so it
	 * reads on the gray header.
	 */
	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Status da Conexão Wi-Fi");
		
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		
		return label;
	}
	
	/**
	 * Each append adds a text label and its value label in one row, and the assignment inside the
	 * call stores the value label in its field. The separators group the rows into sections.
	 */
	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:min:grow"));
		
		builder.append("Select Mode", lblWifiSelectBSSID_SSID = criarLabelValor());
		builder.append("BSS ID", lblWifiBSSID = criarLabelValor());
		builder.append("Nome (SSID)", lblWifiSSID = criarLabelValor());
		builder.append("Status", lblWifiConnected = criarLabelStatusConexao());
		builder.append("Autenticação", lblWifiAuth = criarLabelValor());
		builder.append("Canal", lblWifiChannel = criarLabelValor());
		builder.append("Sinal", lblWifiSignal = criarLabelValor());
		
		builder.appendSeparator("Status da rede");
		builder.append("Status da rede", lblWifiNetworkStatus = criarLabelValor());
		builder.append("Status do IP", lblWifiIpStatus = criarLabelValor());
		builder.append("Busca de rede em uso", lblWifiDiscoveryInUse = criarLabelValor());
		builder.append("Status da busca de rede", lblWifiDiscoveryStatus = criarLabelValor());
		
		builder.appendSeparator("Conexão");
		builder.append("Quantidade de conexões", lblWifiConnectCount = criarLabelValor());
		builder.append("Última conexão", lblWifiLastConnect = criarLabelValor());
		builder.append("Quantidade de desconexões", lblWifiDisconnectCount = criarLabelValor());
		builder.append("Última desconexão", lblWifiLastDisconnect = criarLabelValor());
		builder.append("Motivo da última desconexão", lblWifiLastDisconnectReason = criarLabelValor());
		
		builder.appendSeparator("Endereço da rede");
		builder.append("MAC", lblWifiMac = criarLabelValor());
		builder.append("DHCP", lblWifiIpObtidoVia = criarLabelValor());
		builder.append("IP", lblWifiIp = criarLabelValor());
		builder.append("Máscara", lblWifiMask = criarLabelValor());
		builder.append("Gateway", lblWifiGateway = criarLabelValor());
		builder.append("DNS", lblWifiDns = criarLabelValor());
		builder.append("IP Externo", lblWifiIpExterno = criarLabelValor());
		
		builder.appendSeparator("Configurações");
		builder.append("Roaming", lblWifiRoaming = criarLabelValor());
		builder.append("Transmition BSS", lblWifiTransitionBss = criarLabelValor());
		builder.append("MBO", lblWifiMbo = criarLabelValor());
		
		builder.border(Borders.DIALOG);
		
		return builder.getPanel();
	}
	
	/**
	 * Shows "-" until the first refresh replaces it.
	 */
	private JLabel criarLabelValor() {
		JLabel lbl = new JLabel("-");
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		return lbl;
	}
	
	/**
	 * Starts empty and becomes opaque so the background colour set in the refresh is visible
	 * behind the white bold text.
	 */
	private JLabel criarLabelStatusConexao() {
		JLabel lbl = new JLabel("");
		lbl.setOpaque(true);
		lbl.setForeground(Color.WHITE);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lbl.setBorder(new BevelBorder(BevelBorder.RAISED));
		lbl.setHorizontalAlignment(SwingConstants.LEFT);
		return lbl;
	}
	
	/**
	 * Three columns: a button, a growing filler column and another button.
	 */
	private JPanel criarPanelBotoes() {
		FormLayout layout = new FormLayout("pref, fill:min:grow, pref", "pref, 3dlu");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append(criarBotaoBotaoEditarWifi());
		builder.append(criarBotaoFechar());

		builder.border(Borders.DLU4);

		return builder.getPanel();
	}
	
	private JButton criarBotaoBotaoEditarWifi() {
		JButton botao = new JButton("Alterar configuração Wi-Fi");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/editar.png")));
		// The click queues editarWifi to run after the current event has finished, rather than
		// running it inside the listener.
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> editarWifi()));

		botaoBotaoEditarWifi = botao;

		return botao;
	}
	
	private JButton criarBotaoFechar() {
		JButton botao = new JButton("Fechar");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(() -> cancelar()));

		botaoFechar = botao;

		return botao;
	}
	
	/**
	 * Hides this dialog first, which lets the blocked abrir return after this handler and stop
	 * polling. It then tells the parent to stop its network search and opens the editor with the
	 * last snapshot the thread fetched. The editor is owned by the now hidden dialog.
	 */
	private void editarWifi() {
		fechar();
		telaConfig.finalziarProcuraRede();
		
		// Copies the field into a local so the editor gets this one snapshot even if the polling
		// thread writes config again before it exits.
		WifiConfigRemoto configAtual = config;
		TelaConfiguracaoWifiEditar telaEdicao = new TelaConfiguracaoWifiEditar(tela, configAtual, true);
		
		telaEdicao.abrir();
	}
	
	private void cancelar() {
		fechar();
	}
	
	/**
	 * Hides the dialog instead of disposing it. Hiding ends the modal block in abrir, and that
	 * return is what stops the polling.
	 */
	private void fechar() {
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setVisible(false);
	}
	
}
