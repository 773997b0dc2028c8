/*
 * Builds the gas section's start panel, which places the logo image from the classpath in a single
 * growing cell on a white background.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class OpcaoInicioGas extends PanelOpcao {

	public OpcaoInicioGas() {
		super("Início", "Bem vindo ao EcoFuel Manager - ECU", ItemOpcaoCor.CINZA);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/logo.jpg"))));
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.white);
		// Swing paints the white background only when the panel is opaque; otherwise the parent
		// shows through.
		panel.setOpaque(true);
		return panel;
	}

}
