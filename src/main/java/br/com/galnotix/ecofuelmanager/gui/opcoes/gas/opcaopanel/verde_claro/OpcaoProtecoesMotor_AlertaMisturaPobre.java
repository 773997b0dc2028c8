/*
 * Configures the lean-mixture alert. It has an on/off checkbox, a lambda distance threshold and a
 * count of TBI Trim Valve actuations to wait before a lean condition counts as permanent, plus
 * explanatory notes. criarPanelConteudo places these top to bottom: the checkbox, a general info
 * block, the threshold row, the count row, a Wideband-only warning and a closing note. Each criar
 * helper builds its control, binds it to a GAS_ALERTA_SONDA_POBRE map key through setCampoMapa and
 * stores it in a field. The notes describe two counts: a momentary count when lambda passes the
 * threshold, and a permanent count after the configured number of actuations.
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
 * Painel de configuração alerta de mistura empobrecida pela leitura da sonda
 */
public class OpcaoProtecoesMotor_AlertaMisturaPobre extends PanelOpcao {

	private CheckCampo chkAlertaSondaPobreLigDeslig;
	private TxtDouble txtAlertaSondaPobreLamda;
	private TxtInt txtAlertaSondaPobreVezes;

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_AlertaMisturaPobre() {
		super("Proteções do motor",
				"Alerta de mistura pobre",
				ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		//LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		
		//COMPONENTES
		builder.append("", criarCheckAlertaSondaPobreLigDeslig(), 3);
		builder.append(criarPanelAlertaSondaPobreInfo(), 5);
		// Pairs of a blank label and nextRow add vertical space, so the threshold row sits lower
		// than the info block. The same pattern later separates the count row and the closing
		// notes.
		builder.append("");
		builder.nextRow();
		builder.append("");
		builder.nextRow();
		builder.append("");
		builder.nextRow();
		// The label text goes in column 1, the threshold field in column 3 and the "λ" unit label
		// in column 5.
		builder.append("<html>Distância do fator de lambda indicando mais pobre<br/>que o objetivo de sonda do momento</html>",
				criarCampoAlertaSondaPobreLambda(), new JLabel("λ"));
		builder.append("");
		builder.nextRow();
		builder.append("");
		builder.nextRow();
		builder.append(
				"<html>Quantidade de vezes que aguarda o sistema atuar<br/>no TBI Trim Valve para tentar enriquecer antes de<br/>contabilizar alerta de mistura pobre permanente</html>",
				criarCampoAlertaSondaPobreVezes(), new JLabel("vezes"));
		builder.append("");
		builder.nextRow();
		builder.append("");
		builder.nextRow();
		builder.append(criarPanelAlertaSondaPobreSomenteWideband(), 5);
		builder.append(criarPanelAlertaSondaPobre(), 5);

		return builder.getPanel();
	}

	private CheckCampo criarCheckAlertaSondaPobreLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar alerta")
				.setCampoMapa(MapaEnum.GAS_ALERTA_SONDA_POBRE_LIG_DESLIG);
		chkAlertaSondaPobreLigDeslig = chk;
		return chk;
	}

	private TxtDouble criarCampoAlertaSondaPobreLambda() {
		// Two decimal places: minMax bounds the value to 0.01..0.5, the step is 0.01, and format
		// "#0.00" shows 0.1 as "0.10".
		TxtDouble txt = new TxtDouble(1, 2).minMax(0.01, 0.5)
				.setIncrDescr(0.01).format("#0.00")
				.setCampoMapa(MapaEnum.GAS_ALERTA_SONDA_POBRE_LAMBDA);
		txtAlertaSondaPobreLamda = txt;
		return txt;
	}

	private TxtInt criarCampoAlertaSondaPobreVezes() {
		// Integer count from 5 to 100 with a step of 1. It is bound to
		// GAS_ALERTA_SONDA_POBRE_VEZES.
		TxtInt txt = new TxtInt(3).minMax(5, 100).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.GAS_ALERTA_SONDA_POBRE_VEZES);
		txtAlertaSondaPobreVezes = txt;
		return txt;
	}

	private JPanel criarPanelAlertaSondaPobreInfo() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Este alerta auxilia a contabilizar a quantidade de vezes que a mistura ficou mais<br/>pobre que o objetivo de sonda. A contagem é feita de duas maneiras:<br/><br/> - Mistura pobre momentânea: contabilizado assim que o valor de sonda (lambda) ficou<br/>mais pobre que o objetivo;<br/> - Mistura pobre permanente: contabilizado depois de o sistema atuar no TBI<br/>Trim Valve na tentativa de atingir o objetivo de sonda por tantas vezes e ainda assim a<br/>mistura permanecer pobre.");
		return builder.getPanel();
	}

	private JPanel criarPanelAlertaSondaPobreSomenteWideband() {
		// Uses aviso.png instead of info.png, so this block shows as a warning rather than a note.
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("Opera apenas se o tipo de sonda lambda Wideband");
		return builder.getPanel();
	}

	private JPanel criarPanelAlertaSondaPobre() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Caso o valor de sonda se torne mais pobre que o objetivo pelo valor configurado<br/>será contabilizado um erro de sonda pobre momentânea. Se permancer pobre<br/>mesmo aós a quantidade de atuações configurada no TBI Trim Valve será contabilizado<br/>um erro de sonda pobre permaente.</html>");
		return builder.getPanel();
	}
}
