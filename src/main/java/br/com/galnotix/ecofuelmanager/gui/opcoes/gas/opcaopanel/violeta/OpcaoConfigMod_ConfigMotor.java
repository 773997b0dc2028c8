/*
 * Builds a Swing options panel for engine setup, where each control is tied to a MapaEnum entry
 * through setCampoMapa and laid out with JGoodies form builders. Change triggers registered with
 * setGatilhoAteracaoValor call the tratar* methods. These methods read the current cylinder count,
 * rotation-reading mode, coil type and ignition mode, then show or hide dependent rows and enable
 * or disable combo items. The criar* methods store each control in a field, and the tratar*
 * methods later read those same fields, so one method's output becomes another's input. The two
 * temperature fields push each other so that cold always stays below hot. eventoCarregar only
 * syncs whether the custom throttle panel is visible.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.RodaFonicaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoBobinaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.TipoIgnicaoEnum;
import br.com.galnotix.ecofuelmanager.gui.borboletacustom.TelaBorboletaCustomLoad;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCilindro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDenteSincronismoConfig;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.forms.util.DefaultUnitConverter;

import java.awt.Dimension;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Options page under "Configurações do Módulo", drawn in the violet item colour; its content comes
 * from the criarPanelConteudo override.
 */
@SuppressWarnings("serial")
public class OpcaoConfigMod_ConfigMotor extends PanelOpcao {
	/**
	 * Cylinder count; tratarLeituraRotacao, tratarRodaFonicaDentes, tratarDenteSincronismo,
	 * tratarTipoBobina and tratarModoIgnicao all branch on it.
	 */
	private TxtInt				txtCilindros;
	/**
	 * Its value is used as an index into LeituraRotacaoEnum.values(), so it must stay within that
	 * enum's range.
	 */
	private ComboCampo			cboLeituraRotacao;
	/**
	 * Its item list is filtered and reordered by tratarRodaFonicaDentes, and its value is used as
	 * an index into RodaFonicaEnum.values().
	 */
	private ComboCampo			cboRodaFonicaDentes;
	private TxtInt				txtDenteSincronismo;
	private TxtDouble			txtAjusteFino;
	private ComboCampo			cboBordaRpm;
	private ComboCampo			cboTipoBobina;
	private ComboCampo			cboModoIgnicao;
	private TxtInt				txtTempMotorFrio;
	private TxtInt				txtTempMotorQuente;

	/**
	 * Shown only when rotation is read on the rack (cremalheira).
	 */
	private TxtInt				txtDentesCremalheira;

	/**
	 * These three phase-sensor controls are shown or hidden together by tratarFaseCheck.
	 */
	private TxtInt				txtDenteFaseCheck;
	private ComboCampo			cboEstadoPinoFaseSync;
	private ComboCampo			cboAguardarSyncFase;

	private TxtInt				txtConsiderarLentaAte;
	private TxtInt				txtRotacaoNominal;

	private ComboCampo			cboTipoAtuador;
	private ComboCampo			cboBorboleta;
	/**
	 * Visible only while cboBorboleta holds 0, the "Customizado" item.
	 */
	private JPanel				panelBorboletaCustomizada;
	/**
	 * Advanced actuator parameters, placed inside panelBorboletaCustomizada.
	 */
	private TxtInt				txtEtpsProporcional;
	private TxtInt				txtEtpsIntegrativo;
	private TxtInt				txtEtpsDerivativo;
	private TxtInt				txtEtpsDeadband;
	private TxtInt				txtEtpsMolaFechar;
	private TxtInt				txtEtpsMolaAbrir;
	private TxtInt				txtEtpsMaxForcaAbrir;
	private TxtInt				txtEtpsMaxForcaFechar;
	private TxtInt				txtEtpsPassos;
	private TxtInt				txtEtpsTempoPid;
	private TxtInt				txtEtpsMaxIntegrativo;
	private TxtInt				txtEtpsMinIntegrativo;

	/**
	 * Info note placed under the rack-teeth row, shown and hidden with that row.
	 */
	private JPanel				panelAvisoCremalheira;

	/**
	 * Five columns: a right-aligned 260dlu label column, a gap, the control column, a gap and a
	 * 160dlu unit column. A span of 3 covers control, gap and unit, and a span of 5 covers the
	 * whole row. The custom throttle panel uses the same spec so its columns line up with the main
	 * form.
	 */
	private final String		LAYOUT_POSITION			= "right:260dlu, 4dlu, pref, 4dlu, 160dlu";

