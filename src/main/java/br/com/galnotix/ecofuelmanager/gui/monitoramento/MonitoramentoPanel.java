/*
 * Builds the monitoring screen, a toolbar of action buttons above two side-by-side channel tables
 * (one for the gas module, one for the speed module), and keeps them filled from two background
 * threads. iniciarLeitura starts a loop that formats every monitored channel from the MotorMonitor
 * singleton, marks alerts and pushes the text into both tables and into any open quick-view table.
 * A second loop copies the datalogger state onto every registered log button and log bar.
 * Listeners registered in the constructor enable or disable buttons on connection events and fill
 * the shared static alert table models; finalizarLeitura stops the first loop.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.enuns.CalibBorboletaErroEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.CargaBateriaStatusEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.EntradasEnum;
import br.com.galnotix.ecofuelmanager.datalogger.TelaConfiguracaoFrequencia;
import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.EcuStatusRedeCanUpdate;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaColor;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEnum;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEventListener;
import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaResultado;
import br.com.galnotix.ecofuelmanager.gui.alertas.MotorAlerta;
import br.com.galnotix.ecofuelmanager.gui.horimetro.TelaHorimetro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.AlertaTableModel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table.MonitorRapidoTable;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.table.MonitorTable;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoGradeAccessListIot;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * Holds the widgets it builds and the flags that coordinate its worker threads; the static members
 * are shared by every instance and by any caller of tratarBotaoLog or tratarBarraLog.
 */
public class MonitoramentoPanel {
	/**
	 * Root container returned by getPanel; the monitor loop fills real values only while this
	 * panel is displayable.
	 */
	private final JPanel panel;
	// ABA GAS/WIDE
	private MonitorTable tableGas;
	// ABA SPEED
	private MonitorTable tableSpeed;
	// TABELAS DA JANELA RAPIDA
	private MonitorRapidoTable tableGasRapido;
	/**
	 * Quick-view tables injected through the setters; null means none is open, and the monitor
	 * loop checks this for every channel on every pass before writing to them.
	 */
	private MonitorRapidoTable tableSpeedRapido;
	// BARRA SUPERIOR
	private JButton botaoAlerta;
	private JButton botaoBorbGas;
	private JButton botaoBorbSpeed;
	private JButton botaoSaidas;
	private JButton botaoLog;
	private JButton botaoZerarMinMax;
	private JButton botaoHorimetro;
	private JButton botaoFecharMonitoramento;
	private JButton botaoConectarIot;
	private JToolBar barra;
	private JLabel lblLogoBarra;
	/**
	 * Run flag of the monitor loop, written from the Swing side and read by both worker threads,
	 * hence volatile; it also keeps the datalogger status loop alive.
	 */
	private volatile boolean processandoMonitoramento;
	/**
	 * The loop thread currently allowed to run; a loop exits as soon as it is no longer this
	 * thread, so a restart retires an older loop even when the flag is true again.
	 */
	private volatile Thread threadMonitoramento;
	/**
	 * Guards against starting a second datalogger status loop; that loop clears it when it ends.
	 */
	private boolean processandoStatusDatalogger;
	/**
	 * Raised by the connect listener and consumed once by the monitor loop, which then asks the
	 * ECU to unblock alerts unless the IoT link is up.
	 */
	private boolean desbloqueiaAlertas;
	/**
	 * True while a min/max reset worker runs; tratarStatusBotoes keeps that button off meanwhile,
	 * even though the monitor loop re-applies the button states on every pass.
	 */
	private boolean processandoZerarMinMax;
	/**
	 * Last wide/narrow probe mode seen, compared on each pass so rows are hidden only on a change;
	 * starting at 1 means a first reading of 0 hides the wideband rows straight away.
	 */
	private int ultimaSondaWideNarrow = 1; // comeca como wideband
	/**
	 * Block colors, one per kind of channel, passed with each row when the tables are declared.
	 */
	private static final Color COR_ROTACAO = new Color(0x77, 0xBC, 0x65);
	private static final Color COR_FUNCAO = new Color(0xFF, 0x97, 0x2F);
	private static final Color COR_BORBOLETA = new Color(0x72, 0x9F, 0xCF);
	private static final Color COR_SENSORES = new Color(0xFF, 0x38, 0x38);
	private static final Color COR_MODULOS = new Color(0xB2, 0xB2, 0xB2);
	private static final Color COR_EVENTO = new Color(0xFF, 0xF5, 0x2F);
	// MODELOS DE TABELA DE ALERTAS
	public static final AlertaTableModel tableModelAlertasGas = new AlertaTableModel();
	/**
	 * Shared alert lists filled by the alert listener: gas alerts go to the first, speed alerts to
	 * the second, all others to both; both are emptied on disconnect or on a clear event.
	 */
	public static final AlertaTableModel tableModelAlertasSpeed = new AlertaTableModel();
	// LISTAS COM BOTOES E BARRAS DE LOG
	public static final List<BotaoDataloggerItem> listaBotoesLog = new ArrayList<>();
	/**
	 * Every log button and log bar registered through tratarBotaoLog and tratarBarraLog; the
	 * datalogger status loop walks these lists to push text, icon, progress and visibility. This
	 * class only ever adds to them.
	 */
	public static final List<BarraDataloggerItem> listaBarraLog = new ArrayList<>();

