/*
 * Builds the settings panel for the low-oil-pressure engine protection: an on/off checkbox and two
 * one-decimal pressure fields in bar, each followed by an info note. One field holds the minimum
 * from start-up to idle and the other the minimum at nominal speed. criarPanelConteudo creates
 * every control through the criar methods, which also keep it in a field. The two pressure fields
 * are cross-wired through change triggers, so an edit to either one pushes the other until idle
 * sits at least 0.1 below nominal. Each handler reads both fields, so it relies on
 * criarPanelConteudo having built both.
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

public class OpcaoProtecoesMotor_PressaoOleo extends PanelOpcao {

	private CheckCampo chkLigDeslig;
	private TxtDouble txtOleoMinLenta;
	private TxtDouble txtOleoMinNominal;

	/**
	 * JGoodies column spec with five columns: a right-aligned 260dlu label column, a 4dlu gap, the
	 * field at preferred width, another gap, and a 150dlu column that takes the unit label.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_PressaoOleo() {
		super("Proteções do motor", "Pressão de óleo", ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		// The empty label plus a span of 3 puts the checkbox in the field column, stretching
		// across the gap into the last column.
		builder.append("", criarCheckLigDeslig(), 3);

		builder.appendSeparator();
		builder.append("<html>Pressão mínima de óleo com o motor em funcionamento<br/>logo após a rotação de partida até a rotação de marcha lenta<br/>(corta ignição se ficar abaixo deste limite por mais que 3 segundos)</html>", criarCampoOleoMinLenta(), new JLabel("bar"));
		// A span of 5 lets the note cover every column of its row.
		builder.append(criarPanelAvisoPressaoOleoMinLenta(), 5);

		builder.appendSeparator();
		builder.append("<html>Pressão mínima de óleo com o motor em funcionamento<br/>após atingir a rotação nominal de trabalho<br/>(corta ignição se ficar abaixo deste limite por mais que 3 segundos)</html>", criarCampoOleoMinNominal(), new JLabel("bar"));
		builder.append(criarPanelAvisoPressaoOleoMinNominal(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoPressaoOleoMinLenta() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		// The fixed 135dlu first column stays empty as an indent. nextColumn skips it, so the icon
		// lands in the second column and DefaultFormBuilder steps over the gap to put the text in
		// the fourth.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>É esperado a pressão mínima de óleo com motor em funcionamento até a<br/>rotação considerada como marcha lenta e depois interpolada por rotação<br/>até atingir a pressão mínima de óleo com o motor em rotação nominal.</html>");

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoPressaoOleoMinNominal() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Caso ocorra uma desconexão acidental do sensor de pressão de óleo do motor<br/>por mais que 5 segundos, depois que o motor deu partida, a ignição será<br/>cortada e o motor desligado. Se o sensor já estiver desconectado antes da<br/>partida do motor, essa proteção será ignorada.</html>");

		return builder.getPanel();
	}

	private CheckCampo criarCheckLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar proteção")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES4_LIMITADOR_PRESSAO_OLEO_LIG_DESLIG);
		this.chkLigDeslig = chk;
		return chk;
	}

	private TxtDouble criarCampoOleoMinLenta() {
		// The 16.9 ceiling leaves room for the nominal handler to add 0.1 without passing the
		// nominal field's 17 ceiling; "#0.0" shows one decimal.
		TxtDouble txt = new TxtDouble(2, 1).minMax(0, 16.9).setIncrDescr(0.1).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_LENTA);
		// Editing the idle value runs the nominal handler, which may raise the nominal field.
		txt.setGatilhoAteracaoValor(this::tratarPressaoOleoMinNominal);
		this.txtOleoMinLenta = txt;
		return txt;
	}

	private TxtDouble criarCampoOleoMinNominal() {
		// The 0.1 floor means the idle handler's nominal minus 0.1 never drops below the idle
		// field's floor of 0.
		TxtDouble txt = new TxtDouble(2, 1).minMax(0.1, 17).setIncrDescr(0.1).format("#0.0")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_OLEO_MIN_NOMINAL);
		// Editing the nominal value runs the idle handler, which may lower the idle field.
		txt.setGatilhoAteracaoValor(this::tratarPressaoOleoMinLenta);
		this.txtOleoMinNominal = txt;
		return txt;
	}

	/**
	 * Raises nominal only when it does not exceed idle; equal values also count. For example, idle
	 * 3.0 with nominal 2.5 gives nominal 3.1, while idle 2.0 with nominal 2.5 writes 2.5 back
	 * unchanged.
	 */
	private void tratarPressaoOleoMinNominal() {
		double lenta = txtOleoMinLenta.getValue();
		double nominal = txtOleoMinNominal.getValue();

		if (lenta >= nominal) {
			nominal = lenta + 0.1;
		}

		txtOleoMinNominal.setValue(nominal);
	}

	/**
	 * Mirrors the nominal handler by lowering idle instead: nominal 1.0 with idle 1.2 gives idle
	 * 0.9. The field the user just edited keeps its value and the other one yields.
	 */
	private void tratarPressaoOleoMinLenta() {
		double lenta = txtOleoMinLenta.getValue();
		double nominal = txtOleoMinNominal.getValue();

		if (lenta >= nominal) {
			lenta = nominal - 0.1;
		}

		txtOleoMinLenta.setValue(lenta);
	}

}
