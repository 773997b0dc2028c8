/*
 * Builds the settings panel for the engine speed limiter: one whole-number rpm field holding the
 * cut-off speed, and an info note saying ignition comes back as soon as speed falls below it.
 * Unlike the other protection panels it has no on/off checkbox, so the limit is the only value
 * tied to a MapaEnum key.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_RotacaMaxima extends PanelOpcao {

	private TxtInt txtRpmMax;

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_RotacaMaxima() {
		super("Proteções do motor", "Rotação máxima - limitador de velocidade do motor",
				ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		// The label, the field and the "rpm" unit fill the three non-gap columns of the
		// five-column grid.
		builder.append("A ignição do motor será cortada caso a velocidade do motor ultrapasse", criarCampoRpmMax(),
				new JLabel("rpm"));
		// Span 5 makes the note run under the whole row.
		builder.append(criarPanelAvisoRotacao(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoRotacao() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		// The 135dlu first column is left empty as an indent; nextColumn moves past it so the icon
		// and text line up under the field.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>A ignição é liberada imediatamente após a velocidade regredir abaixo<br/>"
				+ "do limite configurado.</html>");

		return builder.getPanel();
	}

	private TxtInt criarCampoRpmMax() {
		// Accepts 500 to 4000. "#,##0" groups thousands, so 4000 shows as 4,000 in a locale that
		// uses commas.
		TxtInt txt = new TxtInt(4).minMax(500, 4000)
				.setIncrDescr(50).format("#,##0")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_RPM_MAX);

		this.txtRpmMax = txt;
		return txt;
	}

}
