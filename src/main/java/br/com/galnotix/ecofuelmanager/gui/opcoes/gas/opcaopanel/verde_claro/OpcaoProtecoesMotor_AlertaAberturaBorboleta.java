/*
 * Configures the TBI Trim Valve opening alert in the engine protections group. The page holds an
 * on/off checkbox, a maximum opening percentage and an info note. criarPanelConteudo lays these
 * out through the criar helpers, and each helper both builds its control and stores it in a field,
 * so those fields stay null until criarPanelConteudo has run. setCampoMapa binds the controls to
 * the keys GAS_ALERTA_BORBOLETA_MAX_LIG_DESLIG and GAS_ALERTA_BORBOLETA_MAX.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Painel de configuração alerta da abertura do TBI Trim Valve
 */
public class OpcaoProtecoesMotor_AlertaAberturaBorboleta extends PanelOpcao {

	private CheckCampo chkAlertaAberturaBorboletaLigDeslig;
	private TxtDouble txtAlertaSondaPobreLamda;
	private TxtInt txtAlertaAberturaBorboletaMax;

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_AlertaAberturaBorboleta() {
		super("Proteções do motor",
				"Alerta de abertura do TBI Trim Valve",
				ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		//LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		
		//COMPONENTES
		builder.append("", criarCheckAlertaAberturaBorboletaLigDeslig(), 3);
		// Three parts per row: the label text goes in column 1, the percent field in column 3 and
		// the "%" unit label in column 5.
		builder.append(
				"<html>Contabiliza a quantidade de vezes que a abertura<br/>do TBI Trim Valve foi maior que</html>",
				criarCampoAlertaAberturaBorboletaMax(), new JLabel("%"));
		builder.append(criarPanelAvisoAberturaBorboleta(), 5);
		
		return builder.getPanel();
	}

	private CheckCampo criarCheckAlertaAberturaBorboletaLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar alerta")
				.setCampoMapa(MapaEnum.GAS_ALERTA_BORBOLETA_MAX_LIG_DESLIG);
		chkAlertaAberturaBorboletaLigDeslig = chk;
		return chk;
	}

	private TxtInt criarCampoAlertaAberturaBorboletaMax() {
		// Whole percentages only: minMax bounds the value to 5..100, the step is 1, and format
		// "#0" shows a value of 80 as "80".
		TxtInt txt = new TxtInt(3).minMax(5, 100).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.GAS_ALERTA_BORBOLETA_MAX);
		txtAlertaAberturaBorboletaMax = txt;
		return txt;
	}

	private JPanel criarPanelAvisoAberturaBorboleta() {
		// Same indent-then-icon-then-text block pattern as the other info notes on these pages.
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Sempre contabiliza quando atinge abertura máxima configurada.</html>");
		return builder.getPanel();
	}
}
