/*
 * Builds the "Partida do motor" page of the gas settings as a JGoodies form, binding each text
 * field and yes/no combo to an engine map entry (a MapaEnum key): the start RPM, the initial TBI
 * Trim Valve opening, the lambda probe heater delay and the probe target correction during start.
 * Every component that the visibility methods touch is created inside criarPanelConteudo, so those
 * methods assume it has already run. Two combo triggers and eventoCarregar call
 * mostrarPartidaAquecedor, iniciarObjetivo and tratarObjetivoPartida. These read the probe type
 * from the MotorMapaGasFactory instance, show either the narrowband or the wideband fields and
 * hide sections that do not apply. Choosing to wait for the engine start before heating takes
 * priority over the probe target search: it hides that search and forces it to Não.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.SondaLamdaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.forms.util.DefaultUnitConverter;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoAjustesGas_PartidaMotor extends PanelOpcao {

	private ComboCampo cboPartidaBuscarObjetivoSonda;

	private TxtInt txtRpm;

	private TxtDouble txtAberturaFrio;

	private TxtDouble txtAberturaQuente;

	private TxtInt txtPermanece;

	private ComboCampo cboAguardarPartidaAquecedor;

	private TxtInt txtAguardarPosPartida;

	private ComboCampo cboAguardarTempEgt350;

	private TxtInt txtObjetivoPartidaNarrow;

	private TxtDouble txtObjetivoPartidaWide;

	private TxtDouble txtPartidaEnriquecer;

	private TxtDouble txtPartidaEmpobrecer;

	private TxtDouble txtPartidaIntervaloAtuacao;

	private ComboCampo cboPartidaManterAbertura;

	/**
	 * Warning about the exhaust thermocouple, created hidden; it is shown only while the heater
	 * waits for the start and the probe is wideband.
	 */
	private JPanel panelAvisoAtrasoAquecedor;

	private JLabel lblSondaBuscarObjetivoPartida;

	/**
	 * Spacer labels like this one take the place of the row gap, because the lines holding them
	 * have a zero gap; they are hidden together with their field so that no empty space is left.
	 */
	private JLabel lblSondaBuscarObjetivoPartidaEspaco;

	private JLabel lblAguardarPosPartida;

	private JLabel lblAguardarPosPartidaUnit;

	private JLabel lblAguardarPosPartidaEspaco;

	private JLabel lblAguardarTempEgt350;

	private JLabel lblAguardarTempEgt350Unit;

	private JLabel lblAguardarTempEgt350Espaco;

	private JLabel lblObjetivoPartidaUnit;

	/**
	 * Holds placeholder text until iniciarObjetivo replaces it with the tolerance message for the
	 * configured probe type.
	 */
	private JLabel lblAvisoObjetivoSondaTolerancia;

	private JLabel lblObjetivoPartidaEspaco;

	/**
	 * Whole probe target subsection, kept so that tratarObjetivoPartida can hide or show it as one
	 * block.
	 */
	private JPanel panelObjetivoPartida;

	/**
	 * Five columns: a right-aligned 260dlu label, a gap, the field at preferred size, a gap and a
	 * 150dlu unit column. The main form and the probe target subpanel both use it so their columns
	 * line up, which is why full-width rows span 5 columns.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoAjustesGas_PartidaMotor() {
		super("Ajustes do gás", "Partida do motor", ItemOpcaoCor.AZUL);
	}

	@Override
	protected JPanel criarPanelConteudo() {

		// Inicia os labels que serão usado em posições diferentes
		lblAguardarPosPartidaUnit = new JLabel("segundos");
		// Created empty so the EGT row has a third cell, letting mostrarPartidaAquecedor hide that
		// row's cells together.
		lblAguardarTempEgt350Unit = new JLabel();

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

		// Iniciar os labels usados em mais de uma ocasião antes de utilizá-los
		lblSondaBuscarObjetivoPartidaEspaco = getLabelMargin(builder);
		// Each spacer is sized from builder.getPanel(), so the builder must exist before these
		// calls.
		lblAguardarPosPartidaEspaco = getLabelMargin(builder);
		lblAguardarTempEgt350Espaco = getLabelMargin(builder);
		lblObjetivoPartidaEspaco = getLabelMargin(builder);

		builder.border(Borders.DIALOG);

		builder.append("Considerar que o motor está em partida até", criarCampoRpm(), new JLabel("rpm"));
		builder.appendSeparator("Abertura inicial do TBI Trim Valve para a partida do motor");
		builder.append("Com o motor frio, abrir o TBI Trim Valve", criarCampoAberturaFrio(), new JLabel("%"));
		builder.append("Com o motor quente, abrir o TBI Trim Valve", criarCampoAberturaQuente(), new JLabel("%"));
		builder.append("Após a situação de partida, manter a mesma abertura fixa pelo tempo de", criarCampoPermanece(),
				new JLabel("segundos"));
		// Span 5 makes the info panel cover every column of the row.
		builder.append(criarPanelAvisoPermanece(), 5);

		builder.appendSeparator("Atraso de atuação do aquecedor da sonda lambda");
		builder.append(criarPanelAvisoAquecedorVidaUtil(), 5);
		builder.append("<html>Aguardar finalizar a partida do motor para iniciar o aquecedor?</html>",
				criarComboAguardarPartidaAquecedor(), new JLabel());

		// Zerar o espaçamento entre as linhas para os próximos campos
		builder.lineGapSize(Sizes.ZERO);

		// Campo de decisão de fazer busca do objetivo na partida
		builder.append(lblSondaBuscarObjetivoPartidaEspaco);
		// The spacer sits alone on its own row, so its 3 dlu height acts as the gap above the
		// field row; hiding both removes the field and the gap together.
		builder.nextRow();
		builder.append(lblSondaBuscarObjetivoPartida = new JLabel("Buscar objetivo de sonda na partida?"),
				criarComboSondaBuscarObjetivoPartida());
		builder.nextRow();

		// Campo de atraso inicial de acionamento do aquecedor da sonda - "aguardar",
		// "tempo"
		builder.append(lblAguardarPosPartidaEspaco);
		builder.nextRow();
		builder.append(lblAguardarPosPartida = new JLabel("<html>Após a partida do motor aguardar antes de iniciar o aquecedor<html/>"),
				criarCampoAguardarAposPartida(), lblAguardarPosPartidaUnit);

		// Campo de opção de aguardar até atingir 350ºC na saída dos gases para ligar o aquecedor - "aguardar", "egt350"
		builder.append(lblAguardarTempEgt350Espaco);
		builder.nextRow();
		builder.append(
				lblAguardarTempEgt350 = new JLabel(
						"<html>Para evitar danos causados por umidade e condensação na sonda<br/>"
								+ "lambda, esperar a temperatura dos gases do escapamento<br/>"
								+ "atingir 350 ºC para iniciar o aquecedor?</html>"),
				criarComboAguardarTempEgt350(), lblAguardarTempEgt350Unit);

		// Campo com a subpanel para configuração dos objetivos da partida para sondas wideband/narrowband
		builder.append(lblObjetivoPartidaEspaco);
		builder.nextRow();
		// The subpanel spans the full width and repeats LAYOUT_POSITION internally, so its fields
		// align with those above.
		builder.append(criarPanelObjetivoPartida(), 5);

		// Espaçamento de 3dlu entre as linhas antes do aviso de atraso do aquecedor da sonda
		builder.lineGapSize(Sizes.DLUX3);
		// Added last and hidden by default; mostrarPartidaAquecedor reveals it together with the
		// EGT 350 option.
		builder.append(criarPanelAvisoAtrasoAquecedor(), 5);

		return builder.getPanel();

	}

	private JLabel getLabelMargin(DefaultFormBuilder builder) {
		// Converts 3 horizontal dialog units to pixels using the panel's font, and uses the result
		// for both width and height; for example, if 3 dlu comes to 5 px, the label is an empty
		// 5x5 square.
		final int tamanhoEspacos = DefaultUnitConverter.getInstance().dialogUnitXAsPixel(3, builder.getPanel());
		JLabel lbl = new JLabel();
		lbl.setPreferredSize(new Dimension(tamanhoEspacos, tamanhoEspacos));
		return lbl;
	}

	private JPanel criarPanelAvisoPermanece() {

		// Ícones que aparecerao na tela
		ImageIcon img = new ImageIcon(this.getClass().getResource("/images/info.png"));

		// nextColumn leaves the first 135dlu column empty, so the icon and text start indented
		// under the field area; a 4dlu gap separates icon from text.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(
				"<html>Aumentando esse período de abertura fixa após partida pode ajudar o motor a se<br/>"
						+ "estabilizar na marcha lenta.</html>");

		return builder.getPanel();

	}

	private JPanel criarPanelAvisoAquecedorVidaUtil() {

		// Ícones que aparecerao na tela
		ImageIcon img = new ImageIcon(this.getClass().getResource("/images/info.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(
				"<html>Este procedimento de atrasar o início de operação do aquecedor da sonda<br/>"
						+ "lambda, aumenta a vida útil do sensor, evitando danos por umidade,<br/>"
						+ "condensação e outros problemas.</html>");

		return builder.getPanel();

	}

	private JPanel criarPanelAvisoObjetivoSondaTolerancia() {

		// Ícones que aparecerao na tela
		ImageIcon img = new ImageIcon(this.getClass().getResource("/images/info.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

		builder.nextColumn();
		builder.append(new JLabel(img));

		// The returned label is kept so that iniciarObjetivo can swap its text for the
		// probe-specific tolerance message.
		lblAvisoObjetivoSondaTolerancia = builder.appendTitle("Aviso objetivo sonda tolerancia");

		return builder.getPanel();

	}

	private JPanel criarPanelAvisoAberturaPartidaAjustada() {

		// Ícones que aparecerao na tela
		ImageIcon img = new ImageIcon(this.getClass().getResource("/images/aviso.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(
				"<html>A abertura de partida ajustada para atingir o objetivo de sonda é reiniciada<br/>"
						+ "após 60 segundos se não ocorrer uma nova tentativa de partida do motor.</html>");

		return builder.getPanel();

	}

	private TxtInt criarCampoRpm() {
		// Accepts 150 to 800 rpm in steps of 50, shown with a grouping separator.
		TxtInt txt = new TxtInt(3).minMax(150, 800).setIncrDescr(50).format("#,##0")
				.setCampoMapa(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_RPM);
		txtRpm = txt;
		return txt;
	}

	private TxtDouble criarCampoAberturaFrio() {
		// The opening is a percentage from 0.0 to 100.0 in half-point steps; the hot-engine field
		// uses the same limits.
		TxtDouble txt = new TxtDouble(3, 1).minMax(0.0, 100.0).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_FRIO);
		txtAberturaFrio = txt;
		return txt;
	}

	private TxtDouble criarCampoAberturaQuente() {
		TxtDouble txt = new TxtDouble(3, 1).minMax(0.0, 100.0).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_ABERTURA_QUENTE);
		txtAberturaQuente = txt;
		return txt;
	}

	private TxtInt criarCampoPermanece() {
		// Fixed-opening hold time, limited to 0–30 seconds; 0 is within range.
		TxtInt txt = new TxtInt(2).minMax(0, 30).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.GAS_PARTIDA_MOTOR_PARTIDA_PERMANECE);
		txtPermanece = txt;
		return txt;
	}

	private ComboCampo criarComboAguardarPartidaAquecedor() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_HEATER_WIDE_AGUARDA_LIG_DESLIG);
		cbo.setModel(new ComboCampoModel(new String[] { "Não", "Sim" }));
		// Both refreshes run because this combo controls the heater rows and also takes priority
		// over the target search. tratarObjetivoPartida runs second so the objective panel follows
		// the Não forced by mostrarPartidaAquecedor, and it also checks this combo directly.
		cbo.setGatilhoAteracaoValor(() -> {
			mostrarPartidaAquecedor();
			tratarObjetivoPartida();
		});
		cboAguardarPartidaAquecedor = cbo;
		return cbo;
	}

	private JPanel criarPanelAvisoAtrasoAquecedor() {

		// Ícones que aparecerao na tela
		ImageIcon img = new ImageIcon(this.getClass().getResource("/images/aviso.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));

		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(
				"<html>É necessário ter o sensor termopar instalado e funcionando, conectado ao<br/>"
						+ "KIT LEAN BURN para utilizar a leitura de temperatura dos gases do escapamento.</html>");

		JPanel panel = builder.getPanel();

		// Componente fica oculto por padrao conforme ComboBoxCampo aguardarPartidaAquecedor
		panel.setVisible(false);
		// builder.getPanel() returns this same panel, so the returned component is the one stored
		// and hidden here.
		panelAvisoAtrasoAquecedor = panel;

		return builder.getPanel();

	}

	private ComboCampo criarComboSondaBuscarObjetivoPartida() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_PARTIDA_BUSCAR_OBJETIVO_SONDA);
		cbo.setModel(new ComboCampoModel(new String[] { "Não", "Sim" }));
		// Only the objective subsection depends on this combo, so the heater rows are not
		// re-evaluated.
		cbo.setGatilhoAteracaoValor(this::tratarObjetivoPartida);
		cboPartidaBuscarObjetivoSonda = cbo;
		return cbo;
	}

	private TxtInt criarCampoAguardarAposPartida() {
		// The wait time before heating is limited to 5–60 seconds.
		TxtInt txt = new TxtInt(2).minMax(5, 60).setIncrDescr(1).format("#0").fixedSignal()
				.setCampoMapa(MapaEnum.GAS_HEATER_WIDE_AGUARDA_TEMPO);
		txtAguardarPosPartida = txt;
		return txt;
	}

	private ComboCampo criarComboAguardarTempEgt350() {
		// No trigger is set; this combo's visibility is controlled entirely by
		// mostrarPartidaAquecedor.
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_HEATER_WIDE_BLOQUEIO_EGT_350);
		cbo.setModel(new ComboCampoModel(new String[] { "Não", "Sim" }));
		cboAguardarTempEgt350 = cbo;
		return cbo;
	}

	private JPanel criarPanelObjetivoPartida() {

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

		builder.append("Objetivo de sonda na partida", criarPanelObjetivoPartidaWideNarrow(),
				lblObjetivoPartidaUnit = new JLabel());
		builder.append(criarPanelAvisoObjetivoSondaTolerancia(), 5);
		builder.append("Caso seja preciso enriquecer a mistura abrir o TBI Trim Valve em",
				criarCampoPartidaEnriquecer(), new JLabel("%"));
		builder.append("Caso seja preciso empobrecer a mistura fechar o TBI Trim Valve em",
				criarCampoPartidaEmpobrecer(), new JLabel("%"));
		builder.append("<html>Intervalo de correção da abertura do TBI Trim Valve<br/>durante a partida do motor</html>",
				criarCampoPartidaIntervaloAtuacao(), new JLabel("segundos"));
		builder.append("<html>Manter abertura para objetivo de sonda quando<br/>executando partidas consecutivas?</html>",
				criarComboPartidaManterAbertura(), new JLabel());
		builder.append(criarPanelAvisoAberturaPartidaAjustada(), 5);

		JPanel panel = builder.getPanel();

		panelObjetivoPartida = panel;

		return panel;

	}

	private JPanel criarPanelObjetivoPartidaWideNarrow() {
		// Both target fields share a single cell pair with no gap between them; iniciarObjetivo
		// leaves at most one visible, so they appear to occupy the same slot.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, pref"));
		builder.append(criarCampoObjetivoPartidaNarrow());
		builder.append(criarCampoObjetivoPartidaWide());
		return builder.getPanel();
	}

	private TxtInt criarCampoObjetivoPartidaNarrow() {
		// Narrowband target, 375–1000 in steps of 5, displayed with the mV unit set by
		// iniciarObjetivo.
		TxtInt txt = new TxtInt(4).minMax(375, 1000).setIncrDescr(5).format("#,##0")
				.setCampoMapa(MapaEnum.GAS_SONDA_OBJETIVO_PARTIDA_NARROW);
		txtObjetivoPartidaNarrow = txt;
		return txt;
	}

	private TxtDouble criarCampoObjetivoPartidaWide() {
		// Wideband target, lambda 0.75–2.00 in steps of 0.01.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0.75, 2.0).setIncrDescr(0.01).format("#0.00")
				.setCampoMapa(MapaEnum.GAS_SONDA_OBJETIVO_PARTIDA_WIDE);
		txtObjetivoPartidaWide = txt;
		return txt;
	}

	private ComboCampo criarComboPartidaManterAbertura() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_PARTIDA_MANTER_ABERTURA_OBJETIVO_SONDA);
		cbo.setModel(new ComboCampoModel(new String[] { "Não", "Sim" }));
		cboPartidaManterAbertura = cbo;
		return cbo;
	}

	private TxtDouble criarCampoPartidaEnriquecer() {
		// Enrichment is limited to 0 to +100 and leaning, below, to −100 to 0, so the sign of each
		// value shows which way the valve moves.
		TxtDouble txt = new TxtDouble(3, 1).minMax(0.0, 100.0).setIncrDescr(0.5).format("#0.0").fixedSignal()
				.setCampoMapa(MapaEnum.GAS_PARTIDA_ENRIQUECER);
		txtPartidaEnriquecer = txt;
		return txt;
	}

	private TxtDouble criarCampoPartidaEmpobrecer() {
		TxtDouble txt = new TxtDouble(3, 1).minMax(-100.0, 0.0).setIncrDescr(0.5).format("#0.0")
				.fixedSignal().setCampoMapa(MapaEnum.GAS_PARTIDA_EMPOBRECER);
		txtPartidaEmpobrecer = txt;
		return txt;
	}

	private TxtDouble criarCampoPartidaIntervaloAtuacao() {
		// Correction interval from 0.1 to 3.0 seconds in 0.1 steps.
		TxtDouble txt = new TxtDouble(3, 1).minMax(0.1, 3.0).setIncrDescr(0.1).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_PARTIDA_INTERVALO_ATUACAO);
		txtPartidaIntervaloAtuacao = txt;
		return txt;
	}

	/**
	 * Mostra a parte de acionamento do aquecedor da sonda na partida
	 */
	private void mostrarPartidaAquecedor() {

		// Index 1 is "Sim" in the {"Não", "Sim"} model, so any other value counts as no.
		boolean aguardarPartidaAquecedor = cboAguardarPartidaAquecedor.getValue() == 1;
		// The map stores the probe type as a number that is truncated to int and used as the enum
		// ordinal, so it must fall within SondaLamdaEnum's range.
		SondaLamdaEnum tipoSonda = SondaLamdaEnum.values()[(int) MotorMapaGasFactory.getInstance()
				.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];

		// The wait time row appears only when the heater waits for the start.
		txtAguardarPosPartida.setVisible(aguardarPartidaAquecedor);
		lblAguardarPosPartida.setVisible(aguardarPartidaAquecedor);
		lblAguardarPosPartidaUnit.setVisible(aguardarPartidaAquecedor);
		lblAguardarPosPartidaEspaco.setVisible(aguardarPartidaAquecedor);

		// Trata os componentes de Buscar objetivo na partida
		lblSondaBuscarObjetivoPartidaEspaco.setVisible(!aguardarPartidaAquecedor);
		lblSondaBuscarObjetivoPartida.setVisible(!aguardarPartidaAquecedor);
		cboPartidaBuscarObjetivoSonda.setVisible(!aguardarPartidaAquecedor);

		// A opção de aguardar 350 ºC só é exibida com sonda wideband
		cboAguardarTempEgt350.setVisible(aguardarPartidaAquecedor && tipoSonda == SondaLamdaEnum.WIDEBAND);
		lblAguardarTempEgt350.setVisible(aguardarPartidaAquecedor && tipoSonda == SondaLamdaEnum.WIDEBAND);
		lblAguardarTempEgt350Unit.setVisible(aguardarPartidaAquecedor && tipoSonda == SondaLamdaEnum.WIDEBAND);
		lblAguardarTempEgt350Espaco.setVisible(aguardarPartidaAquecedor && tipoSonda == SondaLamdaEnum.WIDEBAND);
		// The thermocouple warning follows the same condition as the EGT 350 option it explains;
		// for example, waiting = Sim with a narrowband probe hides all five.
		panelAvisoAtrasoAquecedor.setVisible(aguardarPartidaAquecedor && tipoSonda == SondaLamdaEnum.WIDEBAND);

		if (aguardarPartidaAquecedor) {
			// Resets the now-hidden search combo to Não, so it cannot stay at Sim while it is out
			// of view.
			cboPartidaBuscarObjetivoSonda.setValue(0);
		}

	}

	private void iniciarObjetivo() {

		final MotorMapa motorMapa = MotorMapaGasFactory.getInstance();

		// Tipo de sonda que está sendo utilizada
		SondaLamdaEnum sonda = SondaLamdaEnum.values()[(int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];

		// Trata os textos na interface de acordo com o tipo de sonda que foi configurado
		String unidade, avisoObjetivoTolerancia;
		// NARROWBAND shows mV with a ±50 mV tolerance and WIDEBAND shows λ with ±0.05 λ; any other
		// constant falls to default, which clears both texts.
		switch (sonda) {
		case NARROWBAND:
			unidade = "mV";
			avisoObjetivoTolerancia = "<html>A abertura do TBI Trim Valve não é alterada caso o valor de sonda lambda<br/>"
					+ "estiver entre ± 50 mV do objetivo configurado.</html>";
			break;
		case WIDEBAND:
			unidade = "λ";
			avisoObjetivoTolerancia = "<html>A abertura do TBI Trim Valve não é alterada caso o valor de sonda lambda<br/>"
					+ "estiver entre ± 0,05 λ do objetivo configurado.</html>";
			break;
		default:
			unidade = "";
			avisoObjetivoTolerancia = "";
			break;
		}

		// For a probe type other than the two handled above, both target fields are hidden and
		// only the empty unit label remains.
		txtObjetivoPartidaNarrow.setVisible(sonda == SondaLamdaEnum.NARROWBAND);
		txtObjetivoPartidaWide.setVisible(sonda == SondaLamdaEnum.WIDEBAND);
		lblObjetivoPartidaUnit.setText(unidade);
		lblAvisoObjetivoSondaTolerancia.setText(avisoObjetivoTolerancia);

	}

	/**
	 * Mostra a parte de ajustes da partida de acordo com o combo Buscar objetivo de sonda na partida
	 */
	private void tratarObjetivoPartida() {

		boolean aguardarPartidaAquecedor = cboAguardarPartidaAquecedor.getValue() == 1;
		boolean buscarObjetivoSonda = cboPartidaBuscarObjetivoSonda.getValue() == 1;

		// The subsection shows only when the heater does not wait and the search is Sim; for
		// example, waiting = Sim with search = Sim gives false because of the earlier forced
		// reset.
		boolean visivel = !aguardarPartidaAquecedor && buscarObjetivoSonda;

		// The spacer is hidden with the panel so the zero-gap rows do not leave a 3 dlu gap.
		lblObjetivoPartidaEspaco.setVisible(visivel);
		panelObjetivoPartida.setVisible(visivel);

	}

	@Override
	public void eventoCarregar() {
		// Atualiza os textos informativos com os objetivos corretos
		mostrarPartidaAquecedor();
		// Runs after mostrarPartidaAquecedor may have reset the search combo. iniciarObjetivo is
		// called only here, so a change of probe type takes effect on this page the next time it
		// loads. tratarObjetivoPartida then applies the final combo values.
		iniciarObjetivo();
		tratarObjetivoPartida();
	}

}
