package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EntradasEnum;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Painel para configurar entradas auxiliares.
 */
public class OpcaoConfigMod_Entradas extends PanelOpcao {

	/**
	 * Five columns for the main form: a right-aligned 210 dlu label column, a gap, the component
	 * column, a gap and a 240 dlu column. A span of 5 in append therefore covers the whole width.
	 */
	private final String LAYOUT_POSITION = "right:210dlu, 4dlu, pref, 4dlu, 240dlu";

	/**
	 * Heading placed in lblEntrada1Texto or lblEntrada2Texto when the input type is E_MAP.
	 */
	private final String TEXTO_MAP = "<html>Para configurar corretamente o sensor, é necessário indicar os valores de tensão em<br/>relação a pressão absoluta representa. Recomenda-se informar nesta configuração os<br/>valores de tensão que representa 0 bar no sensor e também a tensão que represente<br/>a pressão máxima do sensor.</html>";
	/**
	 * Heading used for the E_FEEDBACK_TPS type, whose y values are load percentages.
	 */
	private final String TEXTO_CARGA_ELETRICA = "<html>Para configurar corretamente o sensor, é necessário indicar os valores de tensão em<br/>relação ao percentual de carga que representa. Recomenda-se informar nesta configuração<br/>os valores de tensão que representem 0% e 100% de carga.</html>";
	/**
	 * Heading used for the E_NIVEL_AGUA_SENSOR type.
	 */
	private final String TEXTO_NIVEL_AGUA = "<html>Se utilizando interruptor, configure:<br/>100% = com água<br/>0% = sem água</html>";
	/**
	 * Used both as the heading text and as the body of the AvisoTempAr notices, which are the only
	 * parts left visible for E_TEMP_AR.
	 */
	private final String TEXTO_TEM_AR = "<html>Utilizar sensor MTE-5053</html>";

	/**
	 * Body of the two AvisoMapInterno warning panels, which are made visible only in the E_MAP
	 * branch.
	 */
	private final String TEXTO_MAP_INTERNO = "<html>Se o sensor MAP Interno ou Integrado existir no módulo, sua leitura será desconsiderada<br/>e a referência de pressão MAP será o sinal do sensor externo aqui configurado.</html>";

	/**
	 * Body of the AvisoEntradaNaoProtegida warnings, which are made visible only in the
	 * E_NIVEL_AGUA_SENSOR branch.
	 */
	private final String TEXTO_ENTRADA_NAO_PROTEGIDA = "<html>Entrada não protegida se valor fora da faixa.</html>";

	/**
	 * Holds every detail row of input 1: the heading, the voltage rows, the three y panels and the
	 * warnings. It starts hidden and is shown only for the MAP, TPS and water-sensor types.
	 */
	private JPanel panelEntrada1;
	/**
	 * For the MAP, TPS and water-sensor types, tratarEntrada1 shows exactly one of these three y
	 * panels and hides the other two.
	 */
	private JPanel panelEntrada1_Y_CargaEletrica;
	private JPanel panelEntrada1_Y_Map;
	private JPanel panelEntrada1_Y_NivelAgua;

	/**
	 * Same role for input 2 as panelEntrada1, and driven the same way by tratarEntrada2.
	 */
	private JPanel panelEntrada2;
	private JPanel panelEntrada2_Y_CargaEletrica;
	private JPanel panelEntrada2_Y_Map;
	private JPanel panelEntrada2_Y_NivelAgua;

	/**
	 * Notice shown instead of input 2's combo and details when the lambda probe type read from the
	 * map is NARROWBAND.
	 */
	private JPanel panelEntrada2AvisoNarrow;
	/**
	 * Assigned by criarPanelAvisoEntrada3FAlse, which builds the phase-signal notice for input 3.
	 */
	private JPanel panelEntrada3Fase;

	/**
	 * Warning panels for the map-based MAP type, one per input.
	 */
	private JPanel panelEntrada1_AvisoMapInterno;
	private JPanel panelEntrada2_AvisoMapInterno;

	/**
	 * Warnings for the water-level sensor type, one per input.
	 */
	private JPanel panelEntrada1_AvisoEntradaNaoProtegida;
	private JPanel panelEntrada2_AvisoEntradaNaoProtegida;

	/**
	 * Air-temperature notices, one per input. They sit outside panelEntradaN so they can show
	 * while that panel is hidden.
	 */
	private JPanel panelEntrada1_AvisoTempAr;
	private JPanel panelEntrada2_AvisoTempAr;

	/**
	 * Square spacer labels, 3 dialog units wide, placed in a row with a zero line gap. The type
	 * handlers show them only together with the detail panel.
	 */
	private JLabel lblEntrada1Espaco;
	private JLabel lblEntrada2Espaco;

	/**
	 * Kept in a field so that tratarEntrada2 can hide the "Tipo" label along with the combo in
	 * narrowband mode. For this reason input 2 appends label and combo separately, where input 1
	 * uses append(label, component).
	 */
	private JLabel lblEntrada2Tipo;

	/**
	 * Heading label inside the info panel at the top of panelEntrada1. Its text is replaced on
	 * every type change, and the default branch clears it to "".
	 */
	private JLabel lblEntrada1Texto;
	/**
	 * Its int value is used directly as an index into EntradasEnum.values(), so the combo's values
	 * must be EntradasEnum ordinals.
	 */
	private ComboCampo cboEntrada1_Tipo;
	/**
	 * First and second voltage calibration points, bound to GAS_ENTRADA_1_X0/X1. Their limits are
	 * reset on each type change, to 0.14–4.86 V for MAP and 0–5 V for TPS and water level.
	 */
	private TxtDouble txtEntrada1_x0;
	private TxtDouble txtEntrada1_x1;

	/**
	 * Load-percentage y pair, created bound to GAS_ENTRADA_1_Y0/Y1. These are the same keys as the
	 * water-level pair, so the type handler unbinds whichever pair is not in use.
	 */
	private TxtInt txtEntrada1_y0_CargaEletrica;
	private TxtInt txtEntrada1_y1_CargaEletrica;

	/**
	 * Pressure y pair in bar. It is created with no map binding and is bound to
	 * GAS_ENTRADA_1_Y0_MAP/Y1_MAP only when MAP is selected.
	 */
	private TxtDouble txtEntrada1_y0_Map;
	private TxtDouble txtEntrada1_y1_Map;

	/**
	 * Water-level y pair, sharing GAS_ENTRADA_1_Y0/Y1 with the load pair.
	 */
	private TxtInt txtEntrada1_y0_NivelAgua;
	private TxtInt txtEntrada1_y1_NivelAgua;

	/**
	 * Input 2 counterparts of the input 1 fields above, with GAS_ENTRADA_2_* keys.
	 */
	private JLabel lblEntrada2Texto;
	private ComboCampo cboEntrada2_Tipo;
	private TxtDouble txtEntrada2_x0;
	private TxtDouble txtEntrada2_x1;

	private TxtInt txtEntrada2_y0_CargaEletrica;
	private TxtInt txtEntrada2_y1_CargaEletrica;

	/**
	 * Pressure pair for input 2, bound to GAS_ENTRADA_2_Y0_MAP/Y1_MAP only in the MAP branch of
	 * tratarEntrada2.
	 */
	private TxtDouble txtEntrada2_y0_Map;
	private TxtDouble txtEntrada2_y1_Map;

	private TxtInt txtEntrada2_y0_NivelAgua;
	private TxtInt txtEntrada2_y1_NivelAgua;
	
	/**
	 * Combo labels shared by both type combos. They are assigned at the top of criarPanelConteudo,
	 * so they exist before either combo model is built from them.
	 */
	private String[] entradas;

	/**
	 * Only passes the titles and the violet colour to PanelOpcao. All components are created
	 * later, in criarPanelConteudo.
	 */
	public OpcaoConfigMod_Entradas() {
		super("Configurações do Módulo", "Configurar entradas", ItemOpcaoCor.VIOLETA);
	}

