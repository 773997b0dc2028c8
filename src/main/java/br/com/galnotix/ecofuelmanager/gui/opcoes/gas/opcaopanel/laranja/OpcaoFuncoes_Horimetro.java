/*
 * Builds a read-only page in the orange group of GAS options that explains the engine-hours
 * counter, with no input controls. criarPanelConteudo stacks three blocks across the full width of
 * the main form, each an info icon followed by HTML text. Each helper builds its block as a
 * separate nested form, so the spacing of one block never affects the others.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.laranja;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Painel informativo do horímetro para sistemas GAS
 */
public class OpcaoFuncoes_Horimetro extends PanelOpcao {

	/**
	 * Only columns are given: a right-aligned 260dlu label column, a 4dlu gap, a preferred-width
	 * column, another 4dlu gap and a 250dlu column. Rows are added as components are appended.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 250dlu";

	public OpcaoFuncoes_Horimetro() {
		super("Horímetro",
				"Horímetro",
				ItemOpcaoCor.LARANJA);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		//LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		
		//COMPONENTES
		builder.append(criarPanelInfoHorimetro(), 5);
		builder.append(criarPanelInfoHorimetroTempo(), 5);
		builder.append(criarPanelInfoHorimetroMeios(), 5);
		return builder.getPanel();
	}



	private JPanel criarPanelInfoHorimetro() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		// The first 135dlu column works as an indent, and nextColumn skips it. The icon goes in
		// the pref column and the text after the 4dlu gap.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>O sistema de horímetro contabiliza a quantidade horas que o motor permaneceu<br/>ligado.</html>");
		return builder.getPanel();
	}
	
	private JPanel criarPanelInfoHorimetroTempo() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		// Unlike the first block, this layout also defines rows: a 10dlu empty row, then a pref
		// row. nextLine moves to the second row, so the block starts 10dlu below the one above it.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref", "10dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Para preservar a memória que registra o horímetro, o sistema salva a informação a<br/>cada 30 minutos em condição normal de funcionamento. Caso seja percebido que o<br/>motor caminha para o desligamento ou ocorra oscilações, o sistema salva a<br/>informação do horímetro imediatamente.");
		return builder.getPanel();
	}
	
	private JPanel criarPanelInfoHorimetroMeios() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref", "10dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Algumas situações que forçam a gravação imediata do horímetro:<br/><br/> - Pressão de turbo diminuir 0,30 bar ou caiu abaixo de 0,00 bar.<br/> - RPM permaneceu mais que 100 rpm abaixo do objetivo por mais de 30 segundos.<br/> - Sensor de carga elétrica indicando carga abaixo de 10%.<br/> - Temperatura EGT (gases do escapamento) lida no sensor termopar caiu 50ºC em<br/>relação a 6 minutos atrás.</html>");
		return builder.getPanel();
	}
}
