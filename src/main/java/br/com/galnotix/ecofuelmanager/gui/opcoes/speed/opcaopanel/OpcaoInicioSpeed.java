/*
 * Welcome panel for the speed device: one white, fill-sized area that shows the logo image.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoInicioSpeed extends PanelOpcao {

	public OpcaoInicioSpeed() {
		super("Início", "Bem vindo ao EcoFuel Manager - SPEED", ItemOpcaoCor.CINZA);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/logo.jpg"))));
		
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.white);
		// Without opacity the panel would not paint its white background, and the parent's colour
		// would show around the logo.
		panel.setOpaque(true);
		return panel;
	}
}