	/**
	 * Builds the three input sections top to bottom. Every helper called here stores its component
	 * in a field as a side effect, and once this returns, all the fields that the tratarEntrada*
	 * methods use are set. The detail panels come back hidden, so the form shows only the wire
	 * images and combos until eventoCarregar or a combo change runs the type handlers.
	 */
	@Override
	protected JPanel criarPanelConteudo() {
		// Opções exibidas nos combos de tipo de entrada
		entradas = new String[] { "Não configurada", "Sensor MAP externo", "Feedback TPS", "Sensor nível da água", "Temperatura do ar", "Interruptor nível água NA", "Interruptor nível água NF" };
		
		// DefaultFormBuilder adds rows as components are appended, so only the columns are
		// declared.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));

		// The spacers are sized from builder.getPanel(), so the dialog-unit conversion uses that
		// panel's font.
		lblEntrada1Espaco = getLabelMargin(builder);
		lblEntrada2Espaco = getLabelMargin(builder);

		// Margem padrão
		builder.border(Borders.DIALOG);

		// Campos entrada 1
		builder.appendSeparator("Entrada 1");
		// append(label, component) fills the label column and the component column, then the row
		// is closed.
		builder.append("Verde com tarja branca", criarImagemEntrada("/images/fios/verde-branco.png"));
		builder.nextRow();
		builder.append("Tipo", criarComboEntrada1_Tipo());
		builder.nextRow();

		// A zero gap makes the spacer label alone set the distance between the combo row and the
		// detail panel.
		builder.lineGapSize(Sizes.ZERO);
		builder.append(lblEntrada1Espaco);
		builder.nextRow();

		// Spans all 5 columns, so the detail panel can use the full width beneath the label
		// column.
		builder.append(criarPanelDadosEntrada1(), 5);
		// The notice sits in the main form, outside panelEntrada1, so it stays visible for
		// E_TEMP_AR, where panelEntrada1 is hidden. criarPanelDadosEntrada1 also calls this
		// helper, and this later call leaves panelEntrada1_AvisoTempAr pointing at the panel added
		// here.
		builder.append(criarPanelEntrada1_AvisoTempAr(), 5);

		// Campos entrada 2
		builder.lineGapSize(Sizes.DLUX3);
		builder.appendSeparator("Entrada 2");
		builder.append("Preto com tarja amarela", criarImagemEntrada("/images/fios/preto-amarelo.png"));
		builder.nextRow();
		// Assigned inline so tratarEntrada2 can hide the label without hiding the whole row.
		builder.append(lblEntrada2Tipo = new JLabel("Tipo"));
		builder.append(criarComboEntrada2_Tipo());
		builder.nextRow();

		builder.lineGapSize(Sizes.ZERO);
		builder.append(lblEntrada2Espaco);
		builder.nextRow();

		builder.append(criarPanelDadosEntrada2(), 5);
		builder.append(criarPanelEntrada2_AvisoTempAr(), 5);
		// Full-width narrowband notice. It starts hidden, and tratarEntrada2 swaps it in for the
		// combo and details.
		builder.append(criarPanelAvisoEntrada2Narrow(), 5);

		// Campos entrada 3
		builder.lineGapSize(Sizes.DLUX3);
		// Input 3 gets only its separator and wire image, with no editable fields.
		builder.appendSeparator("Entrada 3");
		builder.append("Verde com tarja preta", criarImagemEntrada("/images/fios/verde-preto.png"));
		builder.nextRow();

		// Returns the assembled panel.
		return builder.getPanel();
	}

	/**
	 * Cria uma label com o tamanho utilizado nas margens entre componentes.
	 * 
	 * @param builder
	 *            Builder da janela em que a label será utilizada.
	 */
	private JLabel getLabelMargin(DefaultFormBuilder builder) {
		// Converts 3 horizontal dialog units to pixels for the given panel, so the spacing follows
		// that panel's font.
		int tamanhoEspacos = DefaultUnitConverter.getInstance().dialogUnitXAsPixel(3, builder.getPanel());
		JLabel lbl = new JLabel();
		// Sets the same pixel count for width and height, so the label works as a square gap.
		lbl.setPreferredSize(new Dimension(tamanhoEspacos, tamanhoEspacos));
		return lbl;
	}

	/**
	 * Painel que será utilizado para os campos da entrada 1.
	 */
	private JPanel criarPanelDadosEntrada1() {
		// Seven columns: the voltage panel goes in column 1 and the three y panels in columns 3, 5
		// and 7, because DefaultFormBuilder.append(Component) skips the gap column after each
		// component. With one y panel visible at a time and 0 dlu gaps, the visible one sits right
		// after the voltages. The heading and warnings span all 7 columns, each taking its own
		// row.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 10dlu, pref, 0dlu, pref, 0dlu, pref"));
		builder.append(criarPanelAvisoEntrada1(), 7);
		builder.append(criarPanelEntrada1_X());
		builder.append(criarPanelEntrada1_Y_CargaEletrica());
		builder.append(criarPanelEntrada1_Y_Map());
		builder.append(criarPanelEntrada1_Y_NivelAgua());
		builder.append(criarPanelEntrada1_AvisoEntradaNaoProtegida(), 7);
		builder.append(criarPanelEntrada1_AvisoTempAr(), 7);
		builder.append(criarPanelEntrada1_AvisoMapInterno(), 7);

		JPanel panel = builder.getPanel();
		// Starts hidden; only the MAP, TPS and water-sensor branches of tratarEntrada1 show it.
		panel.setVisible(false);

		// Stored so tratarEntrada1 can toggle it.
		return (panelEntrada1 = panel);
	}

