/*
 * Builds the Swing form for the gas-control settings and keeps its fields consistent with each
 * other. It covers the fixed TBI Trim Valve openings used while the lambda probe warms up, the
 * closed-loop control mode, the step interval and the enrich/lean amounts. It also covers the
 * minimum, maximum and fault openings and the behaviour with the engine off. Most fields are bound
 * to a MapaEnum entry through setCampoMapa. The percent enrich/lean fields have no such binding
 * and mirror their level fields through change triggers, at 0.5% per level. criarPanelConteudo
 * creates and stores every field, and eventoCarregar later sets visibility from the probe type
 * held in MotorMapaGasFactory and seeds the percent fields from the levels.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.ModoControleSondaEnum;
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
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Option panel whose fields are created once in criarPanelConteudo; the trigger and load methods
 * rely on those fields already being assigned.
 */
public class OpcaoAjustesGas_ControleGas extends PanelOpcao {

	private TxtDouble txtAberturaFrio;
	private TxtDouble txtAberturaQuente;

	private TxtDouble txtIntervalo;
	private ComboCampo cboModoControle;
	private TxtInt txtEnriquecimentoNivel;
	private TxtInt txtEmpobrecimentoNivel;
	private TxtDouble txtEnriquecimento;
	private TxtDouble txtEmpobrecimento;
	private TxtDouble txtAberturaMin;
	private TxtDouble txtAberturaMax;
	private TxtDouble txtAberturaFixa;
	private ComboCampo cboAtuarValvulaRetencao;
	private JPanel panelAvisoValvulaRetencao;

	private JLabel lblModoControle;
	private JLabel lblModoControleEspaco;
	private JLabel lblEnriquecimentoUnit;
	private JLabel lblEmpobrecimentoUnit;

	/**
	 * Five columns: the right-aligned label, a gap, the field, a gap, and the unit. A span of 3
	 * covers field, gap and unit, and a span of 5 covers the whole row.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 220dlu";

	/***********************************************************************
	 * CONSTRUTOR
	 ***********************************************************************/
	public OpcaoAjustesGas_ControleGas() {
		// Passes the title, the subtitle and the blue item colour to PanelOpcao.
		super("Ajustes do gás", "Controle do gás em operação", ItemOpcaoCor.AZUL);
	}

	/***********************************************************************
	 * PAINEL CONTEUDO
	 ***********************************************************************/
	@Override
	protected JPanel criarPanelConteudo() {

		// Both unit labels are kept in fields because mostrarEmpobrecimentoEEnriquecimento
		// rewrites their text between "nível" and "%".
		lblEnriquecimentoUnit = new JLabel("nível");
		lblEmpobrecimentoUnit = new JLabel("nível");

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		// Spacer row shown above the mode combo; tratarModoControle hides or shows it together
		// with the combo so no empty gap remains.
		lblModoControleEspaco = getLabelMargin(builder);
		builder.border(Borders.DIALOG);

		builder.appendSeparator("Abertura fixa do TBI Trim Valve para o aquecimento da sonda lambda");

		builder.append("Com o motor frio, utilizar abertura fixa de", criarCampoAberturaFrio(), new JLabel("%"));
		builder.append("Com o motor quente, utilizar abertura fixa de", criarCampoAberturaQuente(), new JLabel("%"));
		// The info panel spans all five columns and sits under the two warm-up fields.
		builder.append(criarPanelAvisoAberturaBorboletaFixa(), 5);

		builder.appendSeparator("Configurações do Controle da mistura de combustível (CLOSED-LOOP)");
		// With a zero line gap, the spacer and the mode combo row stack tightly; the normal gap is
		// restored at DLUX3 below.
		builder.lineGapSize(Sizes.ZERO);
		builder.append(lblModoControleEspaco); builder.nextRow();
		// The label is stored during the append so tratarModoControle can hide it along with the
		// combo.
		builder.append(lblModoControle = new JLabel("Modo de controle usado"));
		builder.append(criarComboModoControle(), 3);

		builder.lineGapSize(Sizes.DLUX3);
		builder.append("Intervalo de atuação no TBI Trim Valve", criarCampoIntervalo(), new JLabel("segundos"));
		// Each sub-panel holds both the level field and the percent field; only one of them is
		// visible at a time, and the unit label beside it changes to match.
		builder.append("Ao enriquecer a mistura, executar enriquecimento", criarPanelEnriquecimento(), lblEnriquecimentoUnit);
		builder.append("Ao empobrecer a mistura, executar empobrecimento", criarPanelEmpobrecimento(), lblEmpobrecimentoUnit);

		builder.append("Abertura mínima do TBI Trim Valve", criarCampoAberturaMin(), new JLabel("%"));
		builder.append("Abertura máxima do TBI Trim Valve", criarCampoAberturaMax(), new JLabel("%"));
		builder.append("<html>Abertura fixa do TBI Trim Valve na condição de leitura da<br/>sonda lambda com defeito ou erro</html>", criarCampoAberturaFixa(), new JLabel("%"));
		builder.append("<html>Comportamento do TBI Trim Valve com motor desligado,<br/>aguardando a partida</html>", criarComboAtuarValvulaRetencao(), 3);
		builder.append(criarPanelAvisoValvulaRetencao(), 5);

		return builder.getPanel();
	}

