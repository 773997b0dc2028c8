/*
 * Provides the start option panel: a grey header and a content area that shows the logo image on a
 * white, opaque background.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoInicio extends PanelOpcao {

	public OpcaoInicio() {
		super("In\u00edcio",  "Bem-vindo ao Wogen ECU Manager", ItemOpcaoCor.CINZA);
	}
	
	@Override
	protected JPanel criarPanelConteudo() {
		// The single column and row both grow, so the logo cell takes all the space the content
		// area is given.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/logo.jpg"))));
		
		JPanel panel = builder.getPanel();
		
		panel.setBackground(Color.white);
		panel.setOpaque(true);
		return panel;
	}
}
