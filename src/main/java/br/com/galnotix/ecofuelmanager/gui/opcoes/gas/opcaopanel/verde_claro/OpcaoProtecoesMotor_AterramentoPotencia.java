/*
 * Shows an information-only engine-protection page about the power ground, with no input controls.
 * It notes that engine start is blocked, with no ignition outputs driven, when the power ground is
 * detected as disconnected. criarPanelConteudo places this single icon-and-text block across all
 * five layout columns.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Painel de configuração aterramento de potência
 */
public class OpcaoProtecoesMotor_AterramentoPotencia extends PanelOpcao {

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 250dlu";

	public OpcaoProtecoesMotor_AterramentoPotencia() {
		super("Proteções do motor",
				"Aterramento de potência",
				ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		//LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		
		//COMPONENTES
		builder.append(criarPanelAvisoBloqueioPartida(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoBloqueioPartida() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		// Skips the 135dlu indent column, so the icon and text sit to its right.
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Bloquia a partida do motor não acionando as saídas de ignição caso<br/>detectar que o aterramento de potência não está contectado.</html>");
		return builder.getPanel();
	}
}
