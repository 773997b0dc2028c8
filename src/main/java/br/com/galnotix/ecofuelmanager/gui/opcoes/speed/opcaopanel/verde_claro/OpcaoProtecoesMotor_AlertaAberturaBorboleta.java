/*
 * Builds the settings form for the TBI Speed opening alert: an on/off check box and a whole-number
 * percentage threshold, each tied to a MapaEnum key through setCampoMapa, followed by an
 * information note. criarPanelConteudo, which overrides PanelOpcao, calls the private creators in
 * layout order. Each creator returns its control and also stores it in the matching field.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde_claro;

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

public class OpcaoProtecoesMotor_AlertaAberturaBorboleta extends PanelOpcao {
	// componentes
	private CheckCampo chkAlertaAberturaBorboletaLigDeslig;
	private TxtDouble txtAlertaSondaPobreLamda;
	private TxtInt txtAlertaAberturaBorboletaMax;

	/**
	 * There are five columns: a right-aligned label, a gap, the input, a gap and the unit. The
	 * column spans of 3 and 5 used below are counted against this spec.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_AlertaAberturaBorboleta() {
		super("Proteções do motor", "Alerta de abertura do TBI Speed", ItemOpcaoCor.VERDE_CLARO);
	}

	/**
	 * Retorna um JPanel com o conteudo deste opcao
	 */
	@Override
	protected JPanel criarPanelConteudo() {
		// formatação
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		// An empty label goes first so that the check box starts in the input column and spans
		// input, gap and unit.
		builder.append("", criarCheckAlertaAberturaBorboletaLigDeslig(), 3);
		builder.append("<html>Contabiliza a quantidade de vezes que a abertura<br/>do TBI Speed foi maior que</html>",
				criarCampoAlertaAberturaBorboletaMax(), new JLabel("%"));
		// A span of 5 stretches the note across every column of the row.
		builder.append(criarPanelAvisoAberturaBorboleta(), 5);

		return builder.getPanel();
	}

	private CheckCampo criarCheckAlertaAberturaBorboletaLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar alerta").setCampoMapa(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX_LIG_DESLIG);
		return (chkAlertaAberturaBorboletaLigDeslig = chk);
	}

	private TxtInt criarCampoAlertaAberturaBorboletaMax() {
		// Whole percentages from 5 to 100 are accepted, stepping by 1 and shown without decimals.
		TxtInt txt = new TxtInt(3).minMax(5, 100).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.SPEED_ALERTA_BORBOLETA_MAX);
		return (txtAlertaAberturaBorboletaMax = txt);
	}

	private JPanel criarPanelAvisoAberturaBorboleta() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		// nextColumn skips the 135dlu column so the icon lands in column two, and the title
		// follows after the 4dlu gap.
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Sempre contabiliza quando atinge abertura máxima configurada.</html>");
		return builder.getPanel();
	}
}
