/*
 * Builds the settings panel for the engine-temperature protection: an on/off checkbox, a
 * whole-number field for the temperature in ºC, and a note on sensor disconnection. The label says
 * ignition is cut and the engine stopped once engine temperature stays above the limit for 30
 * seconds. criarPanelConteudo creates each control through the criar methods, which keep it in a
 * field. The layout and ranges match the air-temperature panel, but each control is tied to a
 * different MapaEnum key.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_TempMotor extends PanelOpcao {

	private CheckCampo chkLigDeslig;
	private TxtInt txtTempMax;

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_TempMotor() {
		super("Proteções do motor", "Temperatura do motor", ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		// The empty label and a span of 3 place the checkbox under the field, reaching across the
		// gap into the unit column.
		builder.append("", criarCheckLigDeslig(), 3);
		// The HTML caption breaks onto two lines so it fits the 260dlu right-aligned label column;
		// the field and the "ºC" unit follow it.
		builder.append("<html>A ignição do motor será cortada e o motor desligado caso a<br/>temperatura do motor permaneça por 30 segundos acima de</html>", criarCampoTempMax(),
				new JLabel("ºC"));
		// Span 5 makes the note use the full width of the grid.
		builder.append(criarPanelAvisoTemperaturaMotor(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoTemperaturaMotor() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		// The 135dlu first column is left empty, so the icon sits in the second column and the
		// text in the fourth, indented under the field.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Caso ocorra uma desconexão acidental do sensor de temperatura do motor<br/>por mais que 5 segundos, depois que o motor deu partida, a ignição será<br/>cortada e o motor desligado. Se o sensor já estiver desconectado antes<br/>da partida do motor, essa proteção será ignorada.</html>");

		return builder.getPanel();
	}

	private CheckCampo criarCheckLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar proteção")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES4_LIMITADOR_TEMP_MOTOR_LIG_DESLIG);

		this.chkLigDeslig = chk;
		return chk;
	}

	private TxtInt criarCampoTempMax() {
		// Accepts 70 to 180, the same range as the air-temperature limit; "#0" shows the value
		// with no decimals.
		TxtInt txt = new TxtInt(3).minMax(70, 180)
				.setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_TEMP_MAX);

		this.txtTempMax = txt;
		return txt;
	}

}