	/**
	 * Row labels are kept as fields so the tratar* methods can hide them along with their
	 * controls.
	 */
	private JLabel				lblRodaFonicaDentes;
	/**
	 * Each *Espaco label is an empty spacer row above a conditional row, hidden together with it.
	 */
	private JLabel				lblRodaFonicaDentesEspaco;
	private JLabel				lblDenteSincronismo;
	private JLabel				lblDenteSincronismoEspaco;
	private JLabel				lblAjusteFino;
	private JLabel				lblAjusteFinoEspaco;
	private JLabel				lblAjusteFinoUnit;
	private JLabel				lblDentesCremalheira;
	private JLabel				lblDentesCremalheiraEspaco;
	private JLabel				lblTipoBobina;
	private JLabel				lblTipoBobinaEspaco;
	private JLabel				lblModoIgnicao;
	private JLabel				lblModoIgnicaoEspaco;
	private JLabel				lblDenteFaseCheck;
	private JLabel				lblDenteFaseCheckEspaco;
	private JLabel				lblEstadoPinoFaseSync;
	private JLabel				lblEstadoPinoFaseSyncEspaco;
	private JLabel				lblAguardarSyncFase;
	private JLabel				lblAguardarSyncFaseEspaco;

	/**
	 * Passes the section title, the page title and the colour to PanelOpcao.
	 */
	public OpcaoConfigMod_ConfigMotor() {
		super("Configurações do Módulo", "Configurar motor", ItemOpcaoCor.VIOLETA);
	}

	/**
	 * Wraps the configuration form in a single pref column with top-aligned rows and the standard
	 * dialog border.
	 */
	@Override
	protected JPanel criarPanelConteudo() {
		FormLayout layout = new FormLayout("pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.defaultRowSpec(RowSpec.decode("top:pref"));
		builder.append(criarPanelConfig());
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	/**
	 * Appends rows in display order. Labels given as strings get no field, so those rows can never
	 * be hidden.
	 */
	private JPanel criarPanelConfig() {
		// All spacers are created up front because each one is appended before its row and stored
		// for later hiding.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

		lblRodaFonicaDentesEspaco = getLabelMargin(builder);
		lblDenteSincronismoEspaco = getLabelMargin(builder);
		lblAjusteFinoEspaco = getLabelMargin(builder);
		lblDentesCremalheiraEspaco = getLabelMargin(builder);
		lblTipoBobinaEspaco = getLabelMargin(builder);
		lblModoIgnicaoEspaco = getLabelMargin(builder);
		lblDenteFaseCheckEspaco = getLabelMargin(builder);
		lblEstadoPinoFaseSyncEspaco = getLabelMargin(builder);
		lblAguardarSyncFaseEspaco = getLabelMargin(builder);

		builder.append("Número de cilindros", criarCampoCilindros(), new JLabel());
		builder.append("Leitura da rotação", criarComboLeituraRotacao(), 3);

		// With a zero line gap, the 3dlu spacer row supplies the spacing above each conditional
		// row. Hiding the spacer with the row removes the gap as well, so no empty strip is left.
		builder.lineGapSize(Sizes.ZERO);
		builder.append(lblRodaFonicaDentesEspaco);
		// nextRow moves past the spacer's row, so the label that follows starts a fresh row in
		// column one.
		builder.nextRow();
		builder.append(lblRodaFonicaDentes = new JLabel("Tipo de Roda fônica"));
		builder.append(criarComboRodaFonicaDentes(), 3);

		builder.append(lblDenteSincronismoEspaco);
		builder.nextRow();
		builder.append(lblDenteSincronismo = new JLabel("Dente de sincronismo do PMS do cilindro #1 na roda fônica"), criarCampoDenteSincronismo(), new JLabel());

		builder.append(lblAjusteFinoEspaco);
		builder.nextRow();
		builder.append(lblAjusteFino = new JLabel("Ajuste Fino no ponto de ignição"), criarCampoAjusteFino(), lblAjusteFinoUnit = new JLabel("ºAPMS"));

		builder.append(lblDentesCremalheiraEspaco);
		builder.nextRow();
		builder.append(lblDentesCremalheira = new JLabel("Número de dentes na Cremalheira"), criarCampoDentesCremalheira(), new JLabel());
		// Spans all five columns so the note sits on its own row under the teeth count.
		builder.append(criarPanelAvisoCremalheira(), 5);

		// The normal 3dlu gap returns for rows that are always visible.
		builder.lineGapSize(Sizes.DLUX3);
		builder.append("Sincronismo da leitura do sinal do sensor de rotação", criarComboBordaRpm(), 3);

		// Zero gap again for the conditional ignition and phase rows, each led by its own spacer.
		builder.lineGapSize(Sizes.ZERO);
		builder.append(lblTipoBobinaEspaco);
		builder.nextRow();
		builder.append(lblTipoBobina = new JLabel("Tipo das bobinas de ignição"));
		builder.append(criarComboTipoBonia(), 3);

		builder.append(lblModoIgnicaoEspaco);
		builder.nextRow();
		builder.append(lblModoIgnicao = new JLabel("Modo de operação da ignição"));
		builder.append(criarComboModoIgnicao(), 3);

		builder.append(lblDenteFaseCheckEspaco);
		builder.nextRow();
		builder.append(lblDenteFaseCheck = new JLabel("Dente da roda fônica para executar a leitura do sinal do sensor de FASE"), criarCampoDenteFaseCheck(),
				new JLabel());

		builder.append(lblEstadoPinoFaseSyncEspaco);
		builder.nextRow();
		builder.append(lblEstadoPinoFaseSync = new JLabel("Nível do sinal de sensor de FASE esperado para aceitar o sincronismo"));
		builder.append(criarComboEstadoPinoFaseSync(), 3);

		builder.append(lblAguardarSyncFaseEspaco);
		builder.nextRow();
		builder.append(lblAguardarSyncFase = new JLabel("Aguardar sincronismo do sensor de FASE antes de iniciar centelhas de ignição?"), criarComboAguardarSyncFase(),
				new JLabel());

		// Back to the 3dlu gap for the idle, nominal speed and temperature rows, which are never
		// hidden.
		builder.lineGapSize(Sizes.DLUX3);
		builder.append("Considerar que o motor está em marcha lenta até", criarCampoConsiderarLentaAte(), new JLabel("rpm"));
		builder.append("Rotação nominal de operação do motor", criarCampoRotacaoNominal(), new JLabel("rpm"));
		builder.append("Considerar que o motor está frio até", criarCampoTempMotorFrio(), new JLabel("ºC"));
		builder.append("Considerar que o motor está quente se acima de", criarCampoTempMotorQuente(), new JLabel("ºC"));
		builder.append(criarPanelAvisoTemperatura(), 5);
		builder.append("Tipo de TBI instalado como TRIM VALVE", criarComboBorboleta(), 3);

		// Hidden at creation, and shown only by tratarPanelBorboletaCustomizada.
		builder.append(criarPanelBorboletaCustomizada(), 5);

		return builder.getPanel();
	}

	/**
	 * Converts 3 horizontal dialog units to pixels for the builder's panel, which depends on its
	 * font. The result is a square empty label that acts as a 3dlu vertical spacer in the zero-gap
	 * rows.
	 */
	private JLabel getLabelMargin(DefaultFormBuilder builder) {
		int tamanhoEspacos = DefaultUnitConverter.getInstance().dialogUnitXAsPixel(3, builder.getPanel());
		JLabel lbl = new JLabel();
		lbl.setPreferredSize(new Dimension(tamanhoEspacos, tamanhoEspacos));
		return lbl;
	}

	/**
	 * The trigger runs in dependency order. tratarLeituraRotacao updates which reading modes are
	 * allowed before the wheel list is filtered. tratarRodaFonicaDentes settles the wheel before
	 * tratarDenteSincronismo reads it. tratarTipoBobina settles the coil before tratarModoIgnicao
	 * reads it.
	 */
	private TxtInt criarCampoCilindros() {
		TxtInt txt = new TxtCilindro().setCampoMapa(MapaEnum.GAS_CONFIG_CILINDROS);
		txt.setGatilhoAteracaoValor(() -> {
			tratarLeituraRotacao();
			tratarRodaFonicaDentes();
			tratarDenteSincronismo();
			tratarAjusteFino();
			tratarTipoBobina();
			tratarModoIgnicao();
		});
		this.txtCilindros = txt;
		return txt;
	}

	/**
	 * Items 0 to 2 map to LeituraRotacaoEnum by index. A change re-evaluates every row that
	 * depends on the reading mode, ending with the phase-sensor rows, which read the ignition mode
	 * that tratarModoIgnicao has just set.
	 */
	private ComboCampo criarComboLeituraRotacao() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO);
		cbo.setModel(new ComboCampoModel("No virabrequim", "No comando", "Na cremalheira"));
		cbo.setGatilhoAteracaoValor(() -> {
			tratarRodaFonicaDentes();
			tratarDenteSincronismo();
			tratarAjusteFino();
			tratarDentesCremalheira();
			tratarTipoBobina();
			tratarModoIgnicao();
			tratarFaseCheck();
		});
		this.cboLeituraRotacao = cbo;
		return cbo;
	}

