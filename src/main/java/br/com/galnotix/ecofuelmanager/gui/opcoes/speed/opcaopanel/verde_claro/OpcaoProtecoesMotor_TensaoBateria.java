/*
 * Builds a stand-alone battery-voltage protection form, with an explanatory text line, that uses
 * the same MapaEnum keys, ranges and cross-correction as the battery section of
 * OpcaoProtecoesMotor_Limitadores. criarPanelConteudo creates the check box and then the minimum
 * and maximum fields, and each creator stores its control in a field. Each voltage field's change
 * trigger calls the handler that adjusts the opposite field, which keeps the minimum below the
 * maximum.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_TensaoBateria extends PanelOpcao {
	// componentes
	private CheckCampo chkBatLigDeslig;
	private TxtDouble txtBatMin;
	private TxtDouble txtBatMax;

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 160dlu";

	public OpcaoProtecoesMotor_TensaoBateria() {
		super("Proteções do motor", "Tensão de bateria", ItemOpcaoCor.VERDE_CLARO);
	}

	/**
	 * Retorna um JPanel com o conteudo deste opcao
	 */
	@Override
	protected JPanel criarPanelConteudo() {
		// formatação
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		// The empty label makes the check box start in the input column and span input, gap and
		// unit.
		builder.append("", criarCheckBatLigDeslig(), 3);

		builder.append(new JLabel("<html>Caso a tensão de bateria fique abaixo ou acima do limite<br/>"
				+ "programado por mais que 1 segundo, a ignição do motor<br/>"
				+ "será cortada e o motor desligado para proteger o módulo</html>"));
		// The text is added as a single component in the label column. nextRow moves the cursor to
		// a new row so that the voltage label starts at the first column rather than beside the
		// text.
		builder.nextRow();

		builder.append("Limite de tensão mínima", criarCampoBatMin(), new JLabel("Volts"));
		builder.append("Limite de tensão máxima", criarCampoBatMax(), new JLabel("Volts"));
		// A span of 5 covers all five layout columns.
		builder.append(criarPanelAvisoTensaoBat30V(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoTensaoBat30V() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Mesmo que a proteção da tensão de bateria esteja desabilitada ou inativa,<br/>"
				+ "o monitoramento continuará a ser feito de forma automática. Caso a tensão<br/>"
				+ "de bateria ultrapasse 30 Volts, o motor será desligado imediatamente como<br/>"
				+ "tentativa de proteger os componentes eletrônicos.</html>");
		return builder.getPanel();
	}

	private CheckCampo criarCheckBatLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar proteção").setCampoMapa(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG);
		return (chkBatLigDeslig = chk);
	}

	private TxtDouble criarCampoBatMin() {
		TxtDouble txt = new TxtDouble(2, 1).minMax(8.0, 24.0).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MIN);
		// A change to the minimum runs tratarBatMax, which reads txtBatMax, so criarCampoBatMax
		// must have assigned that field before any change fires.
		txt.setGatilhoAteracaoValor(this::tratarBatMax);
		return (txtBatMin = txt);
	}

	private TxtDouble criarCampoBatMax() {
		TxtDouble txt = new TxtDouble(2, 1).minMax(12.0, 29.0).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MAX);
		// A change to the maximum runs tratarBatMin, which moves the minimum instead of this
		// field.
		txt.setGatilhoAteracaoValor(this::tratarBatMin);
		return (txtBatMax = txt);
	}

	/**
	 * For example, if the maximum is lowered to 15.0 while the minimum is 15.0, the minimum
	 * becomes 14.5. A minimum of 14.0 is left alone and set back unchanged.
	 */
	private void tratarBatMin() {
		double tensaoMin = txtBatMin.getValue();
		double tensaoMax = txtBatMax.getValue();
		// trata os valores
		if (tensaoMin >= tensaoMax) {
			tensaoMin = tensaoMax - 0.5;
		}
		txtBatMin.setValue(tensaoMin);
	}

	/**
	 * For example, if the minimum is raised to 20.0 while the maximum is 18.0, the maximum becomes
	 * 20.5. Equal values also trigger the shift because the test is >=.
	 */
	private void tratarBatMax() {
		double tensaoMin = txtBatMin.getValue();
		double tensaoMax = txtBatMax.getValue();
		// trata os valores
		if (tensaoMin >= tensaoMax) {
			tensaoMax = tensaoMin + 0.5;
		}
		txtBatMax.setValue(tensaoMax);
	}
}