	/**
	 * Info row for input 1 whose heading text changes per type.
	 */
	private JPanel criarPanelAvisoEntrada1() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		// Columns are an 85 dlu indent, the icon, a gap and the text; row 1 is a 3 dlu top margin.
		// nextRow and nextColumn move the cursor past the margin and the indent before anything is
		// appended.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		// The heading starts empty and keeps the returned label, so tratarEntrada1 can set its
		// text later.
		lblEntrada1Texto = builder.appendTitle("");
		return builder.getPanel();
	}

	/**
	 * Two voltage rows, read on screen as "em x0 Volts" and "em x1 Volts".
	 */
	private JPanel criarPanelEntrada1_X() {
		// The first column repeats the main form's right:210dlu, so "em" lines up under the main
		// labels "Tipo" and the wire names.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:210dlu, 4dlu, pref, 4dlu, pref"));
		builder.append("em", criarCampoEntrada1_x0(), new JLabel("Volts"));
		builder.append("em", criarCampoEntrada1_x1(), new JLabel("Volts"));
		return builder.getPanel();
	}

	/**
	 * Two rows, "representa y0" and "representa y1" in load percent. They sit beside the voltage
	 * rows, so each voltage is paired with the value on the same line.
	 */
	private JPanel criarPanelEntrada1_Y_CargaEletrica() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
		builder.append("representa", criarCampoEntrada1_y0_CargaEletrica(), new JLabel("% de carga elétrica"));
		builder.append("representa", criarCampoEntrada1_y1_CargaEletrica(), new JLabel("% de carga elétrica"));

		// Hidden until tratarEntrada1 selects E_FEEDBACK_TPS.
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada1_Y_CargaEletrica = panel);
	}

	/**
	 * Pressure rows in bar, paired with the voltage rows on the same lines.
	 */
	private JPanel criarPanelEntrada1_Y_Map() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
		builder.append("representa", criarCampoEntrada1_y0_Map(), new JLabel("bar de pressão absoluta no sensor MAP externo"));
		builder.append("representa", criarCampoEntrada1_y1_Map(), new JLabel("bar de pressão absoluta no sensor MAP externo"));

		// Hidden until tratarEntrada1 selects E_MAP.
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada1_Y_Map = panel);
	}

	/**
	 * Water-level percent rows, paired with the voltage rows.
	 */
	private JPanel criarPanelEntrada1_Y_NivelAgua() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
		builder.append("representa", criarCampoEntrada1_y0_NivelAgua(), new JLabel("% do nível da águal"));
		builder.append("representa", criarCampoEntrada1_y1_NivelAgua(), new JLabel("% do nível da águal"));

		// Hidden until tratarEntrada1 selects E_NIVEL_AGUA_SENSOR.
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada1_Y_NivelAgua = panel);
	}

	/**
	 * Painel que será utilizado para os campos da entrada 2.
	 */
	private JPanel criarPanelDadosEntrada2() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 10dlu, pref, 0dlu, pref, 0dlu, pref"));
		builder.append(criarPanelAvisoEntrada2(), 7);
		builder.append(criarPanelEntrada2_X());
		builder.append(criarPanelEntrada2_Y_CargaEletrica());
		builder.append(criarPanelEntrada2_Y_Map());
		builder.append(criarPanelEntrada2_Y_NivelAgua());
		builder.append(criarPanelEntrada2_AvisoEntradaNaoProtegida(), 7);
		builder.append(criarPanelEntrada2_AvisoMapInterno(), 7);

		JPanel panel = builder.getPanel();
		// Starts hidden; tratarEntrada2 shows it only for the MAP, TPS and water-sensor types, and
		// never in narrowband mode.
		panel.setVisible(false);

		return (panelEntrada2 = panel);
	}

	/**
	 * Info row for input 2. Its heading label goes into lblEntrada2Texto.
	 */
	private JPanel criarPanelAvisoEntrada2() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		lblEntrada2Texto = builder.appendTitle("");
		return builder.getPanel();
	}

	private JPanel criarPanelEntrada2_X() {
		// Mirrors criarPanelEntrada1_X for input 2, with the same 210 dlu first column for
		// alignment.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:210dlu, 4dlu, pref, 4dlu, pref"));
		builder.append("em", criarCampoEntrada2_x0(), new JLabel("Volts"));
		builder.append("em", criarCampoEntrada2_x1(), new JLabel("Volts"));
		return builder.getPanel();
	}

	/**
	 * Load-percent rows for input 2, hidden until tratarEntrada2 selects E_FEEDBACK_TPS.
	 */
	private JPanel criarPanelEntrada2_Y_CargaEletrica() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
		builder.append("representa", criarCampoEntrada2_y0_CargaEletrica(), new JLabel("% de carga elétrica"));
		builder.append("representa", criarCampoEntrada2_y1_CargaEletrica(), new JLabel("% de carga elétrica"));

		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada2_Y_CargaEletrica = panel);
	}

	/**
	 * Pressure rows for input 2, hidden until tratarEntrada2 selects E_MAP.
	 */
	private JPanel criarPanelEntrada2_Y_Map() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
		builder.append("representa", criarCampoEntrada2_y0_Map(), new JLabel("bar"));
		builder.append("representa", criarCampoEntrada2_y1_Map(), new JLabel("bar"));

		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada2_Y_Map = panel);
	}

	/**
	 * Water-level rows for input 2, hidden until tratarEntrada2 selects E_NIVEL_AGUA_SENSOR.
	 */
	private JPanel criarPanelEntrada2_Y_NivelAgua() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));
		builder.append("representa", criarCampoEntrada2_y0_NivelAgua(), new JLabel("% do nível da águal"));
		builder.append("representa", criarCampoEntrada2_y1_NivelAgua(), new JLabel("% do nível da águal"));

		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada2_Y_NivelAgua = panel);
	}

	/**
	 * Fixed-text notice saying input 2 is taken and locked when the probe is set to narrowband.
	 */
	private JPanel criarPanelAvisoEntrada2Narrow() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Quando tipo de sonda está configurada como Narrowband, essa entrada é utilizada<br/>e não permite alterações de configuração.</html>");

		JPanel panel = builder.getPanel();
		// Hidden by default; tratarEntrada2 shows it only for SondaLamdaEnum.NARROWBAND.
		panel.setVisible(false);
		return (panelEntrada2AvisoNarrow = panel);
	}

	/**
	 * Builds the fixed-text notice saying input 3 is taken for the phase signal. The panel starts
	 * hidden and is stored in panelEntrada3Fase.
	 */
	private JPanel criarPanelAvisoEntrada3FAlse() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Quando for necessário ler o sinal de fase, essa entrada é utilizada<br/>e não permite alterações de configuração.</html>");

		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada3Fase = panel);
	}

	/**
	 * Uses the aviso.png icon rather than info.png. Shown only for the MAP type.
	 */
	private JPanel criarPanelEntrada1_AvisoMapInterno() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(TEXTO_MAP_INTERNO);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada1_AvisoMapInterno = panel);
	}

	/**
	 * Input 2 copy of the internal-MAP warning, shown only in tratarEntrada2's MAP branch.
	 */
	private JPanel criarPanelEntrada2_AvisoMapInterno() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(TEXTO_MAP_INTERNO);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada2_AvisoMapInterno = panel);
	}

	/**
	 * Warning for the water-level sensor type on input 1; the other type branches hide it.
	 */
	private JPanel criarPanelEntrada1_AvisoEntradaNaoProtegida() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(TEXTO_ENTRADA_NAO_PROTEGIDA);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada1_AvisoEntradaNaoProtegida = panel);
	}

	/**
	 * Input 2 copy of the unprotected-input warning.
	 */
	private JPanel criarPanelEntrada2_AvisoEntradaNaoProtegida() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(TEXTO_ENTRADA_NAO_PROTEGIDA);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada2_AvisoEntradaNaoProtegida = panel);
	}

	/**
	 * Info notice for the air-temperature type. Both criarPanelConteudo and
	 * criarPanelDadosEntrada1 call it, and each call overwrites panelEntrada1_AvisoTempAr.
	 */
	private JPanel criarPanelEntrada1_AvisoTempAr() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(TEXTO_TEM_AR);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada1_AvisoTempAr = panel);
	}

	/**
	 * Input 2 air-temperature notice, added only to the main form.
	 */
	private JPanel criarPanelEntrada2_AvisoTempAr() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("85dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle(TEXTO_TEM_AR);
		JPanel panel = builder.getPanel();
		panel.setVisible(false);
		return (panelEntrada2_AvisoTempAr = panel);
	}

	/**
	 * Cria um label que sera utilizado para exibir uma imagem de uma entrada.
	 * 
	 * @param img
	 *            Local da imagem
	 */
	private JLabel criarImagemEntrada(String img) {
		// The leading slash in the path makes getResource resolve it from the classpath root
		// rather than from this class's package.
		JLabel lbl = new JLabel(new ImageIcon(getClass().getResource(img)));
		// Left alignment keeps the image against the start of its column.
		lbl.setHorizontalAlignment(SwingConstants.LEFT);
		return lbl;
	}

	/**
	 * Binds the combo to GAS_ENTRADA_1 and builds its model from the shared entradas labels.
	 */
	private ComboCampo criarComboEntrada1_Tipo() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_ENTRADA_1);
		ComboCampoModel model = new ComboCampoModel(entradas);
		cbo.setModel(model);
		// The list given to filtrarEOrdenar is made of EntradasEnum ordinals and places E_TEMP_AR
		// last, after the two switch types, unlike the order of the entradas labels.
		model.filtrarEOrdenar(new int[] { EntradasEnum.E_NAO_CONFIGURADA.ordinal(), EntradasEnum.E_MAP.ordinal(), EntradasEnum.E_FEEDBACK_TPS.ordinal(), EntradasEnum.E_NIVEL_AGUA_SENSOR.ordinal(), EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NA.ordinal(), EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NF.ordinal(),
				EntradasEnum.E_TEMP_AR.ordinal() });
		// Every value change reruns tratarEntrada1, which resets the layout, field limits and
		// bindings for the new type.
		cbo.setGatilhoAteracaoValor(() -> tratarEntrada1());

		// Assigned to the field before tratarEntrada1 can read it through getValue.
		return cboEntrada1_Tipo = cbo;
	}

	private TxtDouble criarCampoEntrada1_x0() {
		// One integer digit and two decimals, 0–5 V, with a 0.02 step. tratarEntrada1 later
		// narrows the range for the MAP type.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0.000, 5.000).setIncrDescr(0.020).format("#0.00").setCampoMapa(MapaEnum.GAS_ENTRADA_1_X0);
		// The equality check runs on focus loss rather than on each value change, so x0 and x1 are
		// pulled apart only when the user leaves the field.
		txt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				tratarEntrada1_x0();
			}
		});
		return txtEntrada1_x0 = txt;
	}

	private TxtDouble criarCampoEntrada1_x1() {
		// Same settings as x0, bound to GAS_ENTRADA_1_X1. Its pair check runs in tratarEntrada1_x1
		// on focus loss.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0.000, 5.000).setIncrDescr(0.020).format("#0.00").setCampoMapa(MapaEnum.GAS_ENTRADA_1_X1);
		txt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				tratarEntrada1_x1();
			}
		});
		return txtEntrada1_x1 = txt;
	}

	private TxtInt criarCampoEntrada1_y0_CargaEletrica() {
		// y0 runs 0–129 and y1 runs 1–130, one unit apart, so the y0 + 1 written by the pair
		// handler always fits: y0 = 129 gives y1 = 130.
		TxtInt txt = new TxtInt(3).minMax(0, 129).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y0);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada1_y0_CargaEletrica());
		return txtEntrada1_y0_CargaEletrica = txt;
	}

	private TxtInt criarCampoEntrada1_y1_CargaEletrica() {
		// The minimum of 1 keeps room for y1 - 1 ≥ 0: y1 = 1 gives y0 = 0.
		TxtInt txt = new TxtInt(3).minMax(1, 130).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y1);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada1_y1_CargaEletrica());
		return txtEntrada1_y1_CargaEletrica = txt;
	}

	private TxtDouble criarCampoEntrada1_y0_Map() {
		// Signed bar value from -1.00 to 5.90 with a 0.10 step. No map key is bound at creation;
		// the MAP branch binds GAS_ENTRADA_1_Y0_MAP.
		TxtDouble txt = new TxtDouble(1, 2).minMax(-1.000, 5.900).setIncrDescr(0.100).format("#0.00").fixedSignal();
		txt.setGatilhoAteracaoValor(() -> tratarEntrada1_y0_Map());
		return txtEntrada1_y0_Map = txt;
	}

	private TxtDouble criarCampoEntrada1_y1_Map() {
		// Range -0.90 to 6.00, shifted 0.1 from y0, so y0 + 0.1 at y0's maximum of 5.9 still fits
		// at 6.0.
		TxtDouble txt = new TxtDouble(1, 2).minMax(-0.900, 6.000).setIncrDescr(0.100).format("#0.00").fixedSignal();
		txt.setGatilhoAteracaoValor(() -> tratarEntrada1_y1_Map());
		return txtEntrada1_y1_Map = txt;
	}

	private TxtInt criarCampoEntrada1_y0_NivelAgua() {
		// Bound to the same GAS_ENTRADA_1_Y0 key as the load field, with a 0–99 range so that y0 +
		// 1 stays within 100.
		TxtInt txt = new TxtInt(3).minMax(0, 99).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y0);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada1_y0_NivelAgua());
		return txtEntrada1_y0_NivelAgua = txt;
	}

	private TxtInt criarCampoEntrada1_y1_NivelAgua() {
		// Range 1–100; shares GAS_ENTRADA_1_Y1 with the load y1 field until tratarEntrada1 unbinds
		// one of them.
		TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y1);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada1_y1_NivelAgua());
		return txtEntrada1_y1_NivelAgua = txt;
	}

	/**
	 * Input 2 combo, bound to GAS_ENTRADA_2 and offering the same ordinal list as input 1.
	 */
	private ComboCampo criarComboEntrada2_Tipo() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_ENTRADA_2);
		ComboCampoModel model = new ComboCampoModel(entradas);
		cbo.setModel(model);
		model.filtrarEOrdenar(new int[] { EntradasEnum.E_NAO_CONFIGURADA.ordinal(), EntradasEnum.E_MAP.ordinal(), EntradasEnum.E_FEEDBACK_TPS.ordinal(), EntradasEnum.E_NIVEL_AGUA_SENSOR.ordinal(), EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NA.ordinal(), EntradasEnum.E_NIVEL_AGUA_INTERRUPTOR_NF.ordinal(),
				EntradasEnum.E_TEMP_AR.ordinal() });
		// Every change reruns tratarEntrada2, which first checks the narrowband probe setting.
		cbo.setGatilhoAteracaoValor(() -> tratarEntrada2());

		return cboEntrada2_Tipo = cbo;
	}

	private TxtDouble criarCampoEntrada2_x0() {
		// Created with 0–4.98 V, unlike input 1. Every branch of tratarEntrada2 except narrowband,
		// air temperature and default replaces this with 0–5 V or 0.14–4.86 V.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0.000, 4.980).setIncrDescr(0.020).format("#0.00").setCampoMapa(MapaEnum.GAS_ENTRADA_2_X0);
		txt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				tratarEntrada2_x0();
			}
		});
		return txtEntrada2_x0 = txt;
	}

	private TxtDouble criarCampoEntrada2_x1() {
		// Created with 0.02–5 V; the type branches reset the range the same way as for x0.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0.020, 5.000).setIncrDescr(0.020).format("#0.00").setCampoMapa(MapaEnum.GAS_ENTRADA_2_X1);
		txt.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				tratarEntrada2_x1();
			}
		});
		return txtEntrada2_x1 = txt;
	}

	private TxtInt criarCampoEntrada2_y0_CargaEletrica() {
		// Same 0–129 / 1–130 pairing as input 1, bound to GAS_ENTRADA_2_Y0.
		TxtInt txt = new TxtInt(3).minMax(0, 129).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y0);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada2_y0_CargaEletrica());
		return txtEntrada2_y0_CargaEletrica = txt;
	}

	private TxtInt criarCampoEntrada2_y1_CargaEletrica() {
		TxtInt txt = new TxtInt(3).minMax(1, 130).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y1);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada2_y1_CargaEletrica());
		return txtEntrada2_y1_CargaEletrica = txt;
	}

	private TxtDouble criarCampoEntrada2_y0_Map() {
		// Pressure y0 for input 2, unbound until tratarEntrada2 selects MAP.
		TxtDouble txt = new TxtDouble(1, 2).minMax(-1.000, 5.900).setIncrDescr(0.100).format("#0.00").fixedSignal();
		txt.setGatilhoAteracaoValor(() -> tratarEntrada2_y0_Map());
		return txtEntrada2_y0_Map = txt;
	}

	private TxtDouble criarCampoEntrada2_y1_Map() {
		TxtDouble txt = new TxtDouble(1, 2).minMax(-0.900, 6.000).setIncrDescr(0.100).format("#0.00").fixedSignal();
		txt.setGatilhoAteracaoValor(() -> tratarEntrada2_y1_Map());
		return txtEntrada2_y1_Map = txt;
	}

	private TxtInt criarCampoEntrada2_y0_NivelAgua() {
		// Shares GAS_ENTRADA_2_Y0 with the load y0 field until tratarEntrada2 unbinds one of them.
		TxtInt txt = new TxtInt(3).minMax(0, 99).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y0);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada2_y0_NivelAgua());
		return txtEntrada2_y0_NivelAgua = txt;
	}

	private TxtInt criarCampoEntrada2_y1_NivelAgua() {
		TxtInt txt = new TxtInt(3).minMax(1, 100).setIncrDescr(1).format("#0").setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y1);
		txt.setGatilhoAteracaoValor(() -> tratarEntrada2_y1_NivelAgua());
		return txtEntrada2_y1_NivelAgua = txt;
	}

	/**
	 * Turns the combo value into an EntradasEnum and rebuilds input 1's section for it. The MAP,
	 * TPS and water-sensor branches set the heading, show one y panel, reset the voltage limits,
	 * bind that type's y pair and load it from the map. E_TEMP_AR shows only its notice, and other
	 * values hide everything while keeping the earlier bindings. Finally, a configured type that
	 * matches input 2 forces input 2 to E_NAO_CONFIGURADA: input 2 on MAP with input 1 switched to
	 * MAP leaves input 2 unconfigured.
	 */
	private void tratarEntrada1() {
		// Recuperar tipo de entrada configurada no combo.
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];

		// Identificar o tipo de entrada selecionada e ajustar tela conforme
		// necessário.
		switch (entrada) {
		// MAP is the only branch that shows the internal-MAP warning and narrows the voltage
		// limits.
		case E_MAP:
			lblEntrada1Texto.setText(TEXTO_MAP);
			panelEntrada1.setVisible(true);
			lblEntrada1Espaco.setVisible(true);
			panelEntrada1_AvisoMapInterno.setVisible(true);
			panelEntrada1_AvisoEntradaNaoProtegida.setVisible(false);
			panelEntrada1_AvisoTempAr.setVisible(false);
			panelEntrada1_Y_CargaEletrica.setVisible(false);
			panelEntrada1_Y_Map.setVisible(true);
			panelEntrada1_Y_NivelAgua.setVisible(false);
			// Each limit change is followed by setValue(getValue()), so the value already in the
			// field goes through setValue again under the 0.14–4.86 V range.
			txtEntrada1_x0.minMax(0.14, 4.86);
			txtEntrada1_x0.setValue(txtEntrada1_x0.getValue());
			txtEntrada1_x1.minMax(0.14, 4.86);
			txtEntrada1_x1.setValue(txtEntrada1_x1.getValue());
			// The load and water-level pairs share GAS_ENTRADA_1_Y0/Y1 with each other, so both
			// are set to VAZIO while the pressure pair takes its own _MAP keys.
			txtEntrada1_y0_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y0_Map.setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y0_MAP);
			txtEntrada1_y1_Map.setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y1_MAP);
			txtEntrada1_y0_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
			// Values are loaded only after rebinding, so each field reads the key it has just been
			// given.
			txtEntrada1_y0_Map.carregarValorMapa();
			txtEntrada1_y1_Map.carregarValorMapa();
			// Applies the y0 < y1 rule to the freshly loaded pressure pair; if y0 = 1.0 and y1 =
			// 1.0 are loaded, y1 becomes 1.1.
			tratarEntrada1_y0_Map();
			break;

		// Load-percentage type: the voltage range goes back to 0–5 V and the load pair takes the
		// GAS_ENTRADA_1_Y0/Y1 keys.
		case E_FEEDBACK_TPS:
			lblEntrada1Texto.setText(TEXTO_CARGA_ELETRICA);
			panelEntrada1.setVisible(true);
			lblEntrada1Espaco.setVisible(true);
			panelEntrada1_AvisoMapInterno.setVisible(false);
			panelEntrada1_AvisoEntradaNaoProtegida.setVisible(false);
			panelEntrada1_AvisoTempAr.setVisible(false);
			panelEntrada1_Y_CargaEletrica.setVisible(true);
			panelEntrada1_Y_Map.setVisible(false);
			panelEntrada1_Y_NivelAgua.setVisible(false);
			// Restores the full range after a MAP selection, then re-sets the value under it.
			txtEntrada1_x0.minMax(0.000, 5.000);
			txtEntrada1_x0.setValue(txtEntrada1_x0.getValue());
			txtEntrada1_x1.minMax(0.000, 5.000);
			txtEntrada1_x1.setValue(txtEntrada1_x1.getValue());
			// The load pair takes the shared Y0/Y1 keys, which is why the water-level pair is set
			// to VAZIO a few lines below.
			txtEntrada1_y0_CargaEletrica.setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y0);
			txtEntrada1_y1_CargaEletrica.setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y1);
			txtEntrada1_y0_Map.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_Map.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y0_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
			// Loads the load pair from the map. Unlike the MAP branch, no ordering check follows
			// the load.
			txtEntrada1_y0_CargaEletrica.carregarValorMapa();
			txtEntrada1_y1_CargaEletrica.carregarValorMapa();
			break;

		// Water-level sensor type, the only one that shows the unprotected-input warning.
		case E_NIVEL_AGUA_SENSOR:
			lblEntrada1Texto.setText(TEXTO_NIVEL_AGUA);
			panelEntrada1.setVisible(true);
			lblEntrada1Espaco.setVisible(true);
			panelEntrada1_AvisoMapInterno.setVisible(false);
			panelEntrada1_AvisoEntradaNaoProtegida.setVisible(true);
			panelEntrada1_AvisoTempAr.setVisible(false);
			panelEntrada1_Y_CargaEletrica.setVisible(false);
			panelEntrada1_Y_Map.setVisible(false);
			panelEntrada1_Y_NivelAgua.setVisible(true);
			txtEntrada1_x0.minMax(0.000, 5.000);
			txtEntrada1_x0.setValue(txtEntrada1_x0.getValue());
			txtEntrada1_x1.minMax(0.000, 5.000);
			txtEntrada1_x1.setValue(txtEntrada1_x1.getValue());
			txtEntrada1_y0_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y0_Map.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_Map.setCampoMapa(MapaEnum.VAZIO);
			// The water-level pair takes the shared GAS_ENTRADA_1_Y0/Y1 keys, and the load pair
			// has just been set to VAZIO.
			txtEntrada1_y0_NivelAgua.setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y0);
			txtEntrada1_y1_NivelAgua.setCampoMapa(MapaEnum.GAS_ENTRADA_1_Y1);
			txtEntrada1_y0_NivelAgua.carregarValorMapa();
			txtEntrada1_y1_NivelAgua.carregarValorMapa();
			break;

		// Air temperature needs no calibration, so panelEntrada1 is hidden and all six y fields
		// are unbound. The voltage limits keep the values set by the previous branch.
		case E_TEMP_AR:
			lblEntrada1Texto.setText(TEXTO_TEM_AR);
			panelEntrada1.setVisible(false);
			lblEntrada1Espaco.setVisible(false);
			panelEntrada1_AvisoTempAr.setVisible(true);
			txtEntrada1_y0_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y0_Map.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_Map.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y0_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
			txtEntrada1_y1_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
			break;

		// Covers E_NAO_CONFIGURADA and the two switch types. It hides the section and clears the
		// heading, and leaves the y bindings and voltage limits as the previous branch set them.
		default:
			panelEntrada1.setVisible(false);
			panelEntrada1_AvisoTempAr.setVisible(false);
			lblEntrada1Espaco.setVisible(false);
			lblEntrada1Texto.setText("");
			break;
		}

		// Evitar que entrada 1 e entrada 2 estejam com o mesmo valor.
		if (cboEntrada1_Tipo.getValue() != EntradasEnum.E_NAO_CONFIGURADA.ordinal())
			if (cboEntrada1_Tipo.getValue() == cboEntrada2_Tipo.getValue())
				cboEntrada2_Tipo.setValue(EntradasEnum.E_NAO_CONFIGURADA.ordinal());
	}

	/**
	 * Rebuilds input 2's section. It first reads the probe type from the map: NARROWBAND locks
	 * input 2 by hiding its combo, label and details and showing the notice, and skips the type
	 * switch and the duplicate check. Otherwise it follows the same branches as tratarEntrada1
	 * with GAS_ENTRADA_2_* keys and resets input 1 to E_NAO_CONFIGURADA when both hold the same
	 * configured type.
	 */
	private void tratarEntrada2() {
		// The probe setting comes from the shared MotorMapaGasFactory instance, not from a field
		// of this form.
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
		// The stored value is cast to int and used as an ordinal of SondaLamdaEnum.
		SondaLamdaEnum tipoSonda = SondaLamdaEnum.values()[(int) motorMapa.get(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW)];

		// In narrowband mode input 2 is reserved, so the combo and every detail row are hidden
		// rather than just disabled.
		if (tipoSonda == SondaLamdaEnum.NARROWBAND) {
			// Configurado para narrow.
			panelEntrada2AvisoNarrow.setVisible(true);
			panelEntrada2.setVisible(false);
			panelEntrada2_AvisoTempAr.setVisible(false);
			lblEntrada2Espaco.setVisible(false);
			// Hides the label along with the combo; the narrowband notice takes their place.
			lblEntrada2Tipo.setVisible(false);
			cboEntrada2_Tipo.setVisible(false);
		} else {
			// Nao configurado para narrow.
			panelEntrada2AvisoNarrow.setVisible(false);
			// Leaving narrowband shows the label and combo again before the type switch decides
			// what else to show.
			lblEntrada2Tipo.setVisible(true);
			cboEntrada2_Tipo.setVisible(true);

			// Recuperar tipo de entrada configurada no combo.
			EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];

			// Identificar o tipo de entrada selecionada e realizar ajustes na
			// tela.
			switch (entrada) {
			// Same handling as input 1's MAP branch, with GAS_ENTRADA_2_Y0_MAP/Y1_MAP.
			case E_MAP:
				lblEntrada2Texto.setText(TEXTO_MAP);
				panelEntrada2.setVisible(true);
				lblEntrada2Espaco.setVisible(true);
				panelEntrada2_AvisoMapInterno.setVisible(true);
				panelEntrada2_AvisoEntradaNaoProtegida.setVisible(false);
				panelEntrada2_AvisoTempAr.setVisible(false);
				panelEntrada2_Y_CargaEletrica.setVisible(false);
				panelEntrada2_Y_Map.setVisible(true);
				panelEntrada2_Y_NivelAgua.setVisible(false);
				// Replaces the 0–4.98 / 0.02–5 V creation limits with 0.14–4.86 V and re-sets each
				// value under them.
				txtEntrada2_x0.minMax(0.14, 4.86);
				txtEntrada2_x0.setValue(txtEntrada2_x0.getValue());
				txtEntrada2_x1.minMax(0.14, 4.86);
				txtEntrada2_x1.setValue(txtEntrada2_x1.getValue());
				txtEntrada2_y0_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_Map.setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y0_MAP);
				txtEntrada2_y1_Map.setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y1_MAP);
				txtEntrada2_y0_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_Map.carregarValorMapa();
				txtEntrada2_y1_Map.carregarValorMapa();
				// Applies the y0 < y1 rule to the pair just loaded, as the input 1 MAP branch
				// does.
				tratarEntrada2_y0_Map();
				break;

			// Load-percentage type for input 2; the load pair takes GAS_ENTRADA_2_Y0/Y1.
			case E_FEEDBACK_TPS:
				lblEntrada2Texto.setText(TEXTO_CARGA_ELETRICA);
				panelEntrada2.setVisible(true);
				lblEntrada2Espaco.setVisible(true);
				panelEntrada2_AvisoMapInterno.setVisible(false);
				panelEntrada2_AvisoEntradaNaoProtegida.setVisible(false);
				panelEntrada2_AvisoTempAr.setVisible(false);
				panelEntrada2_Y_CargaEletrica.setVisible(true);
				panelEntrada2_Y_Map.setVisible(false);
				panelEntrada2_Y_NivelAgua.setVisible(false);
				txtEntrada2_x0.minMax(0.000, 5.000);
				txtEntrada2_x0.setValue(txtEntrada2_x0.getValue());
				txtEntrada2_x1.minMax(0.000, 5.000);
				txtEntrada2_x1.setValue(txtEntrada2_x1.getValue());
				txtEntrada2_y0_CargaEletrica.setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y0);
				txtEntrada2_y1_CargaEletrica.setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y1);
				txtEntrada2_y0_Map.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_Map.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_CargaEletrica.carregarValorMapa();
				txtEntrada2_y1_CargaEletrica.carregarValorMapa();
				break;

			// Water-level sensor type for input 2; the water-level pair takes the shared
			// GAS_ENTRADA_2_Y0/Y1.
			case E_NIVEL_AGUA_SENSOR:
				lblEntrada2Texto.setText(TEXTO_NIVEL_AGUA);
				panelEntrada2.setVisible(true);
				lblEntrada2Espaco.setVisible(true);
				panelEntrada2_AvisoMapInterno.setVisible(false);
				panelEntrada2_AvisoEntradaNaoProtegida.setVisible(true);
				panelEntrada2_AvisoTempAr.setVisible(false);
				panelEntrada2_Y_CargaEletrica.setVisible(false);
				panelEntrada2_Y_Map.setVisible(false);
				panelEntrada2_Y_NivelAgua.setVisible(true);
				txtEntrada2_x0.minMax(0.000, 5.000);
				txtEntrada2_x0.setValue(txtEntrada2_x0.getValue());
				txtEntrada2_x1.minMax(0.000, 5.000);
				txtEntrada2_x1.setValue(txtEntrada2_x1.getValue());
				txtEntrada2_y0_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_Map.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_Map.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_NivelAgua.setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y0);
				txtEntrada2_y1_NivelAgua.setCampoMapa(MapaEnum.GAS_ENTRADA_2_Y1);
				txtEntrada2_y0_NivelAgua.carregarValorMapa();
				txtEntrada2_y1_NivelAgua.carregarValorMapa();
				break;

			// Shows only the air-temperature notice and unbinds all six y fields of input 2.
			case E_TEMP_AR:
				lblEntrada2Texto.setText(TEXTO_TEM_AR);
				panelEntrada2.setVisible(false);
				lblEntrada2Espaco.setVisible(false);
				panelEntrada2_AvisoTempAr.setVisible(true);
				txtEntrada2_y0_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_CargaEletrica.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_Map.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_Map.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y0_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
				txtEntrada2_y1_NivelAgua.setCampoMapa(MapaEnum.VAZIO);
				break;

			// Not configured and the switch types: hides input 2's details and clears its heading.
			default:
				panelEntrada2.setVisible(false);
				panelEntrada2_AvisoTempAr.setVisible(false);
				lblEntrada2Espaco.setVisible(false);
				lblEntrada2Texto.setText("");
				break;
			}

			// Evitar que entrada 1 e entrada 2 estejam com o mesmo valor.
			if (cboEntrada2_Tipo.getValue() != EntradasEnum.E_NAO_CONFIGURADA.ordinal())
				if (cboEntrada2_Tipo.getValue() == cboEntrada1_Tipo.getValue())
					cboEntrada1_Tipo.setValue(EntradasEnum.E_NAO_CONFIGURADA.ordinal());
		}
	}

	/**
	 * Runs when x0 loses focus and corrects only equality: x0 above x1 is left as is. If x0 = x1,
	 * x0 moves 0.02 V up when x1 is at its floor (0, or ≤ 0.14 for MAP) and 0.02 V down otherwise:
	 * x1 = 2.00 gives x0 = 1.98, while MAP with x1 = 0.14 gives x0 = 0.16.
	 */
	private void tratarEntrada1_x0() {
		// Obter valores de x atuais.
		double x0 = txtEntrada1_x0.getValue();
		// x1 is read from its own field, so the check uses the value currently shown rather than
		// the stored one.
		double x1 = txtEntrada1_x1.getValue();

		// Validar se não estão com o mesmo valor.
		if (x0 == x1)
			if (x1 == 0 || (x1 <= 0.14 && cboEntrada1_Tipo.getValue() == EntradasEnum.E_MAP.ordinal()))
				// x1 esta no minimo, então alterar x0 para x1 mais incremento.
				x0 = x1 + 0.02;
			else
				// Alterar x0 para x1 menos incremento.
				x0 = x1 - 0.02;

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_x0.getValue() != x0) {
			// Alterar campo x0.
			txtEntrada1_x0.setValue(x0);

			// Salvar alteração no mapa.
			MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
			// Besides updating the field, the new value is written straight to GAS_ENTRADA_1_X0 in
			// the map.
			motorMapa.set(MapaEnum.GAS_ENTRADA_1_X0, x0);
		}
	}

	/**
	 * This is the mirror of tratarEntrada1_x0: x1 moves away from x0 by 0.02 V. Only when x0 = x1
	 * = 5, or 4.86 with the MAP type, does it move down, to 4.98 or 4.84.
	 */
	private void tratarEntrada1_x1() {
		// Obter valores de x atuais.
		double x0 = txtEntrada1_x0.getValue();
		// Reads both points from the fields before deciding which way x1 must move.
		double x1 = txtEntrada1_x1.getValue();

		// Validar se não estão com o mesmo valor.
		if (x0 == x1)
			if (x0 == 5 || (x0 >= 4.86 && cboEntrada1_Tipo.getValue() == EntradasEnum.E_MAP.ordinal()))
				// x0 esta no maximo, então alterar x1 para x0 menos
				// incremento.
				x1 = x0 - 0.02;
			else
				// Alterar x1 para x0 mais incremento.
				x1 = x0 + 0.02;

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_x1.getValue() != x1) {
			// Alterar campo x1.
			txtEntrada1_x1.setValue(x1);

			// Salvar alteração no mapa.
			MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
			// Persists the corrected x1 directly under GAS_ENTRADA_1_X1, as tratarEntrada1_x0 does
			// for x0.
			motorMapa.set(MapaEnum.GAS_ENTRADA_1_X1, x1);
		}

	}

	/**
	 * Input 2 version of the x0 check, using cboEntrada2_Tipo for the MAP floor: x1 = 0 and x0 = 0
	 * gives x0 = 0.02.
	 */
	private void tratarEntrada2_x0() {
		// Obter valores de x atuais.
		double x0 = txtEntrada2_x0.getValue();
		// x1 is read from the input 2 field, so the check uses the value currently shown.
		double x1 = txtEntrada2_x1.getValue();

		// Validar se não estão com o mesmo valor.
		if (x0 == x1)
			if (x1 == 0 || (x1 <= 0.14 && cboEntrada2_Tipo.getValue() == EntradasEnum.E_MAP.ordinal()))
				// x1 esta no minimo, então alterar x0 para x1 mais incremento.
				x0 = x1 + 0.02;
			else
				// Alterar x0 para x1 menos incremento.
				x0 = x1 - 0.02;

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_x0.getValue() != x0) {
			// Alterar campo x0.
			txtEntrada2_x0.setValue(x0);

			// Salvar alteração no mapa.
			MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
			// Writes the corrected value to GAS_ENTRADA_2_X0 in the map.
			motorMapa.set(MapaEnum.GAS_ENTRADA_2_X0, x0);
		}
	}

	/**
	 * Acts only while input 1 is E_FEEDBACK_TPS, because the hidden load fields keep their
	 * callbacks under the other types. If y0 ≥ y1 it raises y1 to y0 + 1: y0 = 50 and y1 = 40 give
	 * y1 = 51.
	 */
	private void tratarEntrada1_y0_CargaEletrica() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];
		if (entrada != EntradasEnum.E_FEEDBACK_TPS)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada1_y0_CargaEletrica.getValue();
		// Both values come from the fields, so the comparison uses what is on screen.
		int y1 = txtEntrada1_y1_CargaEletrica.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y1 para y0 mais 1.
			y1 = y0 + 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_y1_CargaEletrica.getValue() != y1) {
			// The y1 callback is switched off while y1 is set, so tratarEntrada1_y1_CargaEletrica
			// is not re-entered. The finally block turns it back on even if setValue throws.
			try {
				// Alterar campo y1.
				txtEntrada1_y1_CargaEletrica.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada1_y1_CargaEletrica.setValue(y1);
			} finally {
				txtEntrada1_y1_CargaEletrica.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Mirror rule for an edited y1: when y0 ≥ y1, y0 drops to y1 - 1, so y1 = 10 and y0 = 20 give
	 * y0 = 9.
	 */
	private void tratarEntrada1_y1_CargaEletrica() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];
		if (entrada != EntradasEnum.E_FEEDBACK_TPS)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada1_y0_CargaEletrica.getValue();
		// Read after the type guard, so these fields are only compared while the load type is
		// active.
		int y1 = txtEntrada1_y1_CargaEletrica.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y0 para y1 menos 1.
			y0 = y1 - 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_y0_CargaEletrica.getValue() != y0) {
			// Suppresses y0's own callback during the write so the two handlers do not call each
			// other back.
			try {
				// Alterar campo y0.
				txtEntrada1_y0_CargaEletrica.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada1_y0_CargaEletrica.setValue(y0);
			} finally {
				txtEntrada1_y0_CargaEletrica.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Active only for E_MAP. A pressure y0 at or above y1 pushes y1 to y0 + 0.1 bar: y0 = 1.0 and
	 * y1 = 0.5 give y1 = 1.1.
	 */
	private void tratarEntrada1_y0_Map() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];
		if (entrada != EntradasEnum.E_MAP)
			return;

		// Obter valores de y atuais.
		double y0 = txtEntrada1_y0_Map.getValue();
		// Values are doubles, so the check uses floating-point comparison.
		double y1 = txtEntrada1_y1_Map.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y1 para y0 mais 0.1.
			y1 = y0 + 0.1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_y1_Map.getValue() != y1) {
			// Writes y1 with its callback suspended and restores the callback in finally.
			try {
				// Alterar campo y1.
				txtEntrada1_y1_Map.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada1_y1_Map.setValue(y1);
			} finally {
				txtEntrada1_y1_Map.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Pressure mirror rule: y0 ≥ y1 lowers y0 to y1 - 0.1, so y1 = 2.0 and y0 = 2.5 give y0 = 1.9.
	 */
	private void tratarEntrada1_y1_Map() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];
		if (entrada != EntradasEnum.E_MAP)
			return;

		// Obter valores de y atuais.
		double y0 = txtEntrada1_y0_Map.getValue();
		// Both values come from the input 1 pressure fields.
		double y1 = txtEntrada1_y1_Map.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y0 para y1 menos 0.1.
			y0 = y1 - 0.1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_y0_Map.getValue() != y0) {
			// y0's callback is off during the write, so tratarEntrada1_y0_Map does not run for
			// this change.
			try {
				// Alterar campo y0.
				txtEntrada1_y0_Map.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada1_y0_Map.setValue(y0);
			} finally {
				txtEntrada1_y0_Map.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Active only for E_NIVEL_AGUA_SENSOR. y0 ≥ y1 lifts y1 to y0 + 1; with y0 at most 99, y1
	 * stays within 100.
	 */
	private void tratarEntrada1_y0_NivelAgua() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];
		if (entrada != EntradasEnum.E_NIVEL_AGUA_SENSOR)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada1_y0_NivelAgua.getValue();
		// Values are read after the type guard.
		int y1 = txtEntrada1_y1_NivelAgua.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y1 para y0 mais 1.
			y1 = y0 + 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_y1_NivelAgua.getValue() != y1) {
			// Suppresses y1's callback while it is written and restores it in finally.
			try {
				// Alterar campo y1.
				txtEntrada1_y1_NivelAgua.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada1_y1_NivelAgua.setValue(y1);
			} finally {
				txtEntrada1_y1_NivelAgua.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Water-level mirror rule: y0 ≥ y1 lowers y0 to y1 - 1, so y1 = 1 gives y0 = 0.
	 */
	private void tratarEntrada1_y1_NivelAgua() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada1_Tipo.getValue()];
		if (entrada != EntradasEnum.E_NIVEL_AGUA_SENSOR)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada1_y0_NivelAgua.getValue();
		// Both values are read from the input 1 water-level fields.
		int y1 = txtEntrada1_y1_NivelAgua.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y0 para y1 menos 1.
			y0 = y1 - 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada1_y0_NivelAgua.getValue() != y0) {
			// y0's callback is off during the write so the two water-level handlers do not call
			// each other back.
			try {
				// Alterar campo y0.
				txtEntrada1_y0_NivelAgua.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada1_y0_NivelAgua.setValue(y0);
			} finally {
				txtEntrada1_y0_NivelAgua.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Input 2 version of tratarEntrada1_x1: equal points push x1 0.02 V up, or down when x0 is at
	 * 5 V (or ≥ 4.86 for MAP). With MAP, x0 = x1 = 4.86 gives x1 = 4.84.
	 */
	private void tratarEntrada2_x1() {
		// Obter valores de x atuais.
		double x0 = txtEntrada2_x0.getValue();
		// x1 is read from the input 2 field before the equality check.
		double x1 = txtEntrada2_x1.getValue();

		// Validar se não estão com o mesmo valor.
		if (x0 == x1)
			if (x0 == 5 || (x0 >= 4.86 && cboEntrada2_Tipo.getValue() == EntradasEnum.E_MAP.ordinal()))
				// x0 esta no maximo, então alterar x1 para x0 menos
				// incremento.
				x1 = x0 - 0.02;
			else
				// Alterar x1 para x0 mais incremento.
				x1 = x0 + 0.02;

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_x1.getValue() != x1) {
			// Alterar campo x1.
			txtEntrada2_x1.setValue(x1);

			// Salvar alteração no mapa.
			MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
			// Writes the corrected value to GAS_ENTRADA_2_X1 in the map.
			motorMapa.set(MapaEnum.GAS_ENTRADA_2_X1, x1);
		}

	}

	/**
	 * Input 2 load rule, active only for E_FEEDBACK_TPS: y0 ≥ y1 sets y1 = y0 + 1.
	 */
	private void tratarEntrada2_y0_CargaEletrica() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];
		if (entrada != EntradasEnum.E_FEEDBACK_TPS)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada2_y0_CargaEletrica.getValue();
		// Both values are read from the input 2 load fields.
		int y1 = txtEntrada2_y1_CargaEletrica.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y1 para y0 mais 1.
			y1 = y0 + 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_y1_CargaEletrica.getValue() != y1) {
			// Suspends y1's callback during the write and restores it in finally.
			try {
				// Alterar campo y1.
				txtEntrada2_y1_CargaEletrica.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada2_y1_CargaEletrica.setValue(y1);
			} finally {
				txtEntrada2_y1_CargaEletrica.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Input 2 load mirror rule: y0 ≥ y1 sets y0 = y1 - 1.
	 */
	private void tratarEntrada2_y1_CargaEletrica() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];
		if (entrada != EntradasEnum.E_FEEDBACK_TPS)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada2_y0_CargaEletrica.getValue();
		// Both values are read after the type guard.
		int y1 = txtEntrada2_y1_CargaEletrica.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y0 para y1 menos 1.
			y0 = y1 - 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_y0_CargaEletrica.getValue() != y0) {
			// y0's callback is off while it is written, so tratarEntrada2_y0_CargaEletrica does
			// not run for this change.
			try {
				txtEntrada2_y0_CargaEletrica.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada2_y0_CargaEletrica.setValue(y0);
			} finally {
				txtEntrada2_y0_CargaEletrica.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Input 2 pressure rule, active only for E_MAP: y0 ≥ y1 sets y1 = y0 + 0.1 bar.
	 */
	private void tratarEntrada2_y0_Map() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];
		if (entrada != EntradasEnum.E_MAP)
			return;

		// Obter valores de y atuais.
		double y0 = txtEntrada2_y0_Map.getValue();
		// Double values, read from the input 2 pressure fields.
		double y1 = txtEntrada2_y1_Map.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y1 para y0 mais 0.1.
			y1 = y0 + 0.1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_y1_Map.getValue() != y1) {
			// Suspends y1's callback during the write.
			try {
				// Alterar campo y1.
				txtEntrada2_y1_Map.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada2_y1_Map.setValue(y1);
			} finally {
				txtEntrada2_y1_Map.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Input 2 pressure mirror rule: y0 ≥ y1 sets y0 = y1 - 0.1 bar.
	 */
	private void tratarEntrada2_y1_Map() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];
		if (entrada != EntradasEnum.E_MAP)
			return;

		// Obter valores de y atuais.
		double y0 = txtEntrada2_y0_Map.getValue();
		// Both values come from the input 2 pressure fields.
		double y1 = txtEntrada2_y1_Map.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y0 para y1 menos 0.1.
			y0 = y1 - 0.1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_y0_Map.getValue() != y0) {
			// y0's callback is off while it is written and is restored in finally.
			try {
				// Alterar campo y0.
				txtEntrada2_y0_Map.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada2_y0_Map.setValue(y0);
			} finally {
				txtEntrada2_y0_Map.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Input 2 water-level rule, active only for E_NIVEL_AGUA_SENSOR: y0 ≥ y1 sets y1 = y0 + 1.
	 */
	private void tratarEntrada2_y0_NivelAgua() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];
		if (entrada != EntradasEnum.E_NIVEL_AGUA_SENSOR)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada2_y0_NivelAgua.getValue();
		// Both values are read from the input 2 water-level fields.
		int y1 = txtEntrada2_y1_NivelAgua.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y1 para y0 mais 1.
			y1 = y0 + 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_y1_NivelAgua.getValue() != y1) {
			// Suspends y1's callback during the write.
			try {
				// Alterar campo y1.
				txtEntrada2_y1_NivelAgua.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada2_y1_NivelAgua.setValue(y1);
			} finally {
				txtEntrada2_y1_NivelAgua.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Input 2 water-level mirror rule: y0 ≥ y1 sets y0 = y1 - 1.
	 */
	private void tratarEntrada2_y1_NivelAgua() {
		EntradasEnum entrada = EntradasEnum.values()[cboEntrada2_Tipo.getValue()];
		if (entrada != EntradasEnum.E_NIVEL_AGUA_SENSOR)
			return;

		// Obter valores de y atuais.
		int y0 = txtEntrada2_y0_NivelAgua.getValue();
		// Both values are read after the type guard.
		int y1 = txtEntrada2_y1_NivelAgua.getValue();

		// Validar se y0 >= y1.
		if (y0 >= y1) {
			// Ajustar y0 para y1 menos 1.
			y0 = y1 - 1;
		}

		// Validar se o valor precisa ser alterado.
		if (txtEntrada2_y0_NivelAgua.getValue() != y0) {
			// y0's callback is off while it is written and is restored in finally.
			try {
				// Alterar campo y0.
				txtEntrada2_y0_NivelAgua.setExecutarGatilhoAlteracaoValores(false);
				txtEntrada2_y0_NivelAgua.setValue(y0);
			} finally {
				txtEntrada2_y0_NivelAgua.setExecutarGatilhoAlteracaoValores(true);
			}
		}
	}

	/**
	 * Rebuilds both sections from the combo values, so visibility, limits and bindings match what
	 * was loaded. Input 1 runs first, so if both combos hold the same configured type, input 2 is
	 * reset to E_NAO_CONFIGURADA before tratarEntrada2 runs, even when the probe is narrowband.
	 */
	@Override
	public void eventoCarregar() {
		// Identificar e habilitar campos conforme necessário.
		tratarEntrada1();
		// Runs after input 1, so it sees any reset that input 1's duplicate check made to combo 2.
		tratarEntrada2();
	}

	/**
	 * Realiza round em um valor.
	 * 
	 * @param valor
	 *            Valor.
	 */
	private float round(double valor) {
		// new BigDecimal(double) keeps the exact binary value, then scales it to one decimal with
		// half-up and returns a float. For 0.15, whose double is just below 0.15, the result is
		// 0.1.
		return new BigDecimal(valor).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
