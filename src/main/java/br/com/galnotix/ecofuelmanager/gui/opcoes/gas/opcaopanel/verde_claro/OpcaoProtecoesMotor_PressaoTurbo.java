/*
 * Builds the settings panel for the turbo over-pressure protection: an on/off checkbox, a
 * two-decimal field for the maximum pressure in bar, and an info note on when ignition is
 * released. criarPanelConteudo calls the criar methods, which create each control and keep it in a
 * field. Each control is tied to its own MapaEnum key.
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

public class OpcaoProtecoesMotor_PressaoTurbo extends PanelOpcao {

	private CheckCampo chkMapLigDeslig;
	private TxtDouble txtMapMax;

	/**
	 * Same five-column grid as the other protection panels: a right-aligned label, a gap, the
	 * field, a gap and the unit.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_PressaoTurbo() {
		super("Proteções do motor", "Pressão de turbo", ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		// The empty label and a span of 3 place the checkbox under the field column, reaching into
		// the unit column.
		builder.append("", criarCheckMapLigDeslig(), 3);
		builder.append("A ignição do motor será cortada caso a pressão de turbo ultrapasse", criarCampoMapMax(),
				new JLabel("bar"));
		// Span 5 stretches the note across the full row.
		builder.append(criarPanelAvisoPressaoTurbo(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoPressaoTurbo() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		// The empty 135dlu first column indents the note; the icon takes the second column and the
		// text the fourth.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>A ignição é liberada para funcionamento normal assim que a pressão de<br/>"
				+ "turbo regredir o mínimo de 0,50 bar abaixo do limite configurado ou<br/>"
				+ "atingir o valor absoluto de 0,10 bar.</html>");

		return builder.getPanel();
	}

	private CheckCampo criarCheckMapLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar proteção")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_LIG_DESLIG);
		this.chkMapLigDeslig = chk;
		return chk;
	}

	private TxtDouble criarCampoMapMax() {
		// "#0.00" shows two decimals, so 1.5 appears as 1.50, and the range stops at 2.6. Unlike
		// the oil-pressure fields, no change trigger is set here.
		TxtDouble txt = new TxtDouble(1, 2).minMax(0, 2.6).setIncrDescr(0.1).format("#0.00")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX);

		this.txtMapMax = txt;
		return txt;
	}

}
