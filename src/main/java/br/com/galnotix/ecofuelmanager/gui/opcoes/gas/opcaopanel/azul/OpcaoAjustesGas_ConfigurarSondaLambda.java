/*
 * Edits the gas map's lambda sensor settings: the sensor type, plus the heater PWM percentages
 * used with a narrowband sensor. Each control is bound to a MapaEnum field. Changing the sensor
 * type runs tratarAquecimentoPmmEAviso, which shows either the heater section or the lean-burn
 * warning. eventoCarregar runs the same method, so visibility follows the loaded value.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SondaLamdaEnum;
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

@SuppressWarnings("serial")
public class OpcaoAjustesGas_ConfigurarSondaLambda extends PanelOpcao {

	private ComboCampo cboTipoSonda;

	private TxtInt txtAquecer;

	private TxtInt txtManter;

	private JPanel panelAvisoLeanBurn;

	private JPanel panelAquecimentoPwm;

	/**
	 * The columns are a right-aligned label, a gap, a control, a gap and a trailing column; spans
	 * of 3 or 5 stretch a component across them.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoAjustesGas_ConfigurarSondaLambda() {
		super("Ajustes do gás", "Configurar sonda lambda", ItemOpcaoCor.AZUL);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		// The combo spans columns 3 to 5, from the control column to the end.
		builder.append("Tipo de Sonda Lambda instalada no sistema", criarComboTipoSonda(), 3);
		// A zero gap keeps the warning directly under the combo, and the normal 3dlu gap is
		// restored for the rows after it.
		builder.lineGapSize(Sizes.ZERO);
		builder.append(criarPanelAvisoLeanBurn(), 5);
		builder.lineGapSize(Sizes.DLUX3);
		builder.append(criarPanelAquecimentoPwm(), 5);
		return builder.getPanel();
	}

	/**
	 * Builds an empty label 3 horizontal dialog units square, converted to pixels against the
	 * given builder's panel.
	 */
	private JLabel getLabelMargin(DefaultFormBuilder builder) {
		int tamanhoEspacos = DefaultUnitConverter.getInstance().dialogUnitXAsPixel(3, builder.getPanel());
		JLabel lbl = new JLabel();
		lbl.setPreferredSize(new Dimension(tamanhoEspacos, tamanhoEspacos));
		return lbl;
	}

	private JPanel criarPanelAvisoLeanBurn() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		// The 135dlu first column indents the icon and text, and the 3dlu row is a spacer above
		// them.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref", "3dlu, pref"));
		builder.nextRow();//Pula a linha de espaçamento de 3dlu
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Para operar no modo LEAN-BURN (mistura extremamente pobre) é<br/>obrigatório o uso do KIT LEAN BURN – condicionador de sonda wideband<br/>conectado via rede CAN.</html>");
		JPanel panel = builder.getPanel();
		// The warning stays hidden until tratarAquecimentoPmmEAviso finds a sensor type other than
		// narrowband.
		panel.setVisible(false);
		this.panelAvisoLeanBurn = panel;
		return panel;
	}

	private JPanel criarPanelAvisoAquecimentoPwm() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		// No row spec is given, so DefaultFormBuilder adds rows as content is appended; the same
		// 135dlu indent lines this up with the lean-burn warning.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Quando operando em 24 Volts o PWM aplicado nunca será maior que 80%,<br/>mesmo que configurado acima.</html>");
		return builder.getPanel();
	}

	private JPanel criarPanelAquecimentoPwm() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		// An empty label spanning all five columns opens the section with a blank row.
		builder.append(new JLabel(""), 5);
		builder.appendSeparator("Controle do aquecedor da sonda lambda do tipo Narrowband");
		builder.append("PWM para aquecer a sonda lambda", criarCampoAquecer(), new JLabel("%"));
		builder.append("PWM para manter a sonda lambda aquecida", criarCampoManter(), new JLabel("%"));
		builder.append(criarPanelAvisoAquecimentoPwm(), 5);
		JPanel panel = builder.getPanel();
		this.panelAquecimentoPwm = panel;
		return panel;
	}

	private ComboCampo criarComboTipoSonda() {
		ComboCampo cbo = new ComboCampo().setCampoMapa(MapaEnum.GAS_CONTROLE_GAS2_SONDA_WIDE_NARROW);
		// The item order decides the stored index: 0 is Narrowband and 1 is Wideband.
		cbo.setModel(new ComboCampoModel(new String[] { "Narrowband", "Wideband" }));
		cbo.setGatilhoAteracaoValor(this::tratarAquecimentoPmmEAviso);
		this.cboTipoSonda = cbo;
		return cbo;
	}

	private TxtInt criarCampoAquecer() {
		// Values are limited to 0 through 100 and step by 10.
		TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(10).format("#0").setCampoMapa(MapaEnum.GAS_AQUECIMENTO_MOTOR_AQUECER);
		this.txtAquecer = txt;
		return txt;
	}

	private TxtInt criarCampoManter() {
		TxtInt txt = new TxtInt(3).minMax(0, 100).setIncrDescr(10).format("#0").setCampoMapa(MapaEnum.GAS_AQUECIMENTO_MOTOR_MANTER);
		this.txtManter = txt;
		return txt;
	}

	private void tratarAquecimentoPmmEAviso() {
		boolean visivel = false;
		// The combo index is used directly as the SondaLamdaEnum ordinal, so the combo items and
		// the enum constants must stay in the same order.
		SondaLamdaEnum tipoSonda = SondaLamdaEnum.values()[cboTipoSonda.getValue()];
		// Only NARROWBAND makes the heater section visible. Any other type hides it and shows the
		// lean-burn warning instead.
		switch(tipoSonda){
			case NARROWBAND:
				visivel = true;
			break;
		}
		this.panelAquecimentoPwm.setVisible(visivel);
		this.panelAvisoLeanBurn.setVisible(!visivel);
	}

	@Override
	public void eventoCarregar() {
		tratarAquecimentoPmmEAviso();
	}

	/**
	 * Rounds half-up to two decimals, so 1.125 gives 1.13. The double is converted to BigDecimal
	 * exactly, so a value with no exact binary form rounds from the value actually stored.
	 */
	private float round(double valor) {
		return new BigDecimal(valor).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
