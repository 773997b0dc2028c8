/*
 * Builds the battery-voltage protection option: an enable checkbox, minimum and maximum voltage
 * fields each bound to its own map entry through setCampoMapa, and a fixed warning panel
 * underneath. The two voltage fields keep each other consistent. Editing the minimum runs
 * tratarBatMax and editing the maximum runs tratarBatMin, so the field that was not edited is
 * moved to keep a 0.5 V gap. The fields are stored in instance fields only so that these two
 * handlers can read and write both values.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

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

public class OpcaoProtecoesMotor_TensaoBateria extends PanelOpcao
{
	private CheckCampo chkBatLigDeslig;
	private TxtDouble txtBatMin;
	private TxtDouble txtBatMax;
	
	/**
	 * Five columns: right-aligned labels, a gap, the input field, a gap, and a 150dlu column for
	 * units or explanatory text. The spans of 3 and 5 used below count across these columns.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_TensaoBateria() 
	{
		super("Proteções do motor", "Tensão de bateria", ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo()
	{
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		
		// The empty label fills the label column, and the checkbox spans the field, the gap and
		// the text column.
		builder.append("", criarCheckBatLigDeslig(), 3);
		builder.append(new JLabel("<html>Caso a tensão de bateria fique abaixo ou acima do limite<br/>programado por mais que 1 segundo, a ignição do motor<br/>será cortada e o motor desligado para proteger o módulo</html>"));
		builder.nextRow();
		builder.append("Limite de tensão mínima", criarCampoBatMin(), new JLabel("Volts"));
		builder.append("Limite de tensão máxima", criarCampoBatMax(), new JLabel("Volts"));
		builder.append(criarPanelAvisoTensaoBat30V(), 5);
		
		return builder.getPanel();
	}
	
	private CheckCampo criarCheckBatLigDeslig()
	{
		CheckCampo chk = new CheckCampo("Ativar proteção")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG);
		chkBatLigDeslig = chk;
		return chk;
	}
	
	private TxtDouble criarCampoBatMin()
	{
		// The minimum accepts 8 to 24 V in 0.5 V steps. Its change trigger corrects the maximum,
		// never the minimum itself.
		TxtDouble txt = new TxtDouble(2, 1)
				.minMax(8, 24)
				.setIncrDescr(0.5)
				.format("#0.0")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MIN);
		txt.setGatilhoAteracaoValor(this::tratarBatMax);
		txtBatMin = txt;
		return txt;
	}
	
	private TxtDouble criarCampoBatMax()
	{
		// The maximum accepts 12 to 29 V. The corrections stay inside the other field's limits:
		// tratarBatMax yields at most 24 + 0.5 = 24.5, and tratarBatMin yields at least 12 - 0.5 =
		// 11.5.
		TxtDouble txt = new TxtDouble(2, 1)
				.minMax(12, 29)
				.setIncrDescr(0.5)
				.format("#0.0")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES2_LIMITADOR_BAT_MAX);
		txt.setGatilhoAteracaoValor(this::tratarBatMin);
		txtBatMax = txt;
		return txt;
	}
	
	private JPanel criarPanelAvisoTensaoBat30V()
	{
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
	
	/**
	 * Pulls the minimum below a maximum that is equal or lower. With max 13.0 and min 14.0, the
	 * minimum becomes 12.5. The value is written back even when it is unchanged.
	 */
	private void tratarBatMin()
	{
		double tensaoMin = txtBatMin.getValue();
		double tensaoMax = txtBatMax.getValue();
		if (tensaoMin >= tensaoMax)
			tensaoMin = tensaoMax - 0.5;
		
		txtBatMin.setValue(tensaoMin);
	}
	
	/**
	 * Mirror of tratarBatMin. With min 20.0 and max 18.0, the maximum becomes 20.5, and equal
	 * values of 15.0 give a maximum of 15.5.
	 */
	private void tratarBatMax()
	{
		double tensaoMin = txtBatMin.getValue();
		double tensaoMax = txtBatMax.getValue();
		if (tensaoMin >= tensaoMax)
			tensaoMax = tensaoMin + 0.5;
		
		txtBatMax.setValue(tensaoMax);
	}
}