	/**
	 * Six items indexed by RodaFonicaEnum. The two "PMS Sync" texts are rewritten with the
	 * cylinder count by tratarRodaFonicaDentes. A new wheel changes the sync-tooth setup.
	 */
	private ComboCampo criarComboRodaFonicaDentes() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_RODA_FONICA_DENTES);
		ComboCampoModel model = new ComboCampoModel("60-2", "PMS Sync", "36-1", "Cremalheira", "36-2", "PMS Sync Atrasa");
		cbo.setModel(model);
		cbo.setGatilhoAteracaoValor(this::tratarDenteSincronismo);
		this.cboRodaFonicaDentes = cbo;
		return cbo;
	}

	/**
	 * Typed as TxtInt, but tratarDenteSincronismo casts it back to TxtDenteSincronismoConfig to
	 * pass it the wheel context.
	 */
	private TxtInt criarCampoDenteSincronismo() {
		TxtInt txt = new TxtDenteSincronismoConfig().setCampoMapa(MapaEnum.GAS_CONFIG_DENTE_SINCRONISMO);
		this.txtDenteSincronismo = txt;
		return txt;
	}

	/**
	 * Limited to -20..20 in 0.25 steps and shown with two decimals, so 1.5 displays as 1.50. It is
	 * stored under GAS_CALIB_CALIB_PONTO, a calibration entry, although it sits on this
	 * configuration page.
	 */
	private TxtDouble criarCampoAjusteFino() {
		TxtDouble txt = new TxtDouble(2, 2).minMax(-20, 20).setIncrDescr(0.25).format("0.00").fixedSignal().setCampoMapa(MapaEnum.GAS_CALIB_CALIB_PONTO);
		this.txtAjusteFino = txt;
		return txt;
	}

	/**
	 * Teeth count limited to 40..160 in steps of 1.
	 */
	private TxtInt criarCampoDentesCremalheira() {
		TxtInt txt = new TxtInt(3).minMax(40, 160).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_DENTES_CREMALHEIRA);
		this.txtDentesCremalheira = txt;
		return txt;
	}

	/**
	 * Item 0 is the falling edge and item 1 the rising edge; no other control depends on it.
	 */
	private ComboCampo criarComboBordaRpm() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_SENSOR_ROTACAO);
		cbo.setModel(new ComboCampoModel("Borda de descida", "Borda de subida"));
		this.cboBordaRpm = cbo;
		return cbo;
	}

	/**
	 * A coil change re-runs tratarModoIgnicao, since dual coils exclude sequential ignition.
	 */
	private ComboCampo criarComboTipoBonia() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_TIPO_BOBINA);
		cbo.setModel(new ComboCampoModel("Duplas – uma bobina para cada 2 cilindros gêmeos", "Individuais – uma bobina por cilindro"));
		cbo.setGatilhoAteracaoValor(this::tratarModoIgnicao);
		this.cboTipoBobina = cbo;
		return cbo;
	}

	/**
	 * An ignition-mode change re-runs tratarFaseCheck, since the phase rows only matter for
	 * sequential ignition.
	 */
	private ComboCampo criarComboModoIgnicao() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_MODO_IGNICAO);
		cbo.setModel(new ComboCampoModel("Centelha perdida", "Sequencial"));
		cbo.setGatilhoAteracaoValor(this::tratarFaseCheck);
		this.cboModoIgnicao = cbo;
		return cbo;
	}

	/**
	 * Tooth index limited to 1..58.
	 */
	private TxtInt criarCampoDenteFaseCheck() {
		TxtInt txt = new TxtInt(2).minMax(1, 58).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_DENTE_FASE_CHECK);
		this.txtDenteFaseCheck = txt;
		return txt;
	}

	private ComboCampo criarComboEstadoPinoFaseSync() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_ESTADO_PINO_FASE_SYNC);
		cbo.setModel(new ComboCampoModel("Baixo (0 Volts)", "Alto (5 Volts)"));
		this.cboEstadoPinoFaseSync = cbo;
		return cbo;
	}

	private ComboCampo criarComboAguardarSyncFase() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_AGUARDA_SYNC_FASE);
		cbo.setModel(new ComboCampoModel("Não", "Sim"));
		this.cboAguardarSyncFase = cbo;
		return cbo;
	}

	/**
	 * Idle threshold 250..4000 rpm in 50 rpm steps.
	 */
	private TxtInt criarCampoConsiderarLentaAte() {
		TxtInt txt = new TxtInt(4).minMax(250, 4000).setIncrDescr(50).setCampoMapa(MapaEnum.GAS_CONFIG_CONSIDERAR_LENTA_ATE);
		this.txtConsiderarLentaAte = txt;
		return txt;
	}

	/**
	 * Nominal speed 600..4000 rpm in 50 rpm steps.
	 */
	private TxtInt criarCampoRotacaoNominal() {
		TxtInt txt = new TxtInt(4).minMax(600, 4000).setIncrDescr(50).setCampoMapa(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL);
		this.txtRotacaoNominal = txt;
		return txt;
	}

	/**
	 * The cold range 20..149 and the hot range 21..150 are offset by one, so cold+1 and hot-1
	 * always stay inside the other field's range. Editing cold calls tratarTempMotorQuente, which
	 * may raise hot.
	 */
	private TxtInt criarCampoTempMotorFrio() {
		TxtInt txt = new TxtInt(3).minMax(20, 149).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_TEMP_MOTOR_FRIO);
		txt.setGatilhoAteracaoValor(this::tratarTempMotorQuente);
		this.txtTempMotorFrio = txt;
		return txt;
	}

	/**
	 * Editing hot calls tratarTempMotorFrio, which may lower cold.
	 */
	private TxtInt criarCampoTempMotorQuente() {
		TxtInt txt = new TxtInt(3).minMax(21, 150).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_TEMP_MOTOR_QUENTE);
		txt.setGatilhoAteracaoValor(this::tratarTempMotorFrio);
		this.txtTempMotorQuente = txt;
		return txt;
	}

	/**
	 * The layout has a 3dlu top row and a 135dlu indent column. nextRow and nextColumn skip both
	 * so the icon and text sit under the controls. The panel starts hidden until rack reading is
	 * chosen.
	 */
	private JPanel criarPanelAvisoCremalheira() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Quando configurado como Cremalheira o sistema de ignição fica inoperante.</html>");
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		this.panelAvisoCremalheira = panel;
		return panel;
	}

	/**
	 * A single-row note, indented like the rack note and always visible.
	 */
	private JPanel criarPanelAvisoTemperatura() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Entre a temperatura de motor frio e motor quente, é considerado motor em aquecimento,<br/>"
														+ "gerando automaticamente interpolação entre parâmetros de motor frio e motor quente.</html>");
		return builder.getPanel();
	}

	/**
	 * Index 0 is "Customizado", the only value that reveals the advanced panel. Items 1 to 6 are
	 * the fixed presets.
	 */
	private ComboCampo criarComboBorboleta() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_BORBOLETA);
		ComboCampoModel model = new ComboCampoModel("Customizado", "Padrão A", "Padrão B", "Padrão C", "Padrão D", "Padrão E", "Padrão F");
		cbo.setModel(model);
		cbo.setGatilhoAteracaoValor(this::tratarPanelBorboletaCustomizada);
		this.cboBorboleta = cbo;
		return cbo;
	}

	/**
	 * Builds a blank full-width row, a titled separator, a warning, then twelve numeric rows. Each
	 * numeric row gets an empty third label so it fills all five columns. The panel ends with the
	 * load-defaults button spanning three columns.
	 */
	private JPanel criarPanelBorboletaCustomizada() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

		builder.append(new JLabel(""), 5);
		builder.appendSeparator("CONFIGURAÇÃO AVANÇADA PARA ATUADOR/TBI");
		builder.append(criarPanelInfoBorboletaPersonalizada(), 5);

		builder.append("Proportional - reaction", criarCampoEtpsProporcional(), new JLabel(""));
		builder.append("Integrative - adjustment", criarCampoEtpsIntegrativo(), new JLabel(""));
		builder.append("Derivative - speed", criarCampoEtpsDerivativo(), new JLabel(""));
		builder.append("Deadband - tolerance", criarCampoEtpsDeadband(), new JLabel(""));
		builder.append("Spring - to close", criarCampoEtpsMolaFechar(), new JLabel(""));
		builder.append("Spring - to open", criarCampoEtpsMolaAbrir(), new JLabel(""));
		builder.append("Maximum duty to open", criarCampoEtpsMaxForcaAbrir(), new JLabel(""));
		builder.append("Maximum duty to close", criarCampoEtpsMaxForcaFechar(), new JLabel(""));
		builder.append("Step by step", criarCampoEtpsPassos(), new JLabel(""));
		builder.append("PID interval", criarCampoEtpsTempoPid(), new JLabel(""));
		builder.append("Maximum Integrative to open", criarCampoEtpsMaxIntegrativo(), new JLabel(""));
		builder.append("Maximum Integrative to close", criarCampoEtpsMinIntegrativo(), new JLabel(""));

		builder.append("", criarPanelBotaoValoresPadraoBorboletaCustomizada(), 3);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);

		this.panelBorboletaCustomizada = panel;
		return panel;
	}

	private JPanel criarPanelInfoBorboletaPersonalizada() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Utilizar configurações customizadas para controlar este atuador, requer conhecimento<br/>"
											+ "técnico e testes estendidos para avaliar o bom funcionamento. Ainda sim existe o risco<br/>"
											+ "de causar danos ao atuador se forem utilizados parâmetros que possam gerar situações<br/>"
											+ "de trabalho fora do range especificado pelo fabricante do atuador.</html>");

		return builder.getPanel();
	}

	/**
	 * Proportional gain 0..200, the same range as the derivative.
	 */
	private TxtInt criarCampoEtpsProporcional() {
		TxtInt txt = new TxtInt(3).minMax(0, 200).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PROPORCIONAL);
		this.txtEtpsProporcional = txt;
		return txt;
	}

	/**
	 * Integral gain 0..150, the narrowest of the three gains.
	 */
	private TxtInt criarCampoEtpsIntegrativo() {
		TxtInt txt = new TxtInt(3).minMax(0, 150).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_INTEGRATIVO);
		this.txtEtpsIntegrativo = txt;
		return txt;
	}

	private TxtInt criarCampoEtpsDerivativo() {
		TxtInt txt = new TxtInt(3).minMax(0, 200).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DERIVATIVO);
		this.txtEtpsDerivativo = txt;
		return txt;
	}

	/**
	 * PID interval starts at 1 rather than 0, unlike the other ETPS fields except the step count.
	 */
	private TxtInt criarCampoEtpsTempoPid() {
		TxtInt txt = new TxtInt(3).minMax(1, 200).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_TEMPO_PID);
		this.txtEtpsTempoPid = txt;
		return txt;
	}

	/**
	 * Deadband 0..10 in steps of 1.
	 */
	private TxtInt criarCampoEtpsDeadband() {
		TxtInt txt = new TxtInt(2).minMax(0, 10).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_DEADBAND);
		this.txtEtpsDeadband = txt;
		return txt;
	}

	/**
	 * Both spring values share the 0..50 range.
	 */
	private TxtInt criarCampoEtpsMolaFechar() {
		TxtInt txt = new TxtInt(2).minMax(0, 50).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_FECHAR);
		this.txtEtpsMolaFechar = txt;
		return txt;
	}

	private TxtInt criarCampoEtpsMolaAbrir() {
		TxtInt txt = new TxtInt(2).minMax(0, 50).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MOLA_ABRIR);
		this.txtEtpsMolaAbrir = txt;
		return txt;
	}

	/**
	 * Duty limits for opening and closing share the 0..100 range.
	 */
	private TxtInt criarCampoEtpsMaxForcaAbrir() {
		TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_ABRIR);
		this.txtEtpsMaxForcaAbrir = txt;
		return txt;
	}

	private TxtInt criarCampoEtpsMaxForcaFechar() {
		TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_FORCA_FECHAR);
		this.txtEtpsMaxForcaFechar = txt;
		return txt;
	}

	/**
	 * Step count 1..10, so zero steps cannot be entered.
	 */
	private TxtInt criarCampoEtpsPassos() {
		TxtInt txt = new TxtInt(2).minMax(1, 10).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_PASSOS);
		this.txtEtpsPassos = txt;
		return txt;
	}

	/**
	 * Both integral limits use 0..100. "to close" is stored under the MIN_INTEGRATIVO entry.
	 */
	private TxtInt criarCampoEtpsMaxIntegrativo() {
		TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MAX_INTEGRATIVO);
		this.txtEtpsMaxIntegrativo = txt;
		return txt;
	}

	private TxtInt criarCampoEtpsMinIntegrativo() {
		TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(1).setCampoMapa(MapaEnum.GAS_CONFIG_BORBOLETA_ETPS_MIN_INTEGRATIVO);
		this.txtEtpsMinIntegrativo = txt;
		return txt;
	}

	/**
	 * Carrega valores padrão
	 */
	private JButton criarBotaoCarregarValoresPadraoBorboletaCustomizada() {
		// The action is deferred with invokeLater. carregarDadosDoMapa runs as soon as
		// TelaBorboletaCustomLoad.abrir returns and refreshes the controls from the map.
		JButton botao = new JButton("Carregar valores padrão...");
		// Alt+V triggers the button.
		botao.setMnemonic('v');
		botao.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> {
				new TelaBorboletaCustomLoad(TelaPrincipal.instance.getTela(), true).abrir();
				carregarDadosDoMapa();
			});
		});
		return botao;
	}

	/**
	 * Wrapping the button in a pref-width panel keeps it at its natural size inside the
	 * three-column span.
	 */
	private JPanel criarPanelBotaoValoresPadraoBorboletaCustomizada() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(criarBotaoCarregarValoresPadraoBorboletaCustomizada());
		return builder.getPanel();
	}

	/**
	 * Reads the combo value, where 0 means "Customizado", and shows the parameter panel only in
	 * that case.
	 */
	private void tratarPanelBorboletaCustomizada() {
		int tipoBorboleta = cboBorboleta.getValue();
		panelBorboletaCustomizada.setVisible(tipoBorboleta == 0);
	}

	/**
	 * With 3 or 5 cylinders the "No comando" item is disabled, otherwise it is enabled. The
	 * current selection is not changed here. updateUI repaints the combo so the change shows.
	 */
	private void tratarLeituraRotacao() {
		int numCilindros = txtCilindros.getValue();
		if (numCilindros == 3 || numCilindros == 5) {
			cboLeituraRotacao.disableItem(LeituraRotacaoEnum.LEITURA_COMANDO.ordinal());
		}
		else {
			cboLeituraRotacao.enableItem(LeituraRotacaoEnum.LEITURA_COMANDO.ordinal());
		}
		cboLeituraRotacao.updateUI();
	}

	/**
	 * Relabels the sync items with the cylinder count, so 4 cylinders gives "4+1", and picks the
	 * allowed wheel types for the reading mode. If the current wheel is not allowed, it selects
	 * the first allowed one. For the rack, the row is hidden and only the rack wheel is kept.
	 */
	private void tratarRodaFonicaDentes() {
		int numCilindros = txtCilindros.getValue();
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		ComboCampoModel model = (ComboCampoModel) cboRodaFonicaDentes.getModel();
		model.getItemByValor(RodaFonicaEnum.FONICA_PMS_SINC.ordinal()).setTexto(String.format("%d+1", numCilindros));
		model.getItemByValor(RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal()).setTexto(String.format("%d+1 (com atraso de 30º APMS)", numCilindros));
		int[] filtro = null;
		boolean visivel = true;

		// On the crankshaft, 5 or 10 cylinders allow only 60-2, and other counts allow 60-2, 36-1
		// and 36-2. On the camshaft the list depends on the exact count.
		switch (leituraRotacao) {
		case LEITURA_VIRA:
			if (numCilindros == 5 || numCilindros == 10) {
				filtro = new int[] {RodaFonicaEnum.FONICA_60__2.ordinal()};
			}
			else {
				filtro = new int[] {RodaFonicaEnum.FONICA_60__2.ordinal(), RodaFonicaEnum.FONICA_36__1.ordinal(), RodaFonicaEnum.FONICA_36__2.ordinal()};
			}
			break;
		case LEITURA_COMANDO:
			// For example, 8 cylinders on the camshaft leaves only the two PMS Sync items, so
			// filtro[0] becomes PMS Sync if the current wheel is dropped.
			switch (numCilindros) {
			case 5:
			case 6:
				filtro = new int[] {RodaFonicaEnum.FONICA_PMS_SINC.ordinal(), RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(),
													RodaFonicaEnum.FONICA_60__2.ordinal(), RodaFonicaEnum.FONICA_36__1.ordinal(), RodaFonicaEnum.FONICA_36__2.ordinal()};
				break;
			case 8:
				filtro = new int[] {RodaFonicaEnum.FONICA_PMS_SINC.ordinal(), RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal()};
				break;
			case 10:
				filtro = new int[] {RodaFonicaEnum.FONICA_PMS_SINC.ordinal(), RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(), RodaFonicaEnum.FONICA_60__2.ordinal()};
				break;
			case 12:
				filtro = new int[] {RodaFonicaEnum.FONICA_PMS_SINC.ordinal(), RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(), RodaFonicaEnum.FONICA_60__2.ordinal(),
														RodaFonicaEnum.FONICA_36__1.ordinal()};
				break;
			// 3, 4 and any unlisted count get the full camshaft list, the same five items as 5 and
			// 6.
			case 3:
			case 4:
			default:
				filtro = new int[] {RodaFonicaEnum.FONICA_PMS_SINC.ordinal(), RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO.ordinal(), RodaFonicaEnum.FONICA_60__2.ordinal(),
														RodaFonicaEnum.FONICA_36__1.ordinal(), RodaFonicaEnum.FONICA_36__2.ordinal()};
				break;
			}
			break;
		case LEITURA_CREMALHEIRA:
			filtro = new int[] {RodaFonicaEnum.FONICA_CREMALHEIRA.ordinal()};
			visivel = false;
			break;
		default:
			break;
		}

		// The selection is read before filtering and checked against filtro. For example, with a
		// 36-1 wheel on the crankshaft and 5 cylinders, 36-1 is not in {60-2}, so 60-2 is
		// selected.
		int valor = cboRodaFonicaDentes.getValue();
		model.filtrarEOrdenar(filtro);
		boolean localizado = false;
		for (int i : filtro) {
			if (i == valor) {
				localizado = true;
				break;
			}
		}
		if (!localizado) {
			cboRodaFonicaDentes.setValue(filtro[0]);
		}
		lblRodaFonicaDentesEspaco.setVisible(visivel);
		lblRodaFonicaDentes.setVisible(visivel);
		cboRodaFonicaDentes.setVisible(visivel);
		cboRodaFonicaDentes.updateUI();
	}

	/**
	 * Hides the sync-tooth row for rack reading or either PMS Sync wheel. The field is still given
	 * the wheel, reading mode and cylinder count and refreshed with atualizar, even while hidden.
	 */
	private void tratarDenteSincronismo() {
		boolean visivel = true;
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		RodaFonicaEnum rodaFonica = RodaFonicaEnum.values()[cboRodaFonicaDentes.getValue()];
		int numCilindros = txtCilindros.getValue();

		if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA) {
			visivel = false;
		}
		else if (rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC) {
			visivel = false;
		}
		else if (rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO) {
			visivel = false;
		}
		((TxtDenteSincronismoConfig) txtDenteSincronismo).setRodaFonica(rodaFonica, leituraRotacao, numCilindros);
		txtDenteSincronismo.atualizar();

		lblDenteSincronismoEspaco.setVisible(visivel);
		lblDenteSincronismo.setVisible(visivel);
		txtDenteSincronismo.setVisible(visivel);
	}

	/**
	 * Hides the fine-adjust row, including its ºAPMS unit label, only for rack reading.
	 */
	private void tratarAjusteFino() {
		boolean visivel = true;
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA) {
			visivel = false;
		}
		lblAjusteFinoEspaco.setVisible(visivel);
		lblAjusteFino.setVisible(visivel);
		lblAjusteFinoUnit.setVisible(visivel);
		txtAjusteFino.setVisible(visivel);
	}

	/**
	 * The reverse of the other rows: the teeth count and its note are visible only for rack
	 * reading.
	 */
	private void tratarDentesCremalheira() {
		boolean visivel = false;
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA) {
			visivel = true;
		}
		lblDentesCremalheiraEspaco.setVisible(visivel);
		lblDentesCremalheira.setVisible(visivel);
		txtDentesCremalheira.setVisible(visivel);
		panelAvisoCremalheira.setVisible(visivel);
	}

	/**
	 * The two cylinder checks run one after the other. With 5 cylinders, dual is disabled and
	 * individual selected, then the second check re-enables individual. With 8, dual is enabled,
	 * then individual is disabled and dual selected. With 4 or 6, both stay enabled and the value
	 * is kept.
	 */
	private void tratarTipoBobina() {
		int numCilindros = txtCilindros.getValue();
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		boolean visivel = true;
		if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA) {
			visivel = false;
		}
		if (numCilindros == 3 || numCilindros == 5) {
			cboTipoBobina.disableItem(TipoBobinaEnum.TIPO_BOBINA_DUPLA.ordinal());
			cboTipoBobina.setValue(TipoBobinaEnum.TIPO_BOBINA_INDIVIDUAL.ordinal());
		}
		else {
			cboTipoBobina.enableItem(TipoBobinaEnum.TIPO_BOBINA_DUPLA.ordinal());
		}

		if (numCilindros > 6) {
			cboTipoBobina.disableItem(TipoBobinaEnum.TIPO_BOBINA_INDIVIDUAL.ordinal());
			cboTipoBobina.setValue(TipoBobinaEnum.TIPO_BOBINA_DUPLA.ordinal());
		}
		else {
			cboTipoBobina.enableItem(TipoBobinaEnum.TIPO_BOBINA_INDIVIDUAL.ordinal());
		}
		lblTipoBobinaEspaco.setVisible(visivel);
		lblTipoBobina.setVisible(visivel);
		cboTipoBobina.setVisible(visivel);
		cboTipoBobina.updateUI();
	}

	/**
	 * Forces "Centelha perdida" and disables "Sequencial" when coils are dual or the count is 3 or
	 * 5. It reads the coil value after tratarTipoBobina may have forced it, so that call must come
	 * first.
	 */
	private void tratarModoIgnicao() {
		int numCilindros = txtCilindros.getValue();
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		TipoBobinaEnum tipoBobina = TipoBobinaEnum.values()[cboTipoBobina.getValue()];
		boolean visivel = true;
		if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA) {
			visivel = false;
		}
		if (tipoBobina == TipoBobinaEnum.TIPO_BOBINA_DUPLA || numCilindros == 3 || numCilindros == 5) {
			cboModoIgnicao.disableItem(TipoIgnicaoEnum.IGN_SEQUENCIAL.ordinal());
			cboModoIgnicao.setValue(TipoIgnicaoEnum.IGN_CENTELHA_PERDIDA.ordinal());
		}
		else {
			cboModoIgnicao.enableItem(TipoIgnicaoEnum.IGN_SEQUENCIAL.ordinal());
		}
		lblModoIgnicaoEspaco.setVisible(visivel);
		lblModoIgnicao.setVisible(visivel);
		cboModoIgnicao.setVisible(visivel);
		cboModoIgnicao.updateUI();
	}

	/**
	 * The three phase-sensor rows are shown only for crankshaft reading with sequential ignition.
	 * Rack or camshaft reading hides them, and so does lost-spark ignition.
	 */
	private void tratarFaseCheck() {
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[cboLeituraRotacao.getValue()];
		TipoIgnicaoEnum modoIgnicao = TipoIgnicaoEnum.values()[cboModoIgnicao.getValue()];
		boolean visivel = true;
		if (leituraRotacao == LeituraRotacaoEnum.LEITURA_CREMALHEIRA || leituraRotacao == LeituraRotacaoEnum.LEITURA_COMANDO) {
			visivel = false;
		}
		else if (modoIgnicao == TipoIgnicaoEnum.IGN_CENTELHA_PERDIDA) {
			visivel = false;
		}
		lblDenteFaseCheckEspaco.setVisible(visivel);
		lblDenteFaseCheck.setVisible(visivel);
		txtDenteFaseCheck.setVisible(visivel);
		lblEstadoPinoFaseSyncEspaco.setVisible(visivel);
		lblEstadoPinoFaseSync.setVisible(visivel);
		cboEstadoPinoFaseSync.setVisible(visivel);
		lblAguardarSyncFaseEspaco.setVisible(visivel);
		lblAguardarSyncFase.setVisible(visivel);
		cboAguardarSyncFase.setVisible(visivel);
	}

	/**
	 * Raises hot to cold+1 when cold reaches or passes it. For example, cold 90 and hot 85 gives
	 * hot 91. The value is written back even when unchanged.
	 */
	private void tratarTempMotorQuente() {
		int tempFrio = txtTempMotorFrio.getValue();
		int tempQuente = txtTempMotorQuente.getValue();
		if (tempFrio >= tempQuente) {
			tempQuente = tempFrio + 1;
		}
		txtTempMotorQuente.setValue(tempQuente);
	}

	/**
	 * Lowers cold to hot-1 when hot drops to or below it. For example, hot 60 and cold 80 gives
	 * cold 59.
	 */
	private void tratarTempMotorFrio() {
		int tempFrio = txtTempMotorFrio.getValue();
		int tempQuente = txtTempMotorQuente.getValue();
		int novaTemp = tempFrio;
		if (tempFrio >= tempQuente) {
			novaTemp = tempQuente - 1;
		}
		txtTempMotorFrio.setValue(novaTemp);
	}

	/**
	 * Only the custom throttle panel's visibility is refreshed here; the other rows depend on
	 * their change triggers.
	 */
	@Override
	public void eventoCarregar() {
		tratarPanelBorboletaCustomizada();
	}

	private float round(double valor) {
		return new BigDecimal(valor).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
