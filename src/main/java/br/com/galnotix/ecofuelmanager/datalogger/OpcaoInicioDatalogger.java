/*
 * Start option of the datalogger with a yellow item colour. Its content panel shows only the logo
 * image on an opaque white background that fills the space.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoInicioDatalogger extends PanelOpcao {

	public OpcaoInicioDatalogger() {
		super("Início", "Bem-vindo ao Wogen Datalogger", ItemOpcaoCor.AMARELO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/logo.jpg"))));
		
		JPanel panel = builder.getPanel();
		// setOpaque(true) is needed for the white background to be painted.
		panel.setBackground(Color.white);
		panel.setOpaque(true);
		
		return panel;
	}

}