	/**
	 * Converts 3 horizontal dialog units to pixels against the builder's panel and returns an
	 * empty square label of that size.
	 */
	private JLabel getLabelMargin(final DefaultFormBuilder builder) {
		int tamanhoEspacos = DefaultUnitConverter.getInstance().dialogUnitXAsPixel(3, builder.getPanel());
		JLabel lbl = new JLabel();
		lbl.setPreferredSize(new Dimension(tamanhoEspacos, tamanhoEspacos));
		return lbl;
	}

	/**
	 * The empty 135dlu first column, skipped by nextColumn, indents the icon and text so they line
	 * up under the field column.
	 */
	private JPanel criarPanelAvisoAberturaBorboletaFixa() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Enquanto a sonda lambda não estiver devidamente aquecida, o TBI Trim Valve<br/>permanecerá nesta abertura fixa.</html>");

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoAquecedorVidaUtil() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Este procedimento de atrasar o início de operação do aquecedor da sonda<br/>lambda, aumenta a vida útil do sensor, evitando danos por umidade,<br/>condensação e outros problemas.</html>");

		return builder.getPanel();
	}

	/**
	 * Starts hidden; mostrarAvisoValvulaRetencao toggles it from the standby combo, and the panel
	 * is kept in panelAvisoValvulaRetencao for that.
	 */
	private JPanel criarPanelAvisoValvulaRetencao() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Quando manter o TBI Trim Valve ligado, existe um consumo de bateria<br/>constante para manter o TBI fechado e caso o motor permaneça desligado<br/>por muito tempo, é possível que descarregue a bateria por completo.</html>");

		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		
		return (this.panelAvisoValvulaRetencao = panel);
	}

	// GAS_AQUECIMENTO_MOTOR_ABERTURA_FRIO
	private TxtDouble criarCampoAberturaFrio() {
		// Opening in percent, limited to 0–100, moved in 0.5 steps and shown with one decimal.
		TxtDouble txt = new TxtDouble(3, 1).minMax(0, 100).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_FRIO);
		return (this.txtAberturaFrio = txt);
	}

	// GAS_AQUECIMENTO_MOTOR_ABERTURA_QUENTE
	private TxtDouble criarCampoAberturaQuente() {
		TxtDouble txt = new TxtDouble(3, 1).minMax(0, 100).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_AQUECIMENTO_MOTOR_ABERTURA_QUENTE);
		return (this.txtAberturaQuente = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_MODO_NEW_OLD
	private ComboCampo criarComboModoControle() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_MODO_NEW_OLD);
		// The selected index is read back as a ModoControleSondaEnum ordinal, so this item order
		// must follow that enum's order.
		cbo.setModel(new ComboCampoModel(new String[] {"Step", "Smart"}));
		// Changing the mode re-decides whether the enrich/lean amounts are edited as levels or as
		// percentages.
		cbo.setGatilhoAteracaoValor(this::mostrarEmpobrecimentoEEnriquecimento);
		return (this.cboModoControle = cbo);
	}

	// GAS_CONTROLE_GAS_SONDA_INTERVALO
	private TxtDouble criarCampoIntervalo() {
		// Interval limited to 0.1–5.0 seconds in 0.1 steps and shown with two decimals.
		TxtDouble txt = new TxtDouble(3, 1).minMax(0.1, 5.0).setIncrDescr(0.1).format("#0.00")
				.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_INTERVALO);

		return (this.txtIntervalo = txt);
	}

	private JPanel criarPanelEnriquecimento() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, pref"));

		// GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA
		builder.append(criarCampoEnriquecimentoNivel());

		// GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA
		builder.append(criarCampoEnriquecimento());

		return builder.getPanel();
	}

	private JPanel criarPanelEmpobrecimento() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, pref"));

		// GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA
		builder.append(criarCampoEmpobrecimentoNivel());

		// GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA
		builder.append(criarCampoEmpobrecimento());

		return builder.getPanel();
	}

	// GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA
	private TxtInt criarCampoEnriquecimentoNivel() {
		// Level 1–10. Its trigger recomputes the unbound percent field, so both fields hold the
		// same setting.
		TxtInt txt = new TxtInt(2).minMax(1, 10).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA);

		// Only this level field carries the map binding, so what is saved comes from the level
		// even when the percent field is the one being edited.
		txt.setGatilhoAteracaoValor(this::tratarCampoEnriquecimento);

		return (this.txtEnriquecimentoNivel = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA
	private TxtInt criarCampoEmpobrecimentoNivel() {
		TxtInt txt = new TxtInt(2).minMax(1, 10).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA);

		txt.setGatilhoAteracaoValor(this::tratarCampoEmpobrecimento);

		return (this.txtEmpobrecimentoNivel = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_STEP_INCREMENTA
	private TxtDouble criarCampoEnriquecimento() {
		// Range 0.5–5.0 in 0.5 steps. This matches levels 1–10 at 0.5% each, so every allowed
		// percent maps to a whole level.
		TxtDouble txt = new TxtDouble(1, 1).minMax(0.5, 5.0).setIncrDescr(0.5).format("#0.0")
				.fixedSignal();

		txt.setGatilhoAteracaoValor(this::tratarCampoEnriquecimentoNivel);

		return (this.txtEnriquecimento = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_STEP_DECREMENTA
	private TxtDouble criarCampoEmpobrecimento() {
		// Negative mirror of the enrich range: -5.0 to -0.5 corresponds to levels 10 down to 1.
		TxtDouble txt = new TxtDouble(1, 1).minMax(-5.0, -0.5).setIncrDescr(0.5).format("#0.0")
				.fixedSignal();

		txt.setGatilhoAteracaoValor(this::tratarCampoEmpobrecimentoNivel);

		return (this.txtEmpobrecimento = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_ABERTURA_MIN
	private TxtDouble criarCampoAberturaMin() {
		TxtDouble txt = new TxtDouble(3, 1).minMax(0, 100).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MIN);

		// The maximum is raised first, so the fixed-opening clamp that follows already works with
		// the final min/max pair.
		txt.setGatilhoAteracaoValor(() -> {
			tratarAberturaMaxima();
			tratarAberturaFixa();
		});

		return (this.txtAberturaMin = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_ABERTURA_MAX
	private TxtDouble criarCampoAberturaMax() {
		TxtDouble txt = new TxtDouble(3, 1).minMax(0, 100).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_MAX);

		// The mirror of the minimum trigger: the minimum is lowered to the new maximum if needed,
		// then the fixed opening is clamped.
		txt.setGatilhoAteracaoValor(() -> {
			tratarAberturaMinima();
			tratarAberturaFixa();
		});

		return (this.txtAberturaMax = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_ABERTURA_FIXA
	private TxtDouble criarCampoAberturaFixa() {
		TxtDouble txt = new TxtDouble(3, 1).minMax(0, 100).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_ABERTURA_FIXA);

		return (this.txtAberturaFixa = txt);
	}

	// GAS_CONTROLE_GAS_SONDA_BORB_STAND_BY_MOTOR_PARADO
	private ComboCampo criarComboAtuarValvulaRetencao() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONTROLE_GAS_SONDA_BORB_STAND_BY_MOTOR_PARADO);

		ComboCampoModel model = new ComboCampoModel(new String[] {
				"Ligado e mantido em 0% (simulando válvula de retenção)",
				"Desligado e em posição de descanso (economia de energia)",
				"Ligado e mantido na abertura fixa de partida (permitindo passagem de gás)" });
		// The three texts are filtered and reordered by this index array before the model goes to
		// the combo; mostrarAvisoValvulaRetencao tests values 0 and 2 of this combo.
		model.filtrarEOrdenar(new int[] {1, 0, 2});
		cbo.setModel(model);
		cbo.setGatilhoAteracaoValor(this::mostrarAvisoValvulaRetencao);

		return(cboAtuarValvulaRetencao = cbo);
	}

	/*********************************************************************************
	 * GATILHOS
	 *********************************************************************************/
	private void tratarCampoEnriquecimentoNivel() {
		try {
			// Mutes the level field's trigger so this setValue does not call
			// tratarCampoEnriquecimento back into the percent field. The finally block turns the
			// trigger on again even if the update throws.
			txtEnriquecimentoNivel.setExecutarGatilhoAlteracaoValores(false);

			// Percent to level: 1.5 * 2.0 = 3.0, which rounds to 3. Math.round on the float from
			// round() yields an int.
			int valor = Math.round(round(txtEnriquecimento.getValue() * 2.0));

			txtEnriquecimentoNivel.setValue(valor);
		} finally {
			txtEnriquecimentoNivel.setExecutarGatilhoAlteracaoValores(true);
		}
	}

	private void tratarCampoEnriquecimento() {
		try {
			txtEnriquecimento.setExecutarGatilhoAlteracaoValores(false);

			// Level to percent: level 3 / 2.0 = 1.5.
			double valor = round((txtEnriquecimentoNivel.getValue() / 2.0));

			txtEnriquecimento.setValue(valor);
		} finally {
			txtEnriquecimento.setExecutarGatilhoAlteracaoValores(true);
		}
	}

	private void tratarCampoEmpobrecimentoNivel() {
		try {
			txtEmpobrecimentoNivel.setExecutarGatilhoAlteracaoValores(false);

			// Negative percent to positive level: -1.5 * -2.0 = 3.0, which gives level 3.
			int valor = Math.round(round(txtEmpobrecimento.getValue() * -2.0));

			txtEmpobrecimentoNivel.setValue(valor);
		} finally {
			txtEmpobrecimentoNivel.setExecutarGatilhoAlteracaoValores(true);
		}
	}

	private void tratarCampoEmpobrecimento() {
		try {
			txtEmpobrecimento.setExecutarGatilhoAlteracaoValores(false);

			// Level to negative percent: level 4 / -2.0 = -2.0.
			double valor = round((txtEmpobrecimentoNivel.getValue() / -2.0));

			txtEmpobrecimento.setValue(valor);
		} finally {
			txtEmpobrecimento.setExecutarGatilhoAlteracaoValores(true);
		}
	}

	private void tratarModoControle() {
		boolean visivel = false;

		// The stored probe type is cast to an int and used as an index into
		// SondaLamdaEnum.values(), so the map value has to be a valid ordinal or the array access
		// fails.
		SondaLamdaEnum tipoSonda = SondaLamdaEnum.values()[(int) MotorMapaGasFactory.getInstance()
				.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];

		switch (tipoSonda) {
			case WIDEBAND:
				// A wideband probe forces Smart mode, and the chooser stays hidden because visivel
				// remains false. Only narrowband shows the chooser.
				cboModoControle.setValue(ModoControleSondaEnum.SMART.ordinal());
				break;

			case NARROWBAND:
				visivel = true;
				break;

			default:
					break;
		}

		lblModoControleEspaco.setVisible(visivel);
		lblModoControle.setVisible(visivel);
		cboModoControle.setVisible(visivel);
	}

	private void mostrarAvisoValvulaRetencao() {
		// Shows the warning only when the standby combo value is 0 or 2 and hides it for any other
		// value.
		panelAvisoValvulaRetencao.setVisible(cboAtuarValvulaRetencao.getValue() == 0 || cboAtuarValvulaRetencao.getValue() == 2);
	}

	private void mostrarEmpobrecimentoEEnriquecimento() {
		SondaLamdaEnum tipoSonda = SondaLamdaEnum.values()[(int) MotorMapaGasFactory.getInstance()
				.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];

		ModoControleSondaEnum modoControle = ModoControleSondaEnum.values()[cboModoControle.getValue()];

		boolean porNivel = true;

		// Only the narrowband probe with Step mode edits amounts as percentages; every other
		// combination edits them as levels.
		if (tipoSonda == SondaLamdaEnum.NARROWBAND && modoControle == ModoControleSondaEnum.STEP) {
			porNivel = false;
		}

		txtEnriquecimentoNivel.setVisible(porNivel);
		txtEmpobrecimentoNivel.setVisible(porNivel);
		
		txtEnriquecimento.setVisible(!porNivel);
		txtEmpobrecimento.setVisible(!porNivel);

		String unidade = porNivel ? "nível" : "%";

		lblEnriquecimentoUnit.setText(unidade);
		lblEmpobrecimentoUnit.setText(unidade);
	}

	/**
	 * Called when the maximum changes: a minimum above the maximum is pulled down to it, e.g. min
	 * 70, max 60 gives min 60.
	 */
	private void tratarAberturaMinima() {
		double aberturaMin = txtAberturaMin.getValue();
		double aberturaMax = txtAberturaMax.getValue();

		if (aberturaMin > aberturaMax)
			aberturaMin = aberturaMax;

		txtAberturaMin.setValue(aberturaMin);
	}

	/**
	 * Called when the minimum changes: a maximum below the minimum is pushed up to it, e.g. min
	 * 70, max 60 gives max 70.
	 */
	private void tratarAberturaMaxima() {
		double aberturaMin = txtAberturaMin.getValue();
		double aberturaMax = txtAberturaMax.getValue();

		if (aberturaMin > aberturaMax)
			aberturaMax = aberturaMin;

		txtAberturaMax.setValue(aberturaMax);
	}

	/**
	 * Clamps the fault opening into [min, max]. For example, with min 20 and max 60, a fixed value
	 * of 10 becomes 20 and a value of 80 becomes 60.
	 */
	private void tratarAberturaFixa() {
		double aberturaMin = txtAberturaMin.getValue();
		double aberturaMax = txtAberturaMax.getValue();
		double aberturaFixa = txtAberturaFixa.getValue();

		if (aberturaMin > aberturaFixa)
			aberturaFixa = aberturaMin;

		if (aberturaMax < aberturaFixa)
			aberturaFixa = aberturaMax;

		// The limits are narrowed before setValue, so the clamped value already lies within the
		// field's new range.
		txtAberturaFixa.minMax(aberturaMin, aberturaMax);
		txtAberturaFixa.setValue(aberturaFixa);
	}

	/**
	 * Derives both the initial and the current percent values from the loaded levels. Triggers are
	 * muted so these writes do not recompute the level fields, e.g. initial level 4 gives an
	 * initial 2.0% and -2.0%.
	 */
	private void inicializarCamposEnriquecimentoEEmpobrecimento() {
		// ENRIQUECIMENTO
		try {
			txtEnriquecimento.setExecutarGatilhoAlteracaoValores(false);
			double valorInicial = round(txtEnriquecimentoNivel.getValorInicial() / 2.0);
			double valor = round(txtEnriquecimentoNivel.getValue() / 2.0);

			txtEnriquecimento.setValorInicial(valorInicial);
			txtEnriquecimento.setValue(valor);
		} finally {
			txtEnriquecimento.setExecutarGatilhoAlteracaoValores(true);
		}

		// EMPOBRECIMENTO
		try {
			txtEmpobrecimento.setExecutarGatilhoAlteracaoValores(false);
			double valorInicial = round(txtEmpobrecimentoNivel.getValorInicial() / -2.0);
			double valor = round(txtEmpobrecimentoNivel.getValue() / -2.0);

			txtEmpobrecimento.setValorInicial(valorInicial);
			txtEmpobrecimento.setValue(valor);
		} finally {
			txtEmpobrecimento.setExecutarGatilhoAlteracaoValores(true);
		}
	}
	/*********************************************************************************
	 * EVENTOS
	 *********************************************************************************/
	@Override
	public void eventoCarregar() {
		// tratarModoControle may switch the combo to Smart, so it must run before
		// mostrarEmpobrecimentoEEnriquecimento reads the combo.
		tratarModoControle();
		mostrarEmpobrecimentoEEnriquecimento();

		// Runs after the level fields hold their loaded values, because the percent fields are
		// computed from them.
		inicializarCamposEnriquecimentoEEmpobrecimento();
		
		mostrarAvisoValvulaRetencao();
	}

	/*********************************************************************************
	 * AUXILIARES
	 *********************************************************************************/
	private float round(double valor) {
		// Builds the exact binary value of the double, rounds it half-up to 2 decimals and returns
		// a float, e.g. 1.499999 gives 1.5. This removes the tiny errors from multiplying or
		// dividing by 2.
		return new BigDecimal(valor).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
