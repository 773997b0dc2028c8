/*
 * Builds the Swing screen for a remote panel controller: a toolbar of operating-mode buttons,
 * breaker (MCB/GCB) status icons, a scrollable grid of measurement boxes and an alarm list. A
 * background thread started by iniciarLeitura walks every MonitoramentoEnum channel on each cycle.
 * Channels in the panel-controller ordinal range are read from the panel MotorMonitor, and the
 * rest from the ECU MotorMonitor. The formatted results go into MonitorCaixaPanel, while the LED
 * bit word drives button highlights and breaker icons. Fields such as marca, modelo and the LED
 * flags are written by that thread, and every Swing change is queued through
 * SwingUtilities.invokeLater. finalizarLeitura stops the loop.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import br.com.galnotix.ecofuelmanager.datalogger.TelaConfiguracaoFrequencia;
import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.EcuStatusRedeCanUpdate;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.alertas.MotorAlerta;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.caixa.MonitorCaixaPanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.modbus.TelaModbusConexao;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.TelaPainelConfig;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.AlarmePanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelMarcaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelModeloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.modbus.ModbusMotor;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuAlarmePainelVirtual;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.plastic.PlasticButtonUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class PainelControladorPanel {

	/**
	 * Root panel returned by getPanel: the toolbar in a preferred-height row above the central
	 * panel, which takes the remaining height.
	 */
	private final JPanel panel;

	private JToolBar barra;
	private JLabel iconeMcb;
	private JLabel labelMcb;

	private JLabel iconeGcb;
	private JLabel labelGcb;

	private JButton botaoMains;
	private JButton botaoStop;
	private JButton botaoStart;
	private JButton botaoGenerator;
	private JButton botaoOff;
	private JButton botaoTest;
	private JButton botaoManual;
	private JButton botaoAuto;
	private JButton botaoLog;
	private JButton botaoConfigurarPainel;
	private JButton botaoConectarModbus;

	/**
	 * Set by iniciarLeitura and cleared by finalizarLeitura from the caller's thread, and read by
	 * the reading thread on each loop pass; volatile makes the stop request visible there.
	 */
	private volatile boolean processandoMonitoramento;

	/**
	 * The reading thread currently in charge; an older thread whose identity no longer matches
	 * leaves its loop.
	 */
	private volatile Thread threadLeitura;

	/**
	 * Last LED states already painted on the buttons, so a button is only restyled when its bit
	 * changes; tratarStatusBotoes(false) resets them all to false.
	 */
	private boolean stopBit = false;
	private boolean manualBit = false;
	private boolean autoBit = false;
	private boolean testBit = false;
	private boolean offlineBit = false;

	private static final Color COR_ROTACAO = new Color(119, 188, 101);
	private static final Color COR_FUNCAO = new Color(255, 151, 47);
	private static final Color COR_BORBOLETA = new Color(114, 159, 207);
	private static final Color COR_SENSORES = new Color(255, 56, 56);
	private static final Color COR_MODULOS = new Color(178, 178, 178);
	private static final Color COR_EVENTO = new Color(255, 245, 47);

	private JLabel lblLogoBarra;

	private int ultimoModoOperacao = -1;
	private int ultimoNivelAcesso = -1;
	/**
	 * Start at -1, a value the code never passes in, so the first atualizarMcb/atualizarGcb call
	 * always paints.
	 */
	private int ultimoMcb = -1;
	private int ultimoGcb = -1;

	/**
	 * Brand and model codes received from the panel; the reading thread writes them, and
	 * tratarStatusBotoes(false) or a lost connection resets them to 0.
	 */
	private int marca;
	private int modelo;
	/**
	 * Last brand/model pair rendered by mostrarMarcaEModelo; -1 forces the first call to build the
	 * toolbar.
	 */
	private int marcaAnterior = -1;
	private int modeloAnterior = -1;

	private JComponent[] botoesPainel;

	/**
	 * The toolbar must be built before the central panel because tratarStatusBotoes and the
	 * listeners touch the toolbar buttons, and both are built before any listener is registered.
	 */
	public PainelControladorPanel() {

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));

		builder.append(criarBarraSuperior());
		builder.append(criarPanelCentral());

		panel = builder.getPanel();

		// Starts with every control disabled until a connection event or a successful panel read
		// enables them.
		tratarStatusBotoes(false);

		// Comunicador
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		final ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		final ModbusMotor modbusMotor = ModbusMotor.getCurrentInstance();

		// Listener
		comunicadorEcu.getListeners().add(new ComunicadorEcuListener() {

			// Enables the controls only for an ECU-type connection while the IoT link is also up;
			// any other connection type leaves them disabled.
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				tratarStatusBotoes(tipoConexaoEcu == TipoConexaoEcu.ECU && comunicadorRemoto.isIotConectado());
			}

			// A disconnect disables the controls, resets the LED and breaker displays through
			// tratarStatusBotoes(false), and stops the Modbus engine.
			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				tratarStatusBotoes(false);
				modbusMotor.parar();
			}
		});

		// Keeps the main window's Modbus indicator in step with whether the Modbus engine reports
		// it is started.
		modbusMotor.addEventoListener(() -> TelaPrincipal.instance.setModoModbus(modbusMotor.isStarted(), false));

		// Re-evaluates on every resize whether the toolbar has room for the logo.
		panel.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				tratarExibirLogo();
			}

		});
	}

	/**
	 * The logo shows only while the panel is at least as wide as the toolbar's needed width, logo
	 * included; see getSizeControlesBarra.
	 */
	private void tratarExibirLogo() {

		double larguraTela = panel.getSize().getWidth();

		lblLogoBarra.setVisible(larguraTela >= getSizeControlesBarra(lblLogoBarra));
	}

	/**
	 * Sums the preferred widths of the visible toolbar components that are not Box instances. It
	 * then adds the width of each passed component that is currently hidden, so that component
	 * counts even though the loop skipped it, plus a 15-pixel margin. Example: visible controls
	 * totalling 900 and a hidden 120-wide logo give 900 + 120 + 15 = 1035. A visible logo is
	 * already counted by the loop and not added twice.
	 */
	private int getSizeControlesBarra(JComponent... comps) {
		int tamanho = 0;
		for (int i = 0; i < barra.getComponentCount(); i++) {
			// Assumes every toolbar child is a JComponent; adding a plain AWT component would
			// throw ClassCastException here.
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

		return tamanho + 15;
	}

	/**
	 * Creates every toolbar button but only adds the common group (log, glue, panel config,
	 * Modbus, logo). mostrarMarcaEModelo, called at the end, queues a rebuild that clears the bar
	 * and re-adds the mode buttons in the order the detected brand needs.
	 */
	private JToolBar criarBarraSuperior() {

		JButton botaoMains = criarBotaoBarra("/images/painel/mains.png", "Mains", 'M', "Mains");
		JButton botaoStop = criarBotaoBarra("/images/painel/stop.png", "Stop", 'T', "Stop");

		JButton botaoStart = criarBotaoBarra("/images/painel/manual_start.png", "Start", 'S', "Start");
		JButton botaoGenerator = criarBotaoBarra("/images/painel/generator.png", "Generator", 'G', "Generator");

		JButton botaoOff = criarBotaoBarra("/images/painel/manual_stop.png", "OFF", 'O', "OFF");
		JButton botaoTest = criarBotaoBarra("/images/painel/manual_stop.png", "Test", 'T', "Test");

		JButton botaoManual = criarBotaoBarra("/images/painel/manual.png", "Manual", 'n', "Manual");
		JButton botaoAuto = criarBotaoBarra("/images/painel/auto.png", "Auto", 'A', "Auto");

		JButton botaoLog = criarBotaoBarra("/images/rec_off_original.png", "Gravar log", (char) 0, "Datalogger...", true);

		JButton botaoConfigurarPainel = criarBotaoBarra("/images/config_iot.png", "Configurar Painel", 'f', "Configurações de conectividade com o Painel Controlador");
		JButton botaoConectarModbus = criarBotaoBarra("/images/vpn.png", "VPN Modbus", 'C', "Conectividade com a VPN Modbus Gateway");

		JToolBar barra = new JToolBar();

		barra.add(botaoLog);

		barra.add(Box.createHorizontalGlue());
		barra.add(botaoConfigurarPainel);
		barra.add(botaoConectarModbus);

		barra.addSeparator();

		// lblLogoBarra is kept because both tratarExibirLogo and the rebuild in
		// mostrarMarcaEModelo reuse it.
		barra.add(lblLogoBarra = TelaPrincipal.instance.criarLogoBarra());

		barra.setFloatable(false);
		barra.setRollover(true);

		barra.setBorder(new EmptyBorder(1, 1, 1, 1));

		// Configura botão do Log
		tratarBotaoLog(botaoLog, ModuloEnum.MONITORAMENTO);

		// The fields are assigned only here, after all buttons exist; tratarStatusBotoes and
		// mostrarMarcaEModelo below rely on them being set.
		this.barra = barra;
		this.botaoMains = botaoMains;
		this.botaoStop = botaoStop;
		this.botaoStart = botaoStart;
		this.botaoGenerator = botaoGenerator;
		this.botaoOff = botaoOff;
		this.botaoTest = botaoTest;
		this.botaoManual = botaoManual;
		this.botaoAuto = botaoAuto;
		this.botaoLog = botaoLog;
		this.botaoConfigurarPainel = botaoConfigurarPainel;
		this.botaoConectarModbus = botaoConectarModbus;

		// ============ ACTION LISTENERS ==============
		botaoMains.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('R')));

		// Each mode button sends its own single-character code to the panel through
		// alterarModoOperacao; the Mains button above does the same with its code.
		botaoStop.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('S')));

		botaoStart.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('P')));

		botaoGenerator.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('G')));

		botaoOff.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('O')));

		botaoTest.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('T')));

		botaoManual.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('M')));

		botaoAuto.addActionListener(e -> SwingUtilities.invokeLater(() -> alterarModoOperacao('A')));

		// onClick
		botaoLog.addActionListener(e -> SwingUtilities.invokeLater(this::startStopDatalogger));

		botaoConfigurarPainel.addActionListener(e -> SwingUtilities.invokeLater(this::abrirTelaConfigPainel));

		botaoConectarModbus.addActionListener(e -> SwingUtilities.invokeLater(this::abrirTelaModbusConexao));

		// The first call always runs because marcaAnterior is -1, and it queues the label update
		// and the toolbar rebuild. The queued label task reads lblModelo only when it runs;
		// criarPanelCentral, which the constructor calls right after this method, assigns it.
		mostrarMarcaEModelo();
		// alarmePanel is still null here, which is why tratarStatusBotoes checks it before use.
		tratarStatusBotoes(false);

		return barra;
	}

	private JButton criarBotaoBarra(String icon, String texto, char mnemonic, String toolTipText) {
		return criarBotaoBarra(icon, texto, mnemonic, toolTipText, false);
	}

	/**
	 * With fixarTamanho the minimum and maximum sizes are pinned to the preferred size. The
	 * toolbar's box layout then neither stretches nor squeezes the button, which keeps the log
	 * button's embedded progress bar proportioned.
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
	 * Static so other screens can style their own log button the same way. The button is
	 * registered in MonitoramentoPanel.listaBotoesLog so that every log button, whatever its
	 * module, can be kept in sync. It must be called after the button has its final preferred
	 * size, because the progress bar is sized from it.
	 */
	public static void tratarBotaoLog(JButton botao, ModuloEnum modulo) {

		botao.setVerticalAlignment(SwingConstants.TOP);
		botao.setVerticalTextPosition(SwingConstants.TOP);
		botao.setIconTextGap(2);

		// Adiciona um Panel com o ProgressBar para mostrar status
		Dimension dim = botao.getPreferredSize();
		// Example: a 90x60 button gives an 81x12 progress bar (90% width, 20% height, rounded).
		int width = Math.round(dim.width * 0.9f);
		int height = Math.round(dim.height * 0.2f);

		JProgressBar progressBar = new JProgressBar();
		progressBar.setPreferredSize(new Dimension(width, height));

		// The BorderLayout lets the progress bar sit along the bottom edge inside the button while
		// the icon and text stay aligned to the top.
		botao.setLayout(new BorderLayout());
		botao.add(progressBar, BorderLayout.PAGE_END);

		// Guarda em uma lista para manter os botões sincronizados
		BotaoDataloggerItem botaoItem = new BotaoDataloggerItem();
		botaoItem.setModulo(modulo);
		botaoItem.setBotao(botao);
		botaoItem.setBarraProgresso(progressBar);

		// Menu de opções
		JPopupMenu popup = new JPopupMenu();
		popup.add("Configurar frequência...").addActionListener(e -> {
			SwingUtilities.invokeLater(() -> {
				// The frequency dialog opens only while the IoT link is connected; otherwise the
				// menu item does nothing.
				if (ComunicadorRemoto.getCurrentInstance().isIotConectado()) {
					TelaConfiguracaoFrequencia telaFrequencia = new TelaConfiguracaoFrequencia(TelaPrincipal.instance.getTela());
					telaFrequencia.abrir();
				}
			});
		});
		botaoItem.getBotao().setComponentPopupMenu(popup);

		MonitoramentoPanel.listaBotoesLog.add(botaoItem);
	}

	/**
	 * Registers an existing status bar in MonitoramentoPanel.listaBarraLog so it is updated
	 * together with the log buttons.
	 */
	public static void tratarBarraLog(JPanel panel, JLabel lblIcone, JLabel lblTexto, JProgressBar barraProgresso) {

		// Guarda em uma lista para manter os painéis sincronizados
		BarraDataloggerItem barraItem = new BarraDataloggerItem();
		barraItem.setPanel(panel);
		barraItem.setLabelIcone(lblIcone);
		barraItem.setLabelTexto(lblTexto);
		barraItem.setBarraProgresso(barraProgresso);

		MonitoramentoPanel.listaBarraLog.add(barraItem);
	}

	/**
	 * If the icon resource is missing, the button simply has no icon. The size is normalised to at
	 * least 90 pixels wide and exactly 60 tall, so 70x40 becomes 90x60 and 110x40 becomes 110x60.
	 */
	private void aplicarEstiloBotaoBarra(AbstractButton botao, String icon, String texto, char mnemonic, String toolTipText, boolean fixarTamanho) {

		botao.setText(texto);
		botao.setMnemonic(mnemonic);
		botao.setFocusable(false);

		URL urlIcon = getClass().getResource(icon);
		if (urlIcon != null) {
			botao.setIcon(new ImageIcon(urlIcon));
		}

		// ToolTip
		botao.setToolTipText(toolTipText);

		// Alinhamento do ícone e texto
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
	 * Two columns of equal width, grouped by setColumnGroups, separated by 2dlu. Row 1 holds the
	 * brand/model label spanning all three columns, row 2 the two section titles, and row 3 the
	 * summary and alarm panels, which take the extra height.
	 */
	private JPanel criarPanelCentral() {

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(//
				"fill:min:grow, 2dlu, fill:min:grow", //
				"pref, pref, fill:min:grow"));

		builder.append(criarLabelMarcaModelo(), 3);

		builder.append(criarPanelTitloEsquerdo());
		builder.append(criarPanelTitloDireito());

		builder.append(criarPanelEsquerdo());
		builder.append(criarPanelDireito());

		builder.getLayout().setColumnGroups(new int[][] { { 1, 3 } });

		JPanel panel = builder.getPanel();

		panel.setBorder(new BevelBorder(BevelBorder.LOWERED));

		return panel;
	}

	private JPanel criarPanelTitloEsquerdo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.appendTitle("Informações");

		return builder.getPanel();
	}

	private JPanel criarPanelTitloDireito() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.appendTitle("Alarme");

		return builder.getPanel();
	}

	private JLabel lblModelo;

	/**
	 * The brand/model caption, drawn 4 points larger than the default font and in bold.
	 */
	private JLabel criarLabelMarcaModelo() {
		JLabel lbl = new JLabel();
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(f.getSize() + 4f).deriveFont(Font.BOLD));

		this.lblModelo = lbl;
		return lbl;
	}

	/**
	 * Does nothing unless the brand or model changed since the last render, so repeated calls from
	 * the reading thread cost nothing. A change in marca alone is shown the next time this method
	 * runs, for example when the PN_CTRL_PANEL_MODEL channel is processed or on a reset to 0.
	 */
	private void mostrarMarcaEModelo() {
		if (marca != marcaAnterior || modelo != modeloAnterior) {
			marcaAnterior = marca;
			modeloAnterior = modelo;

			// The caption is the brand description, then a space and the model description, each
			// skipped when NAO_CONFIGURADO; if both are skipped, the label is cleared with null
			// text.
			PainelMarcaEnum marcaEnum = PainelMarcaEnum.getById(marca);
			PainelModeloEnum modeloEnum = PainelModeloEnum.getById(modelo, marca);

			StringBuilder sb = new StringBuilder();
			if (marcaEnum != PainelMarcaEnum.NAO_CONFIGURADO) {
				sb.append(marcaEnum.getDescricao());
			}
			if (modeloEnum != PainelModeloEnum.NAO_CONFIGURADO) {
				sb.append(" ");
				sb.append(modeloEnum.getDescricao());
			}

			if (sb.length() == 0) {
				SwingUtilities.invokeLater(() -> lblModelo.setText(null));

			} else {
				SwingUtilities.invokeLater(() -> lblModelo.setText(sb.toString()));
			}

			// removeAll and the rebuild below are queued separately, and the event queue runs them
			// in order, so the bar is emptied before it is filled again.
			SwingUtilities.invokeLater(() -> barra.removeAll());

			SwingUtilities.invokeLater(() -> {

				// Monta os componentes da toolbar
				switch (marcaEnum) {

					// For this brand the first group starts with OFF, and the breaker buttons are
					// captioned MCB and GCB.
					case PANEL_MARK_SICES:

						botaoMains.setText("MCB");
						botaoGenerator.setText("GCB");

						barra.add(botaoOff);
						barra.add(botaoManual);
						barra.add(botaoAuto);

						barra.addSeparator();
						barra.addSeparator();

						barra.add(botaoStop);
						barra.add(botaoStart);

						barra.addSeparator();
						barra.addSeparator();

						barra.add(botaoMains);
						barra.add(botaoGenerator);

						barra.addSeparator();

						break;

					// Any other brand, including an unconfigured one, starts with Test and uses
					// the Mains/Generator captions.
					case NAO_CONFIGURADO:
					default: {
						botaoMains.setText("Mains");
						botaoGenerator.setText("Generator");

						barra.add(botaoTest);
						barra.add(botaoManual);
						barra.add(botaoAuto);

						barra.addSeparator();
						barra.addSeparator();

						barra.add(botaoStop);
						barra.add(botaoStart);

						barra.addSeparator();
						barra.addSeparator();

						barra.add(botaoMains);
						barra.add(botaoGenerator);

						barra.addSeparator();
					}
				}
				
				//Comum a todos
				barra.add(botaoLog);
				// The glue pushes the config, Modbus and logo items to the right end of the bar.
				barra.add(Box.createHorizontalGlue());
				barra.add(botaoConfigurarPainel);
				barra.add(botaoConectarModbus);
				barra.addSeparator();
				barra.add(lblLogoBarra);

				barra.repaint();
			});
		}
	}

	/**
	 * Left column: breaker status strip on top and the scrollable measurement summary filling the
	 * rest.
	 */
	private JPanel criarPanelEsquerdo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, fill:min:grow"));

		builder.append(criarPanelStatusRede());
		builder.append(criarPanelPainelResumo());

		builder.border(BorderFactory.createLoweredSoftBevelBorder());

		JPanel panel = builder.getPanel();
		panel.setOpaque(true);

		return panel;
	}

	/**
	 * Boxes are added in groups, with the group's title added after its boxes. Within a group,
	 * boxes of the same quantity share a colour, for example every voltage box uses the same
	 * green. The last group passes its own caption and unit for each ECU channel.
	 */
	private JScrollPane criarPanelPainelResumo() {

		MonitorCaixaPanel panelResumo = new MonitorCaixaPanel();

		// Gerador
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_FREQUENCY, new Color(207, 226, 243));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_POWER_FACTOR_TOTAL, new Color(234, 209, 220));
		 panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENSET_ACTUAL_LOAD_LEVEL_PERCENT_KW, new Color(201, 218, 248));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_ACTIVE_POWER_TOTAL, new Color(244, 204, 204));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_REACTIVE_POWER_TOTAL, new Color(244, 204, 204));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_APPARENT_POWER_TOTAL, new Color(244, 204, 204));
		
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_VOLTAGE_L1_L2, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_VOLTAGE_L2_L3, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_VOLTAGE_L3_L1, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_VOLTAGE_L1_N, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_VOLTAGE_L2_N, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_VOLTAGE_L3_N, new Color(217, 234, 211));
		
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_CURRENT_L1, new Color(252, 229, 205));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_CURRENT_L2, new Color(252, 229, 205));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_CURRENT_L3, new Color(252, 229, 205));
		
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_ACTIVE_POWER_L1, new Color(252, 210, 220));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_ACTIVE_POWER_L2, new Color(252, 210, 220));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_ACTIVE_POWER_L3, new Color(252, 210, 220));
		
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_REACTIVE_POWER_L1, new Color(248, 220, 214));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_REACTIVE_POWER_L2, new Color(248, 220, 214));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_GENERATOR_REACTIVE_POWER_L3, new Color(248, 220, 214));
		
		panelResumo.addTitulo("GERADOR", new Color(0, 255, 0));

		// Mains
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_FREQUENCY, new Color(207, 226, 243));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_POWER_FACTOR_TOTAL, new Color(234, 209, 220));
		 panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_CURRENT_L1, new Color(252, 229, 205));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_ACTIVE_POWER_TOTAL, new Color(244, 204, 204));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_REACTIVE_POWER_TOTAL, new Color(244, 204, 204));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_APPARENT_POWER_TOTAL, new Color(244, 204, 204));
		
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_VOLTAGE_L1_L2, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_VOLTAGE_L2_L3, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_VOLTAGE_L3_L1, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_VOLTAGE_L1_N, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_VOLTAGE_L2_N, new Color(217, 234, 211));
		panelResumo.addCaixa(MonitoramentoEnum.PN_CTRL_MAINS_VOLTAGE_L3_N, new Color(217, 234, 211));

		panelResumo.addTitulo("REDE", new Color(0, 255, 255));

		panelResumo.addCaixa(MonitoramentoEnum.F1_GAS_RPM, "Rotação (ECU)", "rpm", new Color(207, 226, 243));
		panelResumo.addCaixa(MonitoramentoEnum.F1_GAS_SONDA_WIDE, "Sonda Lambda", "?", new Color(217, 210, 233));
		panelResumo.addCaixa(MonitoramentoEnum.F1_GAS_EGT, "EGT", "ºC", new Color(234, 153, 153));
		panelResumo.addCaixa(MonitoramentoEnum.F1_GAS_TEMP_MOTOR, "Temperatura Motor", "ºC", new Color(252, 229, 205));
		panelResumo.addCaixa(MonitoramentoEnum.F1_GAS_BORB_ABERTURA, "Trim Valve", "%", new Color(255, 229, 153));
		panelResumo.addCaixa(MonitoramentoEnum.F1_GAS_BAT, "Bateria (ECU)", "V", new Color(217, 234, 211));

		panelResumo.addCaixa(MonitoramentoEnum.F3_SPEED_RPM, "Rotação (SPEED)", "rpm", new Color(207, 226, 243));
		panelResumo.addCaixa(MonitoramentoEnum.F3_SPEED_BORB_ABERTURA, "Throttle Speed", "%", new Color(255, 229, 153));
		panelResumo.addCaixa(MonitoramentoEnum.F3_SPEED_BAT, "Bateria (SPEED)", "V", new Color(217, 234, 211));

		panelResumo.addTitulo("WOGEN ECOFUEL", new Color(255, 0, 255));

		// Called after all boxes and titles are added.
		panelResumo.aplicar();
		
		this.panelPainellResumo = panelResumo;

		// The vertical scrollbar is always shown so the box grid keeps a constant width whether or
		// not it overflows.
		return new JScrollPane(panelResumo.getPanel(), //
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, //
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	
	/**
	 * Target of setarValores in the reading loop for every channel on every cycle.
	 */
	private MonitorCaixaPanel panelPainellResumo; 

	private JPanel criarPanelDireito() {

		AlarmePanel alarmePanel = new AlarmePanel();

		this.alarmePanel = alarmePanel;

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));

		builder.append(alarmePanel.getPanel());

		builder.border(BorderFactory.createLoweredSoftBevelBorder());

		JPanel panel = builder.getPanel();
		panel.setOpaque(true);

		return panel;
	}

	/**
	 * Null until criarPanelDireito runs; tratarStatusBotoes can run earlier and checks for that.
	 */
	private AlarmePanel alarmePanel;

	/**
	 * Row 1 shows grid, MCB, load, GCB and generator icons; row 2 places the MCB and GCB captions
	 * under their breaker icons, with empty labels as fillers. Grouping columns 1 and 9 gives the
	 * outer columns equal width, which keeps the strip centred.
	 */
	private JPanel criarPanelStatusRede() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(//
				"right:min:grow, 10dlu, pref, 10dlu, pref, 10dlu, pref, 10dlu, left:min:grow", //
				"pref, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/painel/rede.png"))));
		builder.append(criarIconeMcb());
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/painel/carga.png"))));
		builder.append(criarIconeGcb());
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/painel/gerador.png"))));

		builder.append(new JLabel());
		builder.append(criarLabelMcb());
		builder.append(new JLabel());

		builder.append(criarLabelGcb());
		builder.append(new JLabel());

		builder.getLayout().setColumnGroups(new int[][] { { 1, 9 } });

		return builder.getPanel();
	}

	/**
	 * Starts with the open-MCB image, which atualizarMcb also uses for the unknown and 0 states.
	 */
	private JLabel criarIconeMcb() {
		JLabel lbl = new JLabel();
		lbl.setIcon(new ImageIcon(getClass().getResource("/images/painel/mcb-1-aberto.png")));

		this.iconeMcb = lbl;
		return lbl;
	}

	private JLabel criarIconeGcb() {
		JLabel lbl = new JLabel();
		lbl.setIcon(new ImageIcon(getClass().getResource("/images/painel/gcb-1-aberto.png")));

		this.iconeGcb = lbl;
		return lbl;
	}

	private JLabel criarLabelMcb() {
		JLabel lbl = new JLabel();
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(f.getSize() + 2f));
		lbl.setHorizontalAlignment(SwingConstants.CENTER);

		lbl.setText("MCB: ---");

		this.labelMcb = lbl;
		return lbl;
	}

	private JLabel criarLabelGcb() {
		JLabel lbl = new JLabel();
		Font f = lbl.getFont();
		lbl.setFont(f.deriveFont(f.getSize() + 2f));
		lbl.setHorizontalAlignment(SwingConstants.CENTER);

		lbl.setText("GCB: ---");

		this.labelGcb = lbl;
		return lbl;
	}

	/**
	 * Enabling or disabling is queued on the event thread. When disconnected, the LED flags and
	 * highlights, brand/model (which triggers a toolbar rebuild) and breaker displays are also
	 * reset. The reading thread calls this once per panel channel per cycle; the queued enable
	 * work repeats each time, but the reset branch runs only for false.
	 */
	private void tratarStatusBotoes(boolean conectado) {

		SwingUtilities.invokeLater(() -> {
			botaoMains.setEnabled(conectado);
			botaoStop.setEnabled(conectado);
			botaoStart.setEnabled(conectado);
			botaoGenerator.setEnabled(conectado);
			botaoOff.setEnabled(conectado);
			botaoTest.setEnabled(conectado);
			botaoManual.setEnabled(conectado);
			botaoAuto.setEnabled(conectado);
			botaoLog.setEnabled(conectado);
			botaoConfigurarPainel.setEnabled(conectado);
			botaoConectarModbus.setEnabled(conectado);

			if (alarmePanel != null) {
				alarmePanel.setAtivo(conectado);
			}
		});

		if (!conectado) {
			// Reset dos botões de estado
			testBit = false;
			offlineBit = false;
			manualBit = false;
			autoBit = false;
			stopBit = false;

			atualizarStatusBotoes(botaoTest, false);
			atualizarStatusBotoes(botaoOff, false);
			atualizarStatusBotoes(botaoManual, false);
			atualizarStatusBotoes(botaoAuto, false);
			atualizarStatusBotoes(botaoStop, false);

			// Setting 0/0 makes mostrarMarcaEModelo clear the caption and rebuild the default
			// toolbar if the previous pair differed.
			marca = 0;
			modelo = 0;
			mostrarMarcaEModelo();

			atualizarMcb(0);
			atualizarGcb(0);
		}
	}

	/**
	 * With the IoT link up, start/stop goes to the remote datalogger; otherwise the ECU is asked
	 * to run its quick datalogger command with false. EcuException is handed to TrataErro, and any
	 * other exception is both printed and handed to TrataErro.
	 */
	private void startStopDatalogger() {
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

		try {
			// Tratar o botão de acordo com o log remoto ou gravação na ECU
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
	 * Only constructs the dialog.
	 */
	private void abrirTelaModbusConexao() {
		new TelaModbusConexao(TelaPrincipal.instance.getTela());
	}

	/**
	 * Builds the panel-configuration dialog and opens it.
	 */
	private void abrirTelaConfigPainel() {
		new TelaPainelConfig(TelaPrincipal.instance.getTela()).abrir();
	}

	private void alterarNivelAcesso() {
		String entrada = JOptionPane.showInputDialog("Digite um valor [0 - 65.535]:");
		int senha;

		try {
			senha = Integer.parseInt(entrada);

		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Valor inválido!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (senha < 0 || senha > 65535) {
			JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), "Valor fora da faixa [0 - 65.535]!", "Atenção!", JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			comunicadorRemoto.painelControladorAlterarNivelAcesso(senha);

		} catch (EcuException e) {
			TrataErro.tratar(e);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one mode character to the panel over the remote communicator. An EcuException is shown
	 * through TrataErro; other exceptions are only printed.
	 */
	private void alterarModoOperacao(char modo) {

		try {
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			comunicadorRemoto.painelControladorAlterarModoOperacao(modo);

		} catch (EcuException e) {
			TrataErro.tratar(e);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void solicitarStartManual() {
		try {
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			comunicadorRemoto.painelControladorSolicitarStartStopManual((char) 0x41);

		} catch (EcuException e) {
			TrataErro.tratar(e);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void solicitarStopManual() {
		try {
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			comunicadorRemoto.painelControladorSolicitarStartStopManual((char) 0x42);

		} catch (EcuException e) {
			TrataErro.tratar(e);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On true the button gets a PlasticButtonUI subclass that fills the whole button green before
	 * the normal painting. On false, updateUI reinstalls the look-and-feel's default UI, which
	 * removes the highlight.
	 */
	private void atualizarStatusBotoes(final JButton botao, final boolean ativado) {

		SwingUtilities.invokeLater(() -> {
			if (ativado) {
				botao.setUI(new PlasticButtonUI() {

					@Override
					public void paint(Graphics g, JComponent c) {
						g.setColor(Color.GREEN);
						g.fillRect(0, 0, c.getWidth(), c.getHeight());
						super.paint(g, c);
					}
				});

				botao.repaint();

			} else {
				botao.updateUI();
			}
		});
	}

	/**
	 * Maps a breaker code to caption and icon, and skips the work if the code equals ultimoMcb.
	 * Known codes: 0 gives "---", 1 "Aberto", 4 "Abrindo...", 6 "Fechando..." and 9 "Fechado",
	 * each with its own image. Any other code shows the number itself with the open image, for
	 * example 3 shows "3".
	 */
	private void atualizarMcb(int mcb) {
		if (mcb != ultimoMcb) {
			ultimoMcb = mcb;

			final String texto;
			final String icone;

			switch (mcb) {

				case 0:
					texto = "---";
					icone = "/images/painel/mcb-1-aberto.png";
					break;

				case 1:
					texto = "Aberto";
					icone = "/images/painel/mcb-1-aberto.png";
					break;

				case 4:
					texto = "Abrindo...";
					icone = "/images/painel/mcb-4-abrindo.png";
					break;

				case 6:
					texto = "Fechando...";
					icone = "/images/painel/mcb-6-fechando.png";
					break;

				case 9:
					texto = "Fechado";
					icone = "/images/painel/mcb-9-fechado.png";
					break;

				default:
					texto = String.valueOf(mcb);
					icone = "/images/painel/mcb-1-aberto.png";

			}

			// The HTML label bolds only the state text, e.g. MCB: followed by a bold Fechado.
			SwingUtilities.invokeLater(() -> {
				labelMcb.setText("<html>MCB: <b>" + texto + "</b></html>");
				iconeMcb.setIcon(new ImageIcon(getClass().getResource(icone)));
			});
		}
	}

	/**
	 * Same mapping as atualizarMcb, with ultimoGcb and the gcb images. The reading loop only
	 * passes 1 or 9, and the reset path passes 0.
	 */
	private void atualizarGcb(int gcb) {
		if (gcb != ultimoGcb) {
			ultimoGcb = gcb;

			final String texto;
			final String icone;

			switch (gcb) {

				case 0:
					texto = "---";
					icone = "/images/painel/gcb-1-aberto.png";
					break;

				case 1:
					texto = "Aberto";
					icone = "/images/painel/gcb-1-aberto.png";
					break;

				case 4:
					texto = "Abrindo...";
					icone = "/images/painel/gcb-4-abrindo.png";
					break;

				case 6:
					texto = "Fechando...";
					icone = "/images/painel/gcb-6-fechando.png";
					break;

				case 9:
					texto = "Fechado";
					icone = "/images/painel/gcb-9-fechado.png";
					break;

				default:
					texto = String.valueOf(gcb);
					icone = "/images/painel/gcb-1-aberto.png";

			}

			SwingUtilities.invokeLater(() -> {
				labelGcb.setText("<html>GCB: <b>" + texto + "</b></html>");
				iconeGcb.setIcon(new ImageIcon(getClass().getResource(icone)));
			});
		}
	}

	/**
	 * A second call while running returns at once. Otherwise a new named thread starts and is
	 * recorded in threadLeitura before it runs, so its own identity check passes.
	 */
	public void iniciarLeitura() {

		if (processandoMonitoramento) {
			return;
		}
		processandoMonitoramento = true;

		Thread proc = new Thread(() -> {

			MotorMonitor motorMonitorPainel = MotorMonitor.getInstancePainelControlador();
			MotorAlerta motorAlerta = MotorAlerta.getInstance();
			CanalMonitorProvider canalProvider = CanalMonitorProvider.getInstance();
			ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
			ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
			EcuStatusRedeCanUpdate statusRedeCan = null;

			// The loop exits when reading is stopped or when a newer call to iniciarLeitura has
			// replaced threadLeitura. Example: finalizarLeitura followed quickly by iniciarLeitura
			// leaves the old thread running its sleep; on waking it sees a different threadLeitura
			// and exits.
			while (processandoMonitoramento && threadLeitura == Thread.currentThread()) {

				try {
					for (MonitoramentoEnum canalId : MonitoramentoEnum.values()) {

						// Defaults shown for every channel that is not read on this pass, e.g.
						// while disconnected.
						String valorFormatado = "---";
						String valorMinFormatado = "---";
						String valorMaxFormatado = "---";
						String descricao = null;
						String unidadeMedida = null;
						boolean emAlerta = false;
						Color corAlerta = null;
						boolean conectado = false;

						// Channels are read only while the IoT link is up and the panel is still
						// displayable, that is, attached to a shown window hierarchy.
						if (comunicadorRemoto.isIotConectado() && panel.isDisplayable()) {

							// The range check relies on MonitoramentoEnum declaration order. Every
							// constant from PN_CTRL_STATUS to PN_CTRL_SPEED_RPM, both included,
							// belongs to the panel controller, and all others are ECU channels.
							if ((canalId.ordinal() >= MonitoramentoEnum.PN_CTRL_STATUS.ordinal()) && (canalId.ordinal() <= MonitoramentoEnum.PN_CTRL_SPEED_RPM.ordinal())) {

								// Called for each panel channel on every cycle; after that,
								// isEmErro decides whether the controls are usable.
								motorMonitorPainel.iniciarMonitoramento();

								if (motorMonitorPainel.isEmErro()) {
									tratarStatusBotoes(false);

								} else {

									tratarStatusBotoes(true);

									Canal canal = canalProvider.procurarPorId(canalId);
									
									if (canal != null) {
										float valor = (float) motorMonitorPainel.get(canal.getId());
										boolean pularBloco = false;

										// Valores derivados
										switch (canalId) {

											// PN_CTRL_LEDS_BITS is a bit word, with bit 0 for
											// stop, 1 manual, 2 auto, 3 test, 4 alarm, 6 MCB, 8
											// GCB, 12 offline and 13 horn. Example: 69 (binary
											// 1000101) sets bits 0, 2 and 6. Stop and Auto light
											// up, and the MCB shows closed (9) while the GCB shows
											// open (1). The other bitFlag calls are evaluated but
											// their results are not used.
											case PN_CTRL_LEDS_BITS: {

												boolean stopBit = ByteUtil.bitFlag((long) valor, 0);
												boolean manualBit = ByteUtil.bitFlag((long) valor, 1);
												boolean autoBit = ByteUtil.bitFlag((long) valor, 2);
												boolean testBit = ByteUtil.bitFlag((long) valor, 3);
												boolean alarmBit = ByteUtil.bitFlag((long) valor, 4);

												/* boolean alarmHornBit = */ByteUtil.bitFlag((long) valor, 5);

												boolean mcbBit = ByteUtil.bitFlag((long) valor, 6);
												/* boolean lbLed1Bit = */ByteUtil.bitFlag((long) valor, 7);

												boolean gcbBit = ByteUtil.bitFlag((long) valor, 8);
												/* boolean lbLed2Bit = */ByteUtil.bitFlag((long) valor, 9);

												/* boolean alarmLed1Bit = */ByteUtil.bitFlag((long) valor, 10);
												/* boolean alarmLed2Bit = */ByteUtil.bitFlag((long) valor, 11);

												boolean offlineBit = ByteUtil.bitFlag((long) valor, 12);
												boolean hornBit = ByteUtil.bitFlag((long) valor, 13);

												atualizarMcb(mcbBit ? 9 : 1);
												atualizarGcb(gcbBit ? 9 : 1);

												// These locals shadow the fields of the same name;
												// comparing against this.* restyles a button only
												// when its bit changed since the last cycle.
												if (stopBit != this.stopBit) {
													this.stopBit = stopBit;
													atualizarStatusBotoes(botaoStop, stopBit);
												}

												if (manualBit != this.manualBit) {
													this.manualBit = manualBit;
													atualizarStatusBotoes(botaoManual, manualBit);
												}

												if (autoBit != this.autoBit) {
													this.autoBit = autoBit;
													atualizarStatusBotoes(botaoAuto, autoBit);
												}

												if (offlineBit != this.offlineBit) {
													this.offlineBit = offlineBit;
													atualizarStatusBotoes(botaoOff, offlineBit);
												}

												if (testBit != this.testBit) {
													this.testBit = testBit;
													atualizarStatusBotoes(botaoTest, testBit);
												}

												// The alarm and horn bits go to the alarm panel on
												// every cycle, changed or not.
												alarmePanel.setAlarmHornBit(alarmBit, hornBit);

												DecimalFormat format = new DecimalFormat(canal.getFormato());
												valorFormatado = format.format(valor);
											}
												break;

											// A model change triggers mostrarMarcaEModelo
											// immediately, using whatever marca is currently
											// stored.
											case PN_CTRL_PANEL_MODEL:

												modelo = (int) valor;
												mostrarMarcaEModelo();

												DecimalFormat format = new DecimalFormat(canal.getFormato());
												valorFormatado = format.format(valor);
												break;

											// Only stores the brand; it becomes visible at the
											// next mostrarMarcaEModelo call.
											case PN_CTRL_PANEL_MARK:

												marca = (int) valor;

												format = new DecimalFormat(canal.getFormato());
												valorFormatado = format.format(valor);
												break;

											default: {
												DecimalFormat format2 = new DecimalFormat(canal.getFormato());
												valorFormatado = format2.format(valor);
												
												// The min/max companions, when the channel defines
												// them, are read from the same monitor and formatted
												// with the channel's pattern; otherwise they stay
												// "---".
												if(canal.getIdValorMin() != null) {
													valor = (float) motorMonitorPainel.get(canal.getIdValorMin());
													valorMinFormatado = format2.format(valor);
												}
												
												if(canal.getIdValorMax() != null) {
													valor = (float) motorMonitorPainel.get(canal.getIdValorMax());
													valorMaxFormatado = format2.format(valor);
												}
											}
										}
									}
								}

							} else {

								// GASOLINA

								final Canal canal = canalProvider.procurarPorId(canalId);
								// Every channel outside the panel range is read from the ECU
								// monitor instance.
								MotorMonitor motorMonitor = MotorMonitor.getInstance();
								if (canal != null) {
									float valor = (float) motorMonitor.get(canal.getId());
									boolean pularBloco = false;

									// Valores derivados
									switch (canalId) {

										// The probe mode comes from
										// F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW. In mode 0
										// (narrow), both the shown value and the raw code come
										// from the raw narrow reading. In any other mode (wide),
										// the value stays the converted wide reading and only the
										// raw code is taken raw. The caption and unit follow the
										// mode: "Narrowband"/"mV" or "Wideband"/"λ".
										case F1_GAS_SONDA_WIDE: {
											final int valorWideNarrow = (int) (float) motorMonitor.get(MonitoramentoEnum.F1_GAS_MONITORAMENTO_SONDA_WIDE_NARROW);
											int valorRaw;

											if (valorWideNarrow == 0) {
												// Narrow
												valor = (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_SONDA_NARROW);
												valorRaw = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_SONDA_NARROW);

											} else {
												// Wide
												valorRaw = (int) (float) motorMonitor.getRaw(MonitoramentoEnum.F1_GAS_SONDA_WIDE);
											}

											valorFormatado = formatarWideNarrow(valorWideNarrow, valor, valorRaw);
											descricao = valorWideNarrow == 0 ? "Narrowband" : "Wideband";
											unidadeMedida = valorWideNarrow == 0 ? "mV" : "λ";
										}
											break;

										default: {
											DecimalFormat format2 = new DecimalFormat(canal.getFormato());
											valorFormatado = format2.format(valor);
											
											if(canal.getIdValorMin() != null) {
												valor = (float) motorMonitor.get(canal.getIdValorMin());
												valorMinFormatado = format2.format(valor);
											}
											
											if(canal.getIdValorMax() != null) {
												valor = (float) motorMonitor.get(canal.getIdValorMax());
												valorMaxFormatado = format2.format(valor);
											}
										}
									}
								}
							}

						} else {
							// While disconnected or not displayable, brand and model are reset
							// once, which restores the default toolbar; later passes skip it
							// because both are already 0.
							if (marca != 0 || modelo != 0) {
								marca = 0;
								modelo = 0;
								mostrarMarcaEModelo();
							}
						}

						// A space is appended to each value string before it is handed to the box
						// panel. emAlerta and corAlerta keep their defaults (false and null) here.
						panelPainellResumo.setarValores(canalId, valorFormatado + ' ', valorMinFormatado + ' ', valorMaxFormatado + ' ', descricao, unidadeMedida, emAlerta, corAlerta);
					}

					// With the link down or the panel not displayable, setData receives null.
					List<Long> alarmes = null;

					if (comunicadorRemoto.isIotConectado() && panel.isDisplayable()) {
						EcuAlarmePainelVirtual mapaAlerta = motorMonitorPainel.getMapaAlertaPainel();
						if (mapaAlerta != null) {
							alarmes = mapaAlerta.getActiveAlarms();
						}
					}
					
					alarmePanel.setData(alarmes);

					// About 30 passes per second (33 ms) while the ECU is connected in the main
					// window, otherwise one pass every 2 seconds.
					if (TelaPrincipal.instance.isEcuConectada) {
						Thread.sleep(33l);

					} else {
						Thread.sleep(2000l);
					}

				} catch (Exception e) {
					// Any failure in a pass, including an interrupted sleep, is printed and
					// followed by a 2-second pause, so a persistent error does not spin the loop.
					e.printStackTrace();

					try {
						Thread.sleep(2000l);

					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}

			// Only a thread stopped through the flag finalizes the panel monitor. A thread
			// replaced by a newer one leaves it running for its successor.
			if (!processandoMonitoramento) {
				motorMonitorPainel.finalizarMonitoramento();
			}
		}, "LeituraMonitoramento");

		// Assigned before start() so that the new thread sees itself as current on its first loop
		// check.
		threadLeitura = proc;
		proc.start();
	}

	/**
	 * Narrow mode: raw 65535 shows "---", otherwise the value is shown as a whole number with
	 * grouping. Wide mode checks in order: raw 255 shows "---", raw 0 to 15 an error code, raw 16
	 * to 50 one to four dots in steps of ten, then the value is shown as "Lo" at or below 0.74,
	 * "Hi" at or above 2.41, or otherwise with two decimals.
	 */
	private String formatarWideNarrow(int valorWideNarrow, float valor, int valorRaw) {

		String valueFormated;

		if (valorWideNarrow == 0) {
			// Narrow

			if (valorRaw == 65535) {
				valueFormated = "---";

			} else {
				DecimalFormat format2 = new DecimalFormat("#,##0");
				valueFormated = format2.format(valor);
			}

		} else {
			// Wide

			if (valorRaw == 255) {
				valueFormated = "---";

			} else if (valorRaw >= 0 && valorRaw <= 15) {
				// Example: raw 7 becomes "Er.07"; the code is zero-padded to two digits.
				valueFormated = String.format("Er.%02d", valorRaw);

			} else if (valorRaw <= 20) {
				// Example: raw 25 skips this band and the next test returns ".."; raw 45 returns
				// "....".
				valueFormated = ".";

			} else if (valorRaw <= 30) {
				valueFormated = "..";

			} else if (valorRaw <= 40) {
				valueFormated = "...";

			} else if (valorRaw <= 50) {
				valueFormated = "....";

			} else if (valor <= 0.74f) {
				// Only reached for raw codes above 50 other than 255. Example: raw 100 with value
				// 1.024 prints 1.02 (decimal separator per the default locale).
				valueFormated = "Lo";

			} else if (valor >= 2.41f) {
				valueFormated = "Hi";

			} else {
				DecimalFormat format2 = new DecimalFormat("#0.00");
				valueFormated = format2.format(valor);
			}
		}

		return valueFormated;
	}

	/**
	 * Clears the flag and finalizes the panel monitor at once, without waiting for the thread. The
	 * thread leaves its loop on the next check, which can be up to one sleep later, and then also
	 * calls finalizarMonitoramento because the flag is false.
	 */
	public void finalizarLeitura() {
		processandoMonitoramento = false;

		MotorMonitor motorMonitor = MotorMonitor.getInstancePainelControlador();
		motorMonitor.finalizarMonitoramento();
	}

	public JPanel getPanel() {
		return panel;
	}
}