	/**
	 * Builds the toolbar above the table area in a one-column form whose second row takes the
	 * spare height, then wires listeners for ECU connection, alert events and resizing. Buttons
	 * start disabled until a connection event or the monitor loop enables them.
	 */
	public MonitoramentoPanel() {
		// LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));
		// BARRA
		builder.append(criarBarraSuperior());
		// CENTRO
		builder.append(criarPanelCentral());
		// MONTA PANEL PRINCIPAL
		this.panel = builder.getPanel();
		// TRATA BOTOES
		tratarStatusBotoes(false);
		// EVENTOS DE SEMAFORO NA COMUNICACAO ECU
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		// On connect, the IoT button is shown only while the ECU is not connected, and the action
		// buttons are enabled only for the ECU connection type. desbloqueiaAlertas asks the next
		// monitor pass to send the unlock request. On disconnect the IoT button is shown again and
		// the action buttons are disabled.
		comunicadorEcu.getListeners().add(new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				// TRATA BOTAO CONECTAR IOT
				botaoConectarIot.setVisible(!ComunicadorEcu.getCurrentInstance().isEcuConectada());
				// TRATA OS BOTOES PADROES
				tratarStatusBotoes(tipoConexaoEcu == TipoConexaoEcu.ECU);
				desbloqueiaAlertas = true;
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				// TRATA BOTAO CONECTAR IOT
				botaoConectarIot.setVisible(true);
				// DESABILITA BOTOES PADROES
				tratarStatusBotoes(false);
				// Calls habilitarPrimeiraVez on the alert engine and empties both shared alert
				// lists so that entries from the lost link are not left on screen.
				MotorAlerta.getInstance().habilitarPrimeiraVez();
				tableModelAlertasGas.limpar();
				tableModelAlertasSpeed.limpar();
			}
		});
		// EVENTOS DA TABELA DE ALERTA
		MotorAlerta.getInstance().getListeners().add(new AlertaEventListener() {
			@Override
			public void eventoTransicao(AlertaEnum alerta, boolean novoValor) {
				// Routes each alert by its enum name: a name containing GAS goes to the gas list,
				// otherwise one containing SPEED goes to the speed list, and any other goes to
				// both. GAS is tested first, so a name holding both words lands only in the gas
				// list.
				AlertaResultado alertaResultado = MotorAlerta.getInstance().get(alerta);
				// IDENTIFICA SE EXIBE NA GAS ou SPEED
				boolean speed = false;
				boolean gas = false;
				if (alerta.name().contains("GAS")) {
					gas = true;
				} else if (alerta.name().contains("SPEED")) {
					speed = true;
				} else {
					gas = true;
					speed = true;
				}
				// ADICONA NO MODEL
				if (gas) {
					tableModelAlertasGas.adicionar(alertaResultado);
				}
				if (speed) {
					tableModelAlertasSpeed.adicionar(alertaResultado);
				}
			}

			@Override
			public void eventoLimpar() {
				// LIMPA NO MODEL
				tableModelAlertasGas.limpar();
				tableModelAlertasSpeed.limpar();
			}
		});
		// EVENTOS DE AJUSTE DA TELA (COLOCA O LOGO SOMENTE SE FOR MAIOR QUE VALOR DEFINIDO)
		panel.addComponentListener(new ComponentAdapter() {
			// On each resize the logo is shown only when the panel is at least as wide as every
			// visible toolbar control plus the logo and 15 pixels of spacing, so the logo is what
			// drops out when space runs short.
			@Override
			public void componentResized(ComponentEvent e) {
				// VERIFICA O TAMANHO DA TELA
				double larguraTela = panel.getSize().getWidth();
				// MOSTRA LOGO SOMENTE SE COUBER NA BARRA
				lblLogoBarra.setVisible(larguraTela >= getSizeControlesBarra(lblLogoBarra));
			}
		});
	}

	/**
	 * Adds the preferred widths of the visible toolbar components that are not Box instances, then
	 * the widths of the given components that are currently hidden, then 15. A hidden logo is thus
	 * counted as if shown, and a visible one is already in the first sum, so the result is the
	 * width needed with the logo either way. Example: eight 90-pixel buttons and a 120-pixel logo
	 * give 720 + 120 + 15 = 855.
	 */
	private int getSizeControlesBarra(JComponent... comps) {
		int tamanho = 0;
		for (int i = 0; i < barra.getComponentCount(); i++) {
			JComponent compBarra = (JComponent) barra.getComponent(i);
			if (!(compBarra instanceof Box) && compBarra.isVisible()) {
				tamanho += compBarra.getPreferredSize().getWidth();
			}
		}
		for (JComponent comp : comps) {
			if (!comp.isVisible()) {
				tamanho += comp.getPreferredSize().getWidth();
			}
		}
		return tamanho + 15; // 15 = ESPAÇAMENTO
	}

	/**
	 * Creates the eight buttons and places them on the left, with a glue pushing the logo to the
	 * right edge, and only then copies them into the fields. The final tratarStatusBotoes call
	 * reads those fields, so it must stay after the assignments.
	 */
	private JToolBar criarBarraSuperior() {
		// CRIA BOTOES
		JButton botaoAlerta = criarBotaoBarra("/images/aviso.png", "Alertas", 'A', "Alertas");
		JButton botaoBorbGas = criarBotaoBarra("/images/calibrar_borboleta_gas.png", "TBI Trim Valve", 'G', "Testar o TBI Trim Valve");
		JButton botaoBorbSpeed = criarBotaoBarra("/images/calibrar_borboleta_speed.png", "TBI Speed", 'O', "Testar o TBI Speed");
		JButton botaoSaidas = criarBotaoBarra("/images/testar_saidas.png", "S\u00e1idas", 'N', "Testar sa\u00eddas");
		// The log button is built with fixed minimum and maximum sizes, and tratarBotaoLog later
		// docks a progress bar on it sized from its preferred size.
		JButton botaoLog = criarBotaoBarra("/images/rec_off_original.png", "Gravar log", '\0', "Datalogger...", true);
		JButton botaoZerarMinMax = criarBotaoBarra("/images/min_max.png", "Zerar m\u00edn/m\u00e1x", 'N', "Zera os m\u00ednimos e m\u00e1ximos");
		JButton botaoHorimetro = criarBotaoBarra("/images/horimetro_laranja.png", "Hor\u00edmetro", 'N', "Horimetro");
		JButton botaoConectarIot = criarBotaoBarra("/images/conect_iot.png", "Wogen Remote", 'C', "Conex\u00e3o com o IOT");
		// CRIA A BARRA
		JToolBar barra = new JToolBar();
		barra.add(botaoAlerta);
		barra.add(botaoBorbGas);
		barra.add(botaoBorbSpeed);
		barra.add(botaoSaidas);
		barra.add(botaoLog);
		barra.add(botaoZerarMinMax);
		barra.add(botaoHorimetro);
		barra.add(botaoConectarIot);
		barra.add(Box.createHorizontalGlue());
		// The logo label is created by the main window and stored in lblLogoBarra as it is added,
		// so the resize listener can toggle it.
		barra.add(lblLogoBarra = TelaPrincipal.instance.criarLogoBarra());
		barra.setFloatable(false);
		barra.setRollover(true);
		barra.setBorder(new EmptyBorder(1, 1, 1, 1));

		// TRATA BOTAO LOG
		tratarBotaoLog(botaoLog, ModuloEnum.MONITORAMENTO);

		this.barra = barra;
		this.botaoAlerta = botaoAlerta;
		this.botaoBorbGas = botaoBorbGas;
		this.botaoBorbSpeed = botaoBorbSpeed;
		this.botaoSaidas = botaoSaidas;
		this.botaoLog = botaoLog;
		this.botaoZerarMinMax = botaoZerarMinMax;
		this.botaoHorimetro = botaoHorimetro;
		this.botaoConectarIot = botaoConectarIot;

		// EVENTOS(TELA)
		botaoAlerta.addActionListener(e -> SwingUtilities.invokeLater(this::abrirAlertas));
		// Every action is deferred with invokeLater so its dialog opens after the click event
		// finishes; the two throttle buttons share abrirTesteBorboleta and differ only in the
		// speed flag.
		botaoBorbGas.addActionListener(e -> SwingUtilities.invokeLater(() -> abrirTesteBorboleta(false)));
		botaoBorbSpeed.addActionListener(e -> SwingUtilities.invokeLater(() -> abrirTesteBorboleta(true)));
		botaoSaidas.addActionListener(e -> SwingUtilities.invokeLater(this::abrirTesteSaidas));
		botaoZerarMinMax.addActionListener(e -> SwingUtilities.invokeLater(this::zerarMinimosEMaximos));
		botaoHorimetro.addActionListener(e -> SwingUtilities.invokeLater(this::abrirHorimetro));
		botaoLog.addActionListener(e -> SwingUtilities.invokeLater(this::startStopDatalogger));
		// Opens the IoT connection dialog over the main window. tratarStatusBotoes leaves this
		// button alone; only the connection listener shows or hides it.
		botaoConectarIot.addActionListener(e -> SwingUtilities.invokeLater(() -> new TelaConexaoGradeAccessListIot(TelaPrincipal.instance.getTela())));

		// STATUS INICIAL
		tratarStatusBotoes(false);
		return barra;
	}

	/**
	 * Shorthand for a button whose size may follow the toolbar layout.
	 */
	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
		return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
	}

	/**
	 * With fixarTamanho, the anonymous subclass reports its preferred size as both minimum and
	 * maximum, so the toolbar layout neither stretches nor squeezes it. The style step that
	 * follows sets that preferred size.
	 */
	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
		JButton botao;
		if (fixarTamanho) {
			botao = new JButton(texto) {
				@Override
				public Dimension getMaximumSize() {
					return getPreferredSize();
				}

				@Override
				public Dimension getMinimumSize() {
					return getPreferredSize();
				}
			};
		} else {
			botao = new JButton(texto);
		}
		aplicarEstiloBotaoBarra(botao, icon, texto, mnemonic, toolTipText, fixarTamanho);
		return botao;
	}

	/**
	 * Turns any button into a datalogger button: text and icon move to the top, and a progress bar
	 * sized from the button's current preferred size is docked at its bottom. Example: a 90 x 60
	 * button gets an 81 x 12 bar. The button should already have its final preferred size, since
	 * the bar is sized once here. The item is appended to listaBotoesLog, where the status loop
	 * finds it.
	 */
	public static void tratarBotaoLog(JButton botao, ModuloEnum modulo) {
		// TRATA CONTROLE
		botao.setVerticalAlignment(SwingConstants.TOP);
		botao.setVerticalTextPosition(SwingConstants.TOP);
		botao.setIconTextGap(2);
		// CRIA CONTROLE
		Dimension dim = botao.getPreferredSize();
		int width = Math.round(dim.width * 0.90f);
		int height = Math.round(dim.height * 0.20f);
		JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(width, height));
		botao.setLayout(new BorderLayout());
		botao.add(progressBar, BorderLayout.PAGE_END);
		BotaoDataloggerItem botaoItem = new BotaoDataloggerItem();
		botaoItem.setModulo(modulo);
		botaoItem.setBotao(botao);
		botaoItem.setBarraProgresso(progressBar);
		// POPUP BOTAO
		JPopupMenu popup = new JPopupMenu();
		// Right-click menu item: the frequency dialog opens only while the IoT link is connected;
		// otherwise choosing it does nothing.
		JMenuItem itemPopup = popup.add("Configurar frequ\u00eancia...");
		itemPopup.addActionListener(e -> SwingUtilities.invokeLater(() -> {
			if (ComunicadorRemoto.getCurrentInstance().isIotConectado()) {
				TelaConfiguracaoFrequencia telaFrequencia = new TelaConfiguracaoFrequencia(TelaPrincipal.instance.getTela());
				telaFrequencia.abrir();
			}
		}));
		botaoItem.getBotao().setComponentPopupMenu(popup);
		// ADICIONA NA LISTA
		MonitoramentoPanel.listaBotoesLog.add(botaoItem);
	}

	/**
	 * Registers an external status bar (panel, icon label, text label, progress bar) so the
	 * datalogger status loop updates it alongside the log buttons; that loop also shows the panel
	 * only while recording.
	 */
	public static void tratarBarraLog(JPanel panel, JLabel lblIcone, JLabel lblTexto, JProgressBar barraProgresso) {
		BarraDataloggerItem barraItem = new BarraDataloggerItem();
		barraItem.setPanel(panel);
		barraItem.setLabelIcone(lblIcone);
		barraItem.setLabelTexto(lblTexto);
		barraItem.setBarraProgresso(barraProgresso);
		// ADICIONA NA LISTA
		MonitoramentoPanel.listaBarraLog.add(barraItem);
	}

	/**
	 * The icon is loaded from the classpath and skipped when the resource is missing. The
	 * preferred size is widened to at least 90 pixels and forced to 60 high, so a 70-wide button
	 * becomes 90 x 60 while a 110-wide one stays 110 x 60. Focus is turned off so clicking a
	 * button does not take focus.
	 */
	private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {
		botao.setText(texto);
		botao.setMnemonic(mnemonic);
		botao.setFocusable(false);
		URL urlIcon = this.getClass().getResource(icon);
		if (urlIcon != null) {
			botao.setIcon(new ImageIcon(urlIcon));
		}
		botao.setToolTipText(toolTipText);
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);
		Dimension d = botao.getPreferredSize();
		if (d.width < 90) {
			d.width = 90;
		}
		d.height = 60;
		botao.setPreferredSize(d);
	}

	/**
	 * Two columns separated by 2dlu hold the titles on the first row and the scrolling tables on
	 * the second, which takes all spare height. The column group {1, 3} keeps both table columns
	 * the same width.
	 */
	private JPanel criarPanelCentral() {
		// LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow, 2dlu, fill:min:grow", "pref, fill:min:grow"));
		// TITULO
		builder.appendTitle("EcoFuel ECU");
		builder.appendTitle("EcoFuel SPEED");
		// CONTENT TABELAS
		builder.append(criarTableGas());
		builder.append(criarTableSpeed());
		// RELACIONA AS COLUNAS PAR FAZER O REDIMENCIONAMENTO
		builder.getLayout().setColumnGroups(new int[][] {{1, 3}});
		// CRIA O PANEL
		JPanel panel = builder.getPanel();
		panel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		return panel;
	}

	/**
	 * Declares the gas table rows in display order under three groups. A block title appears only
	 * on the first row of each colored block, and empty titles mark continuation rows; aplicar
	 * must run after the last row is added. F1_GAS_BORB_CORRENTE is listed under both
	 * Monitoramento and Entradas.
	 */
	private JScrollPane criarTableGas() {
		MonitorTable t = new MonitorTable();
		t.addGrupo("Monitoramento");
		t.addCanal(COR_ROTACAO, "Rota\u00e7\u00e3o", MonitoramentoEnum.F1_GAS_RPM);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F1_GAS_RPM_MEDIA);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F1_GAS_RPM_VELOCIDADE);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F1_GAS_AVANCO_IGN);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F1_GAS_DWELL_APLICADO);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F1_GAS_ENRIQUECIMENTO_RPM_LIBERADO);
		t.addCanal(COR_FUNCAO, "Sonda", MonitoramentoEnum.F1_GAS_SONDA_WIDE);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F1_GAS_OBJETIVO_SONDA);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F1_GAS_RI_HEATER_ATUAL);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F1_GAS_TEMP_HEATER_ATUAL);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F1_GAS_HEATER_SONDA_NARROW_WIDE);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F1_GAS_TEMPO_AQUECIMENTO_SONDA);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.D1_GAS_DD_WIDE_ULTIMO_ERRO);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.D1_GAS_DD_SONDA_QTDE_ERRO);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F1_GAS_WIDE_BAT);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.D1_GAS_DD_BAT_WIDE_CORTE_30V);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.D1_GAS_DD_SONDA_POBRE_MOMENTANEO);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.D1_GAS_DD_SONDA_POBRE_PERMANENTE);
		t.addCanal(COR_BORBOLETA, "TBI Trim Valve", MonitoramentoEnum.F1_GAS_BORB_OBJETIVO);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F1_GAS_BORB_ABERTURA);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F1_GAS_BORB_CORRENTE);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F1_GAS_CALIB_REALIZADA);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.D1_GAS_DD_BORBOLETA_ERRO_CORRENTE);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.D1_GAS_DD_BORBOLETA_ERRO_OBJETIVO);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.D1_GAS_DD_BORBOLETA_ALERTA_ABERTURA);
		t.addCanal(COR_SENSORES, "Sensores", MonitoramentoEnum.F1_GAS_MAP);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_EGT);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_PRESSAO_OLEO);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_TEMP_MOTOR);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_TEMP_AR);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_NIVEL_AGUA);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.D1_GAS_DD_NIVEL_AGUA_CORTE);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_BAT);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.D1_GAS_DD_BAT_GAS_CORTE_30V);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_CARGA_BATERIA_STATUS);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_AD_CARGA_BATERIA);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.D1_GAS_DD_CARGA_BATERIA_CORTE);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.F1_GAS_FEEDBACK_TPS);
		t.addLinhaEmBranco();
		t.addGrupo("Entradas");
		t.addCanal(COR_ROTACAO, "Rota\u00e7\u00e3o", MonitoramentoEnum.C1_GAS_CONTADOR_PULSOS_RPM);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C1_GAS_CONTADOR_SINCRONISMOS_RPM);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C1_GAS_CONTADOR_FILTRO_RPM);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C1_GAS_CONTADOR_PULSOS_FASE);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C1_GAS_CONTADOR_SINCRONISMOS_FASE);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C1_GAS_CONTADOR_FILTRO_FASE);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C1_GAS_ESTADO_PINO_FASE);
		t.addCanal(COR_FUNCAO, "Sonda", MonitoramentoEnum.S1_GAS_AD_HEATER_IDEAL);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.S1_GAS_RI_HEATER_IDEAL);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.S1_GAS_AD_LAMBDA_OFFSET);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.S1_GAS_TEMP_HEATER_IDEAL);
		t.addCanal(COR_BORBOLETA, "TBI Trim Valve", MonitoramentoEnum.C1_GAS_AD_PISTA_A);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.C1_GAS_AD_PISTA_B);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F1_GAS_BORB_CORRENTE);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S1_GAS_PISTA_A_100);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S1_GAS_PISTA_A_0);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S1_GAS_PISTA_A_OFFSET);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S1_GAS_ETPS_BORBOLETA);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S1_GAS_CALIB_BORB_INVERTIDA);
		t.addCanal(COR_SENSORES, "Sensores", MonitoramentoEnum.C1_GAS_AD_TEMP_MOTOR);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.C1_GAS_AD_PRESSAO_OLEO);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.C1_GAS_AD_ANALOG2);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.C1_GAS_AD_SONDA_NARROW);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.C1_GAS_AD_ANALOG1);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.C1_GAS_AD_MAP);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.C1_GAS_AD_EARTH);
		t.addLinhaEmBranco();
		t.addGrupo("M\u00f3dulo(s)");
		t.addCanal(COR_MODULOS, "G\u00e1s", MonitoramentoEnum.N1_GAS_CONECTADO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.N1_GAS_SERIAL_HI);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.N1_GAS_VERSAO_SOFTWARE);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.S1_GAS_TEMPO_INICIALIZACAO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.S1_GAS_TEMPO_MOTOR_LIGADO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.S1_GAS_HORIMETRO_TOTAL);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.S1_GAS_HORIMETRO_PARCIAL);
		t.addLinhaEmBranco();
		t.addCanal(COR_MODULOS, "Wideband", MonitoramentoEnum.N3_WIDEBAND_CONECTADO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.N3_WIDEBAND_SERIAL_HI);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.N3_WIDEBAND_VERSAO_SOFTWARE);
		t.addLinhaEmBranco();
		t.addCanal(COR_MODULOS, "Interface", MonitoramentoEnum.I1_TEMPO_INICIALIZACAO_MONITOR);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_PORCENTAGEM_DTL);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_DTL_OPERANDO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_DTL_QTDE_DIR_LIVRE);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_DTL_NUMERO_LOG);
		t.addLinhaEmBranco();
		t.aplicar();
		tableGas = t;
		// ESTRUTURA
		return new JScrollPane(t, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * Same layout as the gas table, for the speed module; its last block repeats the I1 interface
	 * channels that the gas table also lists.
	 */
	private JScrollPane criarTableSpeed() {
		MonitorTable t = new MonitorTable();
		t.addGrupo("Monitoramento");
		t.addCanal(COR_ROTACAO, "Rota\u00e7\u00e3o", MonitoramentoEnum.F3_SPEED_RPM);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F3_SPEED_RPM_MEDIA);
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.F3_SPEED_RPM_OBJETIVO);
		t.addCanal(COR_FUNCAO, "Velocidade", MonitoramentoEnum.F3_SPEED_RPM_OPERACAO_SITUACAO_ATUAL);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F3_SPEED_TEMPO_RAMPA_ACELERACAO);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F3_SPEED_EXECUTOU_RAMPA_ACELERACAO);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F3_SPEED_RPM_ESTAVEL);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F3_SPEED_RPM_BIAS);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F3_SPEED_TEMPO_QUEDA_RPM_OPERACAO);
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.F3_SPEED_TEMPO_DECLARA_RPM_ESTAVEL);
		t.addCanal(COR_BORBOLETA, "TBI Speed", MonitoramentoEnum.F3_SPEED_BORB_OBJETIVO);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F3_SPEED_BORB_ABERTURA);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F3_SPEED_BORB_CORRENTE);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F3_SPEED_CALIB_REALIZADA);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.D3_SPEED_DD_BORBOLETA_ERRO_CORRENTE);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.D3_SPEED_DD_BORBOLETA_ERRO_OBJETIVO);
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.D3_SPEED_DD_BORBOLETA_ALERTA_ABERTURA);
		t.addCanal(COR_SENSORES, "Sensores", MonitoramentoEnum.F3_SPEED_BAT);
		t.addCanal(COR_SENSORES, "", MonitoramentoEnum.D3_SPEED_DD_BAT_SPEED_CORTE_30V);
		t.addLinhaEmBranco();
		t.addGrupo("Entradas");
		t.addCanal(COR_ROTACAO, "Rota\u00e7\u00e3o", MonitoramentoEnum.C3_SPEED_CONTADOR_PULSOS_RPM); // COR_VERDE
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C3_SPEED_CONTADOR_SINCRONISMOS_RPM); // COR_VERDE
		t.addCanal(COR_ROTACAO, "", MonitoramentoEnum.C3_SPEED_CONTADOR_FILTRO_RPM); // COR_VERDE
		t.addCanal(COR_BORBOLETA, "TBI Speed", MonitoramentoEnum.C3_SPEED_AD_PISTA_A); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.C3_SPEED_AD_PISTA_B); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.F3_SPEED_BORB_CORRENTE); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S3_SPEED_PISTA_A_100); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S3_SPEED_PISTA_A_0); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S3_SPEED_PISTA_A_OFFSET); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S3_SPEED_ETPS_BORBOLETA); // COR_AZUL_CLARO
		t.addCanal(COR_BORBOLETA, "", MonitoramentoEnum.S3_SPEED_CALIB_BORB_INVERTIDA); // COR_AZUL_CLARO
		t.addCanal(COR_FUNCAO, "Velocidade", MonitoramentoEnum.C3_SPEED_AD_ANALOG1); // COR_LARANJA
		t.addCanal(COR_FUNCAO, "", MonitoramentoEnum.C3_SPEED_AD_ANALOG2); // COR_LARANJA
		t.addLinhaEmBranco();
		t.addGrupo("M\u00f3dulo(s)");
		t.addCanal(COR_MODULOS, "Speed", MonitoramentoEnum.N2_SPEED_CONECTADO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.N2_SPEED_SERIAL_HI);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.N2_SPEED_VERSAO_SOFTWARE);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.S3_SPEED_TEMPO_INICIALIZACAO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.S3_SPEED_TEMPO_MOTOR_LIGADO);
		t.addLinhaEmBranco();
		t.addCanal(COR_MODULOS, "Interface", MonitoramentoEnum.I1_TEMPO_INICIALIZACAO_MONITOR);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_PORCENTAGEM_DTL);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_DTL_OPERANDO);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_DTL_QTDE_DIR_LIVRE);
		t.addCanal(COR_MODULOS, "", MonitoramentoEnum.I1_DTL_NUMERO_LOG);
		t.addLinhaEmBranco();
		t.aplicar();
		tableSpeed = t;
		// ESTRUTURA
		return new JScrollPane(t, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * Enables or disables every action button together except the IoT one, and keeps the reset
	 * button off while a reset worker runs. It is called at construction, from the connection
	 * listener, and once per pass from the monitor loop through invokeLater.
	 */
	private void tratarStatusBotoes(boolean conectado) {
		this.botaoAlerta.setEnabled(conectado);
		this.botaoBorbGas.setEnabled(conectado);
		this.botaoBorbSpeed.setEnabled(conectado);
		this.botaoSaidas.setEnabled(conectado);
		this.botaoLog.setEnabled(conectado);
		this.botaoZerarMinMax.setEnabled(conectado && !processandoZerarMinMax);
		this.botaoHorimetro.setEnabled(conectado);
	}

	private void abrirAlertas() {
		new TelaAlertas(TelaPrincipal.instance.getTela()).abrir();
	}

	/**
	 * False opens the throttle test for the BIOGAS device, true for the SPEED device.
	 */
	private void abrirTesteBorboleta(boolean speed) {
		EcoFuelDispositivoEnum dispositivo;
		if (speed) {
			dispositivo = EcoFuelDispositivoEnum.SPEED;
		} else {
			dispositivo = EcoFuelDispositivoEnum.BIOGAS;
		}
		new TelaTesteBorboleta(TelaPrincipal.instance.getTela(), dispositivo).abrir();
	}

	private void abrirTesteSaidas() {
		new TelaTesteSaida(TelaPrincipal.instance.getTela()).abrir();
	}

	/**
	 * The processandoZerarMinMax guard makes a second click ignored while a reset runs. The button
	 * is disabled before the network work moves to a SwingWorker thread.
	 */
	private void zerarMinimosEMaximos() {
		if (processandoZerarMinMax) {
			return;
		}
		processandoZerarMinMax = true;
		botaoZerarMinMax.setEnabled(false);
		SwingWorker<Void, Void> processo = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				MotorAlerta motorAlerta = MotorAlerta.getInstance();
				MotorMonitor motorMonitor = MotorMonitor.getInstance();
				// Over IoT, each module is reset only when its connection channel reads exactly 1;
				// the casts expect the monitor to hold Float values for both channels.
				if (comunicadorRemoto.isIotConectado()) {
					boolean gasConectado = (Float) motorMonitor.get(MonitoramentoEnum.N1_GAS_CONECTADO) == 1f;
					boolean speedConectado = (Float) motorMonitor.get(MonitoramentoEnum.N2_SPEED_CONECTADO) == 1f;
					if (gasConectado) {
						comunicadorRemoto.zerarMinimosMaximos(ModuloCan.GAS.getId());
					}
					if (speedConectado) {
						comunicadorRemoto.zerarMinimosMaximos(ModuloCan.SPEED.getId());
					}
				} else {
					// Locally, the re-send has to come after the reset call; only alerts whose map
					// is active are sent, each with the false argument.
					comunicadorEcu.zerarMinimosEMaximos();
					// REENVIA OS AJUSTES DE ALERTAS PARA A ECU
					for (AlertaEnum alerta : AlertaEnum.values()) {
						AlertaResultado resultado = motorAlerta.get(alerta);
						if (resultado.isMapaAlertaAtivo()) {
							// SE ESTIVER ATIVO, REENVIA PARRA DIZER PRA ECU QUE ESTA ATIVO
							comunicadorEcu.enviarAlerta(resultado.getMapaAlerta(), false);
						}
					}
				}
				return null;
			}

			@Override
			protected void done() {
				// done() runs on the Swing thread. get() rethrows failures wrapped in
				// ExecutionException, so the cause is checked: an exception cause goes to TrataErro,
				// and anything else is printed.
				processandoZerarMinMax = false;
				// The button is re-enabled from the main window's ECU flag rather than its earlier
				// state, so a disconnect during the reset leaves it off.
				botaoZerarMinMax.setEnabled(TelaPrincipal.instance.isEcuConectada);
				try {
					get();
				} catch (Exception e) {
					if (e.getCause() instanceof Exception) {
						TrataErro.tratar((Exception) e.getCause());
					} else {
						e.printStackTrace();
					}
				}
			}
		};
		// PROCESSA SWING WORKER
		processo.execute();
	}

	private void abrirHorimetro() {
		new TelaHorimetro(TelaPrincipal.instance.getTela()).abrir();
	}

	/**
	 * Toggles recording through the remote datalogger monitor when IoT is connected, otherwise
	 * through the ECU quick command. ECU errors go to TrataErro, and any other exception is
	 * printed and then handled the same way.
	 */
	private void startStopDatalogger() {
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		try {
			if (comunicadorRemoto.isIotConectado()) {
				DataloggerRemotoMonitor.getInstance().startStop();
			} else {
				comunicadorEcu.processarComandoRapidoDatalogger(false);
			}
		} catch (EcuException e) {
			TrataErro.tratar(e);
		} catch (Exception e) {
			e.printStackTrace();
			TrataErro.tratar(e);
		}
	}

	/**
	 * Starts the monitor loop once; a second call while processandoMonitoramento is true returns
	 * at once. The datalogger status loop is started first and has its own guard.
	 */
	public void iniciarLeitura() {
		if (processandoMonitoramento) {
			return;
		}
		processandoMonitoramento = true;
		// INICIA LEITURA DO STATUS DATALOGGER
		iniciarStatusDatalogger();
		// INICIA MONITORAMENTO
		Thread proc = new Thread(() -> {
			MotorMonitor motorMonitor = MotorMonitor.getInstance();
			MotorAlerta motorAlerta = MotorAlerta.getInstance();
			CanalMonitorProvider canalProvider = CanalMonitorProvider.getInstance();
			ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			// Fetched from the ECU the first time it is found connected, then kept for the life of
			// this thread; until then the firmware version checks below are skipped.
			EcuStatusRedeCanUpdate statusRedeCan = null;
			// Runs until finalizarLeitura clears the flag or a newer iniciarLeitura call replaces
			// threadMonitoramento.
			while (processandoMonitoramento && Thread.currentThread() == threadMonitoramento) {
				try {
					if (statusRedeCan == null && comunicadorEcu.isEcuConectada()) {
						// CHAMA REDECANSTATUSUPDATE PARA COMPARAR O STATUS DA REDECAN COM O MODULO SELECIONADO
						statusRedeCan = comunicadorEcu.redeCanStatusUpdate();
					}
					// The button state of this pass; stays null when no channel reached it.
					Boolean botoesConectados = null;
					for (MonitoramentoEnum canalId : MonitoramentoEnum.values()) {
						// PULA PARAMETROS DE CONTROLE
						if (canalId.ordinal() >= MonitoramentoEnum.PN_CTRL_STATUS.ordinal() && canalId.ordinal() <= MonitoramentoEnum.PN_CTRL_SPEED_RPM.ordinal()) {
							continue;
						}
						// VALOR PARA EXIBICAO
						String valorFormatado = "---";
						String valorMinFormatado = "---";
						String valorMaxFormatado = "---";
						String descricao = null;
						String unidadeMedida = null;
						// TRATA ALERTA
						boolean emAlerta = false;
						Color corAlerta = null;
						boolean conectado = false;
						// SOMENTE COM ECU CONECTADA E PAINEL EXIBIDO
						if (TelaPrincipal.instance.isEcuConectada && panel.isDisplayable()) {
							motorMonitor.iniciarMonitoramento();
							if (desbloqueiaAlertas) {
								if (!comunicadorRemoto.isIotConectado()) {
									// DESBLOQUEIA ALERTAS
									comunicadorEcu.desbloquearAlertas();
								}
								// DESABILITA O FLAG
								desbloqueiaAlertas = false;
							}
							// A monitor error disables the buttons and leaves the value as ---. A
							// pass where no channel gets here leaves botoesConectados null, so the
							// buttons are not touched.
							if (motorMonitor.isEmErro()) {
								botoesConectados = false;
							} else {
								botoesConectados = true;
								// OBTEM OS DADOS DA MALHA
								Canal canal = canalProvider.procurarPorId(canalId);
								if (canal != null) {
									// Reads the channel as a Float; some cases below replace valor
									// with a related channel before formatting.
									float valor = (Float) motorMonitor.get(canal.getId());
									boolean pularBloco = false;
									// Each case sets the display strings for one kind of channel.
									// Cases that break early keep the --- defaults, and channels
									// without a case fall to the default pattern formatting with
									// optional min and max channels.
									switch (canalId) {
										case F1_GAS_ENRIQUECIMENTO_RPM_LIBERADO:
											if (valor == 1f) {
												valorFormatado = "Ativado";
											} else {
												valorFormatado = "Desativado";
											}
											break;
										// Here 1 maps to Desativada and any other value to
										// Ativada, the reverse of the other on/off channels.
										case F3_SPEED_RPM_OPERACAO_SITUACAO_ATUAL:
											if (valor == 1f) {
												valorFormatado = "Desativada";
											} else {
												valorFormatado = "Ativada";
											}
											break;
										// F1_GAS_SONDA_NARROW only drives row visibility. When the
										// wide/narrow mode differs from the last one seen, mode 0
										// hides the wideband-only rows of the gas table and any
										// other mode hides the narrowband heating-time row. Its
										// own value keeps the --- default.
										case F1_GAS_SONDA_NARROW: {
											int valorWideNarrow = (int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW);
											// TRATA SONDA WIDE/NARROW
											if (valorWideNarrow != ultimaSondaWideNarrow) {
												ultimaSondaWideNarrow = valorWideNarrow;
												// OCULTA PARAMETROS
												if (valorWideNarrow == 0) {
													// OCULTA DADOS DA WIDEBAND
													tableGas.ocultar(
															MonitoramentoEnum.F1_GAS_RI_HEATER_ATUAL,
															MonitoramentoEnum.F1_GAS_TEMP_HEATER_ATUAL,
															MonitoramentoEnum.F1_GAS_WIDE_BAT,
															MonitoramentoEnum.S1_GAS_RI_HEATER_IDEAL,
															MonitoramentoEnum.S1_GAS_TEMP_HEATER_IDEAL,
															MonitoramentoEnum.S1_GAS_AD_LAMBDA_OFFSET,
															MonitoramentoEnum.S1_GAS_AD_HEATER_IDEAL,
															MonitoramentoEnum.D1_GAS_DD_WIDE_ULTIMO_ERRO,
															MonitoramentoEnum.D1_GAS_DD_BAT_WIDE_CORTE_30V,
															MonitoramentoEnum.D1_GAS_DD_SONDA_POBRE_MOMENTANEO,
															MonitoramentoEnum.D1_GAS_DD_SONDA_POBRE_PERMANENTE);
												} else {
													// OCULTA DADOS DA NARROWBAND
													tableGas.ocultar(MonitoramentoEnum.F1_GAS_TEMPO_AQUECIMENTO_SONDA);
												}
											}
											break;
										}
										// The wideband row serves as the probe row for both modes.
										// Mode 0 swaps in the narrow probe's raw value and shows
										// mV; otherwise the unit is λ, and the wide raw value
										// drives the error checks. Example: mode 1 with raw 4
										// shows Er.04 and puts Baixa tensão BAT in the unit
										// column.
										case F1_GAS_SONDA_WIDE: {
											// VALIDA VALORES
											int valorWideNarrow = (int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW);
											int valorRaw;
											// SE ESTIVER NARROWBAND USA O VALOR BRUTO DA SONDA NARROW
											if (valorWideNarrow == 0) {
												valor = (Float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_SONDA_NARROW);
												valorRaw = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_SONDA_NARROW);
											} else {
												valorRaw = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_SONDA_WIDE);
											}
											// FORMATA
											valorFormatado = formatarWideNarrow(valorWideNarrow, valor, valorRaw);
											// DESCRICAO
											descricao = valorWideNarrow == 0 ? "Narrowband" : "Wideband";
											unidadeMedida = valorWideNarrow == 0 ? "mV" : "\u03bb";
											// VERIFICA MENSAGEM DE ERRO
											if (valorWideNarrow == 1) {
												if (valorRaw <= 15) {
													unidadeMedida = getMsgErroSonda(valorRaw);
												}
											}
											break;
										}
										// Target value: mode 0 is multiplied by 5 and shown in mV,
										// any other mode is divided by 100 and shown in λ.
										case F1_GAS_OBJETIVO_SONDA: {
											int valorWideNarrow = (int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW);
											valorFormatado = formatarWideNarrowObjetivo(valorWideNarrow, valor);
											unidadeMedida = valorWideNarrow == 0 ? "mV" : "\u03bb";
											break;
										}
										// Shows the current heater temperature together with its
										// min and max from the D1 channels, all through the same
										// range clamp.
										case F1_GAS_TEMP_HEATER_ATUAL:
											valorFormatado = formatarTempHeaterSonda(valor);
											valorMinFormatado = formatarTempHeaterSonda((Float) motorMonitor.get(MonitoramentoEnum.D1_GAS_DD_TEMP_HEATER_MIN));
											valorMaxFormatado = formatarTempHeaterSonda((Float) motorMonitor.get(MonitoramentoEnum.D1_GAS_DD_TEMP_HEATER_MAX));
											break;
										// Battery charge status is matched on the raw value
										// against the enum values; NAO_CONFIURADA and any
										// unmatched value both show ---.
										case F1_GAS_CARGA_BATERIA_STATUS:
											int valorRaw = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_CARGA_BATERIA_STATUS);
											if (valorRaw == CargaBateriaStatusEnum.OK.getValor()) {
												valorFormatado = "Ok";
											} else if (valorRaw == CargaBateriaStatusEnum.ERRO.getValor()) {
												valorFormatado = "Error";
											} else if (valorRaw == CargaBateriaStatusEnum.MOTOR_DESLIGADO.getValor()) {
												valorFormatado = "Off";
											} else if (valorRaw == CargaBateriaStatusEnum.PARTIDA.getValor()) {
												valorFormatado = "Crank";
											} else if (valorRaw == CargaBateriaStatusEnum.FORA_DA_FAIXA.getValor()) {
												valorFormatado = "Out";
											} else if (valorRaw == CargaBateriaStatusEnum.NAO_CONFIURADA.getValor()) {
												valorFormatado = "---";
											} else {
												valorFormatado = "---";
											}
											break;
										// The calibration text combines the calibrated flag, the
										// calibration step and the error code; any error code
										// other than ERRO_SEM_ERRO also paints the row red.
										case F1_GAS_CALIB_REALIZADA: {
											int valorRaw1 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S1_GAS_CALIB_BORBOLETA_ERRO);
											valorFormatado = formatarBorboletaCalibracao(valor, (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_STEP_CALIBRACAO), valorRaw1);
											// VERIFICA ERRO DE CALIBRACAO
											if (valorRaw1 != CalibBorboletaErroEnum.ERRO_SEM_ERRO.ordinal()) {
												emAlerta = true;
												corAlerta = AlertaColor.VERMELHO;
											}
											break;
										}
										case F3_SPEED_CALIB_REALIZADA: {
											int valorRaw2 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S3_SPEED_CALIB_BORBOLETA_ERRO);
											valorFormatado = formatarBorboletaCalibracao(valor, (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F3_SPEED_STEP_CALIBRACAO), valorRaw2);
											// VERIFICA ERRO DE CALIBRACAO
											if (valorRaw2 != CalibBorboletaErroEnum.ERRO_SEM_ERRO.ordinal()) {
												emAlerta = true;
												corAlerta = AlertaColor.VERMELHO;
											}
											break;
										}
										// ETPS pattern: raw 0 keeps ---, otherwise the letter is
										// offset from 'A', so 1 gives Padrão A and 3 gives Padrão
										// C.
										case S1_GAS_ETPS_BORBOLETA:
										case S3_SPEED_ETPS_BORBOLETA:
											int valorRaw3 = (int) (float) motorMonitor.getRaw(canalId);
											if (valorRaw3 == 0) {
												valorFormatado = "---";
											} else {
												valorFormatado = String.format("Padr\u00e3o %c", (char) ('A' + (valorRaw3 - 1)));
											}
											break;
										// When PISTA_UTILIZADA reads 2, this A row shows the B
										// track's value instead; either way it is printed with two
										// decimals in the default locale.
										case S1_GAS_PISTA_A_100: {
											int valorRaw4 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S1_GAS_PISTA_UTILIZADA);
											if (valorRaw4 == 2) {
												valor = (Float) motorMonitor.get(MonitoramentoEnum.S1_GAS_PISTA_B_100);
											}
											valorFormatado = String.format("%.2f", valor);
											break;
										}
										case S1_GAS_PISTA_A_0: {
											int valorRaw4 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S1_GAS_PISTA_UTILIZADA);
											if (valorRaw4 == 2) {
												valor = (Float) motorMonitor.get(MonitoramentoEnum.S1_GAS_PISTA_B_0);
											}
											valorFormatado = String.format("%.2f", valor);
											break;
										}
										case S1_GAS_PISTA_A_OFFSET: {
											int valorRaw4 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S1_GAS_PISTA_UTILIZADA);
											if (valorRaw4 == 2) {
												valor = (Float) motorMonitor.get(MonitoramentoEnum.S1_GAS_PISTA_B_OFFSET);
											}
											valorFormatado = String.format("%.2f", valor);
											break;
										}
										case S3_SPEED_PISTA_A_100: {
											int valorRaw5 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S3_SPEED_PISTA_UTILIZADA);
											if (valorRaw5 == 2) {
												valor = (Float) motorMonitor.get(MonitoramentoEnum.S3_SPEED_PISTA_B_100);
											}
											valorFormatado = String.format("%.2f", valor);
											break;
										}
										case S3_SPEED_PISTA_A_0: {
											int valorRaw5 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S3_SPEED_PISTA_UTILIZADA);
											if (valorRaw5 == 2) {
												valor = (Float) motorMonitor.get(MonitoramentoEnum.S3_SPEED_PISTA_B_0);
											}
											valorFormatado = String.format("%.2f", valor);
											break;
										}
										case S3_SPEED_PISTA_A_OFFSET: {
											int valorRaw5 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.S3_SPEED_PISTA_UTILIZADA);
											if (valorRaw5 == 2) {
												valor = (Float) motorMonitor.get(MonitoramentoEnum.S3_SPEED_PISTA_B_OFFSET);
											}
											valorFormatado = String.format("%.2f", valor);
											break;
										}
										case C1_GAS_ESTADO_PINO_FASE:
											if (valor == 0f) {
												valorFormatado = "Baixo";
											} else {
												valorFormatado = "Alto";
											}
											break;

										// The analog inputs put the configured input kind into the
										// description, for example the title followed by (Feedback
										// TPS) when ENTRADA_1 holds E_FEEDBACK_TPS's ordinal.
										case C1_GAS_AD_ANALOG2:
											// UTILIZE O DESCRIPTION PARA EXIBTA QUAL ENTRADA ESTA ATIVA
											descricao = canal.getTitulo() + " (" + getEntradaSelecionada((int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_ENTRADA_1)) + ")";
											valorFormatado = new DecimalFormat(canal.getFormato()).format(valor);
											break;

										// In narrowband mode this input is labelled as the narrow
										// probe; otherwise it names the input kind selected by
										// ENTRADA_2.
										case C1_GAS_AD_SONDA_NARROW:
											// FORMATACAO ESPECIAL PARA SONDA WIDE/NARROW
											int valorWideNarrow = (int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW);
											descricao = canal.getTitulo() + " ("
													+ (valorWideNarrow == 0 ? ("Sonda narrowband") : (getEntradaSelecionada((int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_ENTRADA_2)))) + ")";
											valorFormatado = new DecimalFormat(canal.getFormato()).format(valor);
											break;

										case C1_GAS_AD_ANALOG1:
											// UTILIZE O DESCRIPTION PARA EXIBTA QUAL ENTRADA ESTA ATIVA
											descricao = canal.getTitulo() + " (" + getEntradaSelecionada((int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_ENTRADA_3)) + ")";
											valorFormatado = new DecimalFormat(canal.getFormato()).format(valor);
											break;

										// These durations are read as seconds and shown as days
										// plus h:m:s through formatarTempo.
										case S1_GAS_TEMPO_INICIALIZACAO:
										case S1_GAS_TEMPO_MOTOR_LIGADO:
										case S3_SPEED_TEMPO_INICIALIZACAO:
										case S3_SPEED_TEMPO_MOTOR_LIGADO:
										case I1_TEMPO_INICIALIZACAO_MONITOR:
											valorFormatado = formatarTempo(valor);
											break;
										// Once statusRedeCan is known, a connected module whose
										// raw version is below the network status version is
										// painted red. The text is the value divided by 100.
										case N1_GAS_VERSAO_SOFTWARE:
											if (statusRedeCan != null) {
												conectado = ((int) (float) motorMonitor.getRaw(MonitoramentoEnum.N1_GAS_CONECTADO)) == 1;
												if (conectado) {
													int valorRaw4 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.N1_GAS_VERSAO_SOFTWARE);
													if (valorRaw4 < statusRedeCan.getPic18AppVersion()) {
														emAlerta = true;
														corAlerta = AlertaColor.VERMELHO;
													}
												}
											}
											valorFormatado = formatarVersaoSoftware(valor);
											break;
										case N2_SPEED_VERSAO_SOFTWARE:
											if (statusRedeCan != null) {
												conectado = ((int) (float) motorMonitor.getRaw(MonitoramentoEnum.N2_SPEED_CONECTADO)) == 1;
												if (conectado) {
													int valorRaw5 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.N2_SPEED_VERSAO_SOFTWARE);
													if (valorRaw5 < statusRedeCan.getPic18AppVersion()) {
														emAlerta = true;
														corAlerta = AlertaColor.VERMELHO;
													}
												}
											}
											valorFormatado = formatarVersaoSoftware(valor);
											break;
										case N3_WIDEBAND_VERSAO_SOFTWARE:
											if (statusRedeCan != null) {
												conectado = ((int) (float) motorMonitor.getRaw(MonitoramentoEnum.N3_WIDEBAND_CONECTADO)) == 1;
												if (conectado) {
													int valorRaw6 = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.N3_WIDEBAND_VERSAO_SOFTWARE);
													if (valorRaw6 < statusRedeCan.getPic18AppVersionWideband()) {
														emAlerta = true;
														corAlerta = AlertaColor.VERMELHO;
													}
												}
											}
											valorFormatado = formatarVersaoSoftware(valor);
											break;
										// Module presence: 1 shows Sim; anything else shows Não
										// with an orange alert.
										case N1_GAS_CONECTADO:
										case N2_SPEED_CONECTADO:
										case N3_WIDEBAND_CONECTADO:
											if (valor == 1f) {
												valorFormatado = "Sim";
											} else {
												valorFormatado = "N\u00e3o";
												// MODULO DESCONECTADO: ALERTA LARANJA
												emAlerta = true;
												corAlerta = AlertaColor.LARANJA;
											}
											break;
										case F3_SPEED_RPM_ESTAVEL:
										case F3_SPEED_EXECUTOU_RAMPA_ACELERACAO:
										case S1_GAS_CALIB_BORB_INVERTIDA:
										case S3_SPEED_CALIB_BORB_INVERTIDA:
											if (valor == 1f) {
												valorFormatado = "Sim";
											} else {
												valorFormatado = "N\u00e3o";
											}
											break;
										case I1_DTL_OPERANDO:
											if (valor == 1f) {
												valorFormatado = "Gravando";
											} else {
												valorFormatado = "Parado";
											}
											break;
										case N1_GAS_SERIAL_HI:
											valorFormatado = formatarNumeroSerie(
													(int) (float) motorMonitor.get(MonitoramentoEnum.N1_GAS_CODIGO_PRODUTO),
													(int) (float) motorMonitor.get(MonitoramentoEnum.N1_GAS_VERSAO_PLACA),
													(int) valor,
													(int) (float) motorMonitor.get(MonitoramentoEnum.N1_GAS_SERIAL_LO));
											break;
										case N2_SPEED_SERIAL_HI:
											valorFormatado = formatarNumeroSerie(
													(int) (float) motorMonitor.get(MonitoramentoEnum.N2_SPEED_CODIGO_PRODUTO),
													(int) (float) motorMonitor.get(MonitoramentoEnum.N2_SPEED_VERSAO_PLACA),
													(int) valor,
													(int) (float) motorMonitor.get(MonitoramentoEnum.N2_SPEED_SERIAL_LO));
											break;
										case N3_WIDEBAND_SERIAL_HI:
											valorFormatado = formatarNumeroSerie(
													(int) (float) motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_CODIGO_PRODUTO),
													(int) (float) motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_VERSAO_PLACA),
													(int) valor,
													(int) (float) motorMonitor.get(MonitoramentoEnum.N3_WIDEBAND_SERIAL_LO));
											break;
										// Last wideband error: raw 1 to 19 shows Er.NN with its
										// message in the unit column, while 0 or 20 and above keep
										// ---; raw 13 to 19 give an empty message.
										case D1_GAS_DD_WIDE_ULTIMO_ERRO: {
											int valorRaw7 = (int) (float) motorMonitor.getRaw(canalId);
											if (valorRaw7 > 0 && valorRaw7 < 20) {
												valorFormatado = String.format("Er.%02d", valorRaw7);
												unidadeMedida = getMsgErroSonda(valorRaw7);
											}
											break;
										}
										// Diagnostic counters are shown as whole numbers, and any
										// count above zero paints the row red.
										case D1_GAS_DD_SONDA_QTDE_ERRO:
										case D1_GAS_DD_BAT_GAS_CORTE_30V:
										case D1_GAS_DD_BAT_WIDE_CORTE_30V:
										case D3_SPEED_DD_BAT_SPEED_CORTE_30V:
										case D1_GAS_DD_NIVEL_AGUA_CORTE:
										case D1_GAS_DD_BORBOLETA_ERRO_CORRENTE:
										case D1_GAS_DD_BORBOLETA_ERRO_OBJETIVO:
										case D1_GAS_DD_BORBOLETA_ERRO_VIBRANDO:
										case D1_GAS_DD_BORBOLETA_ALERTA_ABERTURA:
										case D1_GAS_DD_SONDA_POBRE_MOMENTANEO:
										case D1_GAS_DD_SONDA_POBRE_PERMANENTE:
										case D1_GAS_DD_CARGA_BATERIA_CORTE:
										case D3_SPEED_DD_BORBOLETA_ERRO_CORRENTE:
										case D3_SPEED_DD_BORBOLETA_ERRO_OBJETIVO:
										case D3_SPEED_DD_BORBOLETA_ERRO_VIBRANDO:
										case D3_SPEED_DD_BORBOLETA_ALERTA_ABERTURA: {
											int valorRaw8 = (int) (float) motorMonitor.getRaw(canalId);
											valorFormatado = String.format("%d", valorRaw8);
											if (valorRaw8 > 0) {
												emAlerta = true;
												corAlerta = AlertaColor.VERMELHO;
											}
											break;
										}
										// A validity chain built on fall-through. This group
										// treats raw 255 as invalid and breaks with ---; otherwise
										// pularBloco is set so the following checks are skipped
										// and control reaches the default formatting. Example:
										// F1_GAS_TEMP_MOTOR with raw 90 sets pularBloco and is
										// formatted normally.
										case F1_GAS_DWELL_APLICADO:
										case F1_GAS_PRESSAO_OLEO:
										case F1_GAS_TEMP_MOTOR:
										case F1_GAS_TEMP_AR:
										case F1_GAS_FEEDBACK_TPS:
										case F1_GAS_HEATER_SONDA_NARROW_WIDE:
										case F1_GAS_NIVEL_AGUA: {
											int valorRaw9 = (int) (float) motorMonitor.getRaw(canalId);
											if (valorRaw9 == 255) {
												// DADO INVALIDO
												break;
											}
											pularBloco = true;
										}
										// Entered directly, this group breaks on raw 65535;
										// entered from the group above, pularBloco skips the test.
										case F1_GAS_BORB_OBJETIVO:
										case F1_GAS_BORB_ABERTURA:
										case F1_GAS_BORB_CORRENTE:
										case F1_GAS_AD_CARGA_BATERIA:
										case F3_SPEED_RPM_BIAS:
										case F3_SPEED_BORB_OBJETIVO:
										case F3_SPEED_BORB_ABERTURA:
										case F3_SPEED_BORB_CORRENTE:
										case F3_SPEED_BAT:
											if (!pularBloco) {
												int valorRaw10 = (int) (float) motorMonitor.getRaw(canalId);
												if (valorRaw10 == 65535) {
													// DADO INVALIDO
													break;
												}
												pularBloco = true;
											}
										// MAP values below 0.1 are left as ---; channels arriving
										// here with pularBloco set skip the test.
										case C1_GAS_AD_MAP:
											if (!pularBloco) {
												if (valor < 0.100F) {
													// VALOR INVALIDO
													break;
												}
												pularBloco = true;
											}
										// EGT above 1500 is left as ---; otherwise control falls
										// into default, as it does for every earlier group that
										// set pularBloco.
										case F1_GAS_EGT:
											if (!pularBloco) {
												if (valor > 1500) {
													// VALOR INVALIDO
													break;
												}
											}
										// Formats with the channel's own pattern. valor is
										// overwritten while reading the min and max channels, so
										// nothing after this may rely on the current value.
										default:
											// FORMATACAO PADRAO
											DecimalFormat format = new DecimalFormat(canal.getFormato());
											valorFormatado = format.format(valor);
											if (canal.getIdValorMin() != null) {
												valor = (Float) motorMonitor.get(canal.getIdValorMin());
												valorMinFormatado = format.format(valor);
											}
											if (canal.getIdValorMax() != null) {
												valor = (Float) motorMonitor.get(canal.getIdValorMax());
												valorMaxFormatado = format.format(valor);
											}
											break;
									}
									// VERIFICA ALERTA DE TELA
									if (canal.getAlertas() != null) {
										for (AlertaEnum alerta : canal.getAlertas()) {
											AlertaResultado alertaResultado = motorAlerta.get(alerta);
											if (alertaResultado.isExibe()) {
												if (alertaResultado.isMapaAlertaAtivo() || alertaResultado.isMemoriaLimitadorAtiva()) {
													emAlerta = true;
													if (alertaResultado.isMapaAlertaAtivo()) {
														if (motorAlerta.isFlagAlerta()) {
															corAlerta = alertaResultado.getCor();
														}
														break;
													}
													if (alertaResultado.isMemoriaLimitadorAtiva()) {
														corAlerta = alertaResultado.getCor();
														break;
													}
												}
											}
										}
									}
								}
							}
						}
						// MONTA OS DADOS NAS LISTAS
						tableGas.setarValores(canalId, valorFormatado + " ", valorMinFormatado + " ", valorMaxFormatado + " ", descricao, unidadeMedida, emAlerta, corAlerta);
						// Every channel is written to both tables, and to any open quick-view
						// table, with a trailing space on each value. This also runs when nothing
						// was read, which writes the --- defaults.
						tableSpeed.setarValores(canalId, valorFormatado + " ", valorMinFormatado + " ", valorMaxFormatado + " ", descricao, unidadeMedida, emAlerta, corAlerta);

						// TRATA AS TABELAS DA JANELA RAPIDA (QUANDO A REFERENCIA ESTIVER ABERTA)
						if (tableGasRapido != null) {
							tableGasRapido.setarValores(canalId, valorFormatado + " ", valorMinFormatado + " ", valorMaxFormatado + " ", descricao, unidadeMedida, emAlerta, corAlerta);
						}
						if (tableSpeedRapido != null) {
							tableSpeedRapido.setarValores(canalId, valorFormatado + " ", valorMinFormatado + " ", valorMaxFormatado + " ", descricao, unidadeMedida, emAlerta, corAlerta);
						}
					}
					// The toolbar buttons are re-enabled or disabled on every pass, overriding what
					// the connect listener set: once a pass, on the event thread.
					if (botoesConectados != null) {
						boolean conectadoBotoes = botoesConectados;
						SwingUtilities.invokeLater(() -> tratarStatusBotoes(conectadoBotoes));
					}
					// THREAD
					if (TelaPrincipal.instance.isEcuConectada) {
						Thread.sleep(33); // ~30 Hz (TEMPO DE ATUALIZACAO NA TABELA)
					} else {
						// Without a connection the loop just idles, checking every 2 seconds
						// whether to stop or start reading.
						Thread.sleep(2000);
					}
				} catch (Exception e) {
					// Any failure in a pass, including an interrupt during sleep, is printed and
					// followed by a 2-second pause, and the loop carries on.
					e.printStackTrace();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
			// Only a loop stopped through the flag ends monitoring here; a loop replaced by a
			// newer thread leaves the monitor running for its successor.
			if (!processandoMonitoramento) {
				motorMonitor.finalizarMonitoramento();
			}
		}, "LeituraMonitoramento");
		// Assigned before start because the loop compares itself with this field on its first
		// check and would exit at once otherwise.
		threadMonitoramento = proc;
		proc.start();
	}

	/**
	 * Maps probe error codes 0 to 12 to short messages, with 7 to 10 sharing one; any other code
	 * gives an empty string. Example: 11 gives Não aquece.
	 */
	private String getMsgErroSonda(int erro) {
		String msg;
		switch (erro) {
			case 0:
				msg = "Sem comunica\u00e7\u00e3o";
				break;
			case 1:
				msg = "Desconectada";
				break;
			case 2:
				msg = "Heater curto BAT";
				break;
			case 3:
				msg = "Heater curto GND";
				break;
			case 4:
				msg = "Baixa tens\u00e3o BAT";
				break;
			case 5:
				msg = "Sinal curto GND";
				break;
			case 6:
				msg = "Sinal curto BAT";
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				msg = "Comunica\u00e7\u00e3o SPI";
				break;
			case 11:
				msg = "N\u00e3o aquece";
				break;
			case 12:
				msg = "Terra pot\u00eancia";
				break;
			default:
				msg = "";
				break;
		}
		return msg;
	}

	/**
	 * Turns an input id into a label by enum ordinal. Ids at or past E_MAX_ENTRADAS are printed as
	 * two-digit numbers, and a constant with no case gives an empty string. A negative id throws,
	 * which the monitor loop catches as a failed pass.
	 */
	private String getEntradaSelecionada(int entradaId) {
		if (entradaId >= EntradasEnum.E_MAX_ENTRADAS.ordinal()) {
			return String.format("%02d", entradaId);
		}
		EntradasEnum entrada = EntradasEnum.values()[entradaId];
		String retorno = "";
		switch (entrada) {
			case E_NAO_CONFIGURADA:
				retorno = "Nao configurada";
				break;
			case E_MAP:
				retorno = "Sensor MAP externo";
				break;
			case E_FEEDBACK_TPS:
				retorno = "Feedback TPS";
				break;
			case E_NIVEL_AGUA_SENSOR:
				retorno = "Sensor n\u00edvel \u00e1gua";
				break;
			case E_TEMP_AR:
				retorno = "Temperatura ar";
				break;
			case E_NIVEL_AGUA_INTERRUPTOR_NA:
				retorno = "Inter. n\u00edvel \u00e1gua NA";
				break;
			case E_NIVEL_AGUA_INTERRUPTOR_NF:
				retorno = "Inter. n\u00edvel \u00e1gua NF";
				break;
			case E_CARGA_BATERIA:
				retorno = "Carga de bateria";
				break;
		}
		return retorno;
	}

	/**
	 * Starts the datalogger status loop once. It runs while the monitor flag is set or the IoT
	 * link is connected, so recording progress keeps updating over IoT after finalizarLeitura. It
	 * clears its guard when it ends, so a later iniciarLeitura can restart it.
	 */
	private void iniciarStatusDatalogger() {
		if (processandoStatusDatalogger) {
			return;
		}
		processandoStatusDatalogger = true;
		Thread proc = new Thread(new Runnable() {
			@Override
			public void run() {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				DataloggerRemotoMonitor dataloggerRemotoMonitor = DataloggerRemotoMonitor.getInstance();
				MotorMonitor motorMonitor = MotorMonitor.getInstance();
				// Blink phase: while recording, each pass flips it, alternating the rec_on and
				// rec_gray icons, so with 100 ms passes each icon shows for about 100 ms.
				boolean estado = true;
				boolean operandoAtual = false;
				String iconeAtual = "";
				String textoAtual = "";
				String textoBarraAtual = "";
				// Values last pushed to the widgets. Their start values make the first pass push
				// the button text, the icon and the progress value; the bar text and panel
				// visibility change only once recording starts.
				int porcAtual = -1;
				while (processandoMonitoramento || comunicadorRemoto.isIotConectado()) {
					try {
						int porc;
						boolean operando;
						// With the ECU connected, the percentage and state come from the remote
						// datalogger when IoT is up, else from the I1 channels, where state 1
						// means recording. Disconnected, they read as 0 and not recording.
						if (TelaPrincipal.instance.isEcuConectada) {
							// GRAVANDO ??
							float valor = (Float) motorMonitor.get(MonitoramentoEnum.I1_PORCENTAGEM_DTL);
							int status = (int) (float) motorMonitor.get(MonitoramentoEnum.I1_DTL_OPERANDO);
							if (ComunicadorRemoto.getCurrentInstance().isIotConectado()) {
								porc = dataloggerRemotoMonitor.getPorcentagemBuffer();
								operando = dataloggerRemotoMonitor.isExecutando() || dataloggerRemotoMonitor.isExecutandoInicioOuFinalizacao();
							} else {
								porc = (int) valor;
								operando = status == 1;
							}
						} else {
							porc = 0;
							operando = false;
						}
						// MONTA TEXTO
						String texto, icone, textoBarra;
						if (operando) {
							texto = "Parar log";
						} else {
							texto = "Gravar log";
						}
						// ASSOCIA O ICON
						if (operando) {
							if (estado) {
								icone = "/images/rec_on.png";
							} else {
								icone = "/images/rec_gray.png";
							}
							estado = !estado;
						} else {
							icone = "/images/rec_off_original.png";
						}
						// MONTA TEXTO
						if (operando) {
							// Over IoT the bar shows elapsed time and sample count: started 3725 s
							// ago with 12000 samples gives 000 01:02:05 in bold and (12,000
							// amostras), with the grouping separator of the default locale.
							if (comunicadorRemoto.isIotConectado()) {
								Date dataInicio = dataloggerRemotoMonitor.getInicioGravacao();
								int qtdAmostras = dataloggerRemotoMonitor.getQtdTotalAmostrasRecebidas();
								String tempoDecorrido;
								if (dataInicio != null) {
									long tempoDecorridoMs = System.currentTimeMillis() - dataInicio.getTime();
									float tempoCalculo = tempoDecorridoMs / 1000f;
									tempoDecorrido = formatarTempo(tempoCalculo);
								} else {
									tempoDecorrido = formatarTempo(0);
								}
								textoBarra = String.format("<html><b>%s</b> (%,d amostras)...</html>", tempoDecorrido, qtdAmostras);
							} else {
								textoBarra = "Gravando...";
							}
						} else {
							textoBarra = "";
						}
						// SO ATUALIZA SE MUDOU VALOR
						if (!texto.equals(textoAtual)) {
							textoAtual = texto;
							for (BotaoDataloggerItem botaoItem : listaBotoesLog) {
								SwingUtilities.invokeLater(() -> botaoItem.getBotao().setText(texto));
							}
						}
						// SO ATUALIZA SE MUDOU VALOR
						if (!textoBarra.equals(textoBarraAtual)) {
							textoBarraAtual = textoBarra;
							for (BarraDataloggerItem barraItem : MonitoramentoPanel.listaBarraLog) {
								SwingUtilities.invokeLater(() -> barraItem.getLabelTexto().setText(textoBarra));
							}
						}
						// SO ATUALIZA SE MUDOU VALOR
						if (!icone.equals(iconeAtual)) {
							iconeAtual = icone;
							for (BotaoDataloggerItem botaoItem : listaBotoesLog) {
								// The icon resource is loaded anew for each widget it is set on.
								SwingUtilities.invokeLater(() -> botaoItem.getBotao().setIcon(new ImageIcon(getClass().getResource(icone))));
							}
							for (BarraDataloggerItem barraItem : MonitoramentoPanel.listaBarraLog) {
								SwingUtilities.invokeLater(() -> {
									barraItem.getLabelIcone().setIcon(new ImageIcon(getClass().getResource(icone)));
								});
							}
						}
						// SO ATUALIZA SE MUDOU VALOR
						if (porcAtual != porc) {
							porcAtual = porc;
							for (BotaoDataloggerItem botaoItem : listaBotoesLog) {
								SwingUtilities.invokeLater(() -> botaoItem.getBarraProgresso().setValue(porc));
							}
							for (BarraDataloggerItem barraItem : listaBarraLog) {
								SwingUtilities.invokeLater(() -> barraItem.getBarraProgresso().setValue(porc));
							}
						}
						// SO ATUALIZA SE MUDOU VALOR
						if (operando != operandoAtual) {
							operandoAtual = operando;
							for (BarraDataloggerItem barraItem : listaBarraLog) {
								// Log bars are visible only while recording.
								SwingUtilities.invokeLater(() -> barraItem.getPanel().setVisible(operando));
							}
						}
						// THREAD
						if (TelaPrincipal.instance.isEcuConectada) {
							Thread.sleep(100); // 10 Hz
						} else {
							// Without an ECU connection the loop polls every 500 ms.
							Thread.sleep(500);
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
				}
				// Cleared only when the loop ends, so iniciarStatusDatalogger can start a fresh
				// loop later.
				processandoStatusDatalogger = false;
			}
		}, "LeituraMonitoramentoLogger");
		proc.start();
	}

	/**
	 * Narrowband: raw 65535 shows ---, otherwise the value is shown as whole mV with grouping.
	 * Wideband: raw 255 shows ---, 0 to 15 an error code, and 16 to 50 one to four dots by band;
	 * any negative raw also gives one dot. Above 50 the λ value is shown, clamped to Lo at 0.74 or
	 * below and to Hi at 2.41 or above. Example: raw 35 gives ..., and raw 80 with a value of 1.02
	 * gives 1.02.
	 */
	private String formatarWideNarrow(int valorWideNarrow, float valor, int valorRaw) {
		String valorFormatado;
		if (valorWideNarrow == 0) {
			// NARROWBAND
			if (valorRaw == 65535) {
				valorFormatado = "---";
			} else {
				DecimalFormat format = new DecimalFormat("#,##0");
				valorFormatado = format.format(valor);
			}
		} else {
			// WIDEBAND
			if (valorRaw == 255) {
				valorFormatado = "---";
			} else if (valorRaw >= 0 && valorRaw <= 15) {
				valorFormatado = String.format("Er.%02d", valorRaw);
			} else if (valorRaw <= 20) {
				valorFormatado = ".";
			} else if (valorRaw <= 30) {
				valorFormatado = "..";
			} else if (valorRaw <= 40) {
				valorFormatado = "...";
			} else if (valorRaw <= 50) {
				valorFormatado = "....";
			} else {
				if (valor <= 0.7400f) {
					valorFormatado = "Lo";
				} else if (valor >= 2.4100f) {
					valorFormatado = "Hi";
				} else {
					DecimalFormat format = new DecimalFormat("#0.00");
					valorFormatado = format.format(valor);
				}
			}
		}
		return valorFormatado;
	}

	/**
	 * Example: mode 0 with 90 gives 450 using the #,##0 pattern; mode 1 with 147 gives 1.47 using
	 * #0.00, with the decimal separator of the default locale.
	 */
	private String formatarWideNarrowObjetivo(int valorWideNarrow, float valor) {
		String mascara;
		if (valorWideNarrow == 0) {
			// NARROWBAND
			valor = valor * 5f;
			mascara = "#,##0";
		} else {
			// WIDEBAND
			mascara = "#0.00";
			valor = valor / 100f;
		}
		DecimalFormat format = new DecimalFormat(mascara);
		return format.format(valor);
	}

	/**
	 * Errors win over progress: the offset error comes first, then the voltage variation error,
	 * then a non-zero calibration step shows Calibrando..., and only after that does a flag of 1
	 * give Calibrada. Other error codes fall through to those later checks.
	 */
	private String formatarBorboletaCalibracao(float valor, int valorCalib, int valorErro) {
		String valorFormatado;
		// INFORMA NO PAINEL
		if (valorErro == CalibBorboletaErroEnum.ERRO_POSICAO_OFFSET.ordinal()) {
			valorFormatado = "Posi\u00e7\u00e3o offset";
		} else if (valorErro == CalibBorboletaErroEnum.ERRO_VARIACAO_PISTA.ordinal()) {
			valorFormatado = "Varia\u00e7\u00e3o tens\u00e3o";
		} else if (valorCalib != 0) {
			valorFormatado = "Calibrando...";
		} else if (valor == 1f) {
			valorFormatado = "Calibrada";
		} else {
			valorFormatado = "N\u00e3o calibrada";
		}
		return valorFormatado;
	}

	/**
	 * Example: 123 gives v1.23; the comma replacement keeps a dot in locales that print a decimal
	 * comma.
	 */
	private String formatarVersaoSoftware(float valor) {
		return String.format("v%.02f", valor / 100f).replace(',', '.');
	}

	/**
	 * Example: 1200 gives ---, 600 gives < 630, 950 gives > 900, and 780.6 gives 780 (truncated).
	 */
	private String formatarTempHeaterSonda(float valor) {
		String valorFormatado;
		if (valor >= 1000) {
			// MAIOR QUE 1000 = ERRO
			valorFormatado = "---";
		} else if (valor < 630) {
			valorFormatado = "< 630";
		} else if (valor > 900) {
			valorFormatado = "> 900";
		} else {
			valorFormatado = String.valueOf((int) valor);
		}
		return valorFormatado;
	}

	/**
	 * Splits whole seconds, fraction dropped, into days and h:m:s. Example: 90061 gives 1 day with
	 * 3661 left, then 1 hour with 61 left, then 1 minute and 1 second, printed 001 01:01:01. More
	 * than 999 days widens the day field.
	 */
	private String formatarTempo(float valor) {
		// INFORMA NO PAINEL
		int dias;
		int horas; // 0-23
		int minutos; // 0-59
		int segundos; // 0-59
		int parcial = (int) valor;
		dias = parcial / 86400; // 60seg * 60min * 24
		parcial = parcial % 86400;
		horas = parcial / 3600; // 60seg * 60min
		parcial = parcial % 3600;
		minutos = parcial / 60;
		parcial = parcial % 60;
		segundos = Math.round(parcial);
		return String.format("%03d %02d:%02d:%02d", dias, horas, minutos, segundos);
	}

	/**
	 * Joins four values as upper-case hex pairs, for example 1, 2, 171 and 16 give 0102-AB10;
	 * values above 255 print more than two digits.
	 */
	private String formatarNumeroSerie(int codiProduto, int versaoPlaca, int numSerieHi, int numSerieLo) {
		return String.format("%02X%02X-%02X%02X", codiProduto, versaoPlaca, numSerieHi, numSerieLo);
	}

	/**
	 * Passing null stops the monitor loop from updating the gas quick-view table.
	 */
	public void setTableGasRapido(MonitorRapidoTable tableGasRapido) {
		this.tableGasRapido = tableGasRapido;
	}

	public void setTableSpeedRapido(MonitorRapidoTable tableSpeedRapido) {
		this.tableSpeedRapido = tableSpeedRapido;
	}

	/**
	 * Clears the run flag so the loop exits after its current pass, and ends monitoring right
	 * away; the status loop keeps going while IoT is connected.
	 */
	public void finalizarLeitura() {
		processandoMonitoramento = false;
		MotorMonitor motorMonitor = MotorMonitor.getInstance();
		motorMonitor.finalizarMonitoramento();
	}

	/**
	 * Moves the main window to the first open module tab in the order datalogger, speed, gas,
	 * falling back to the start tab.
	 */
	private void fechar() {
		TelaPrincipal telaPrincipal = TelaPrincipal.instance;
		if (telaPrincipal.isDatalogLogAberto()) {
			telaPrincipal.setarTabModulo(ModuloEnum.DATALOGGER);
		} else if (telaPrincipal.isSpeedAberto()) {
			telaPrincipal.setarTabModulo(ModuloEnum.SPEED);
		} else if (telaPrincipal.isGasAberto()) {
			telaPrincipal.setarTabModulo(ModuloEnum.GAS);
		} else {
			TelaPrincipal.instance.setarTabModulo(ModuloEnum.INICIO);
		}
	}

	public JPanel getPanel() {
		return panel;
	}
}
