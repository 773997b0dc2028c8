/*
 * Gives the manuals screen its idle option panel: the constructor passes a title, a hint and the
 * grey colour to PanelOpcao, and criarPanelConteudo builds the body as a one-cell JGoodies form.
 */
package br.com.galnotix.ecofuelmanager.gui.manuais;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel shown on the manuals screen while no manual is open: the logo on a white background.
 */
public class OpcaoInicioManuais extends PanelOpcao {

    public OpcaoInicioManuais() {
        super("Manuais", "Selecione um manual na lista ao lado", ItemOpcaoCor.CINZA);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        // One column and one row, both fill:min:grow, so the logo's cell stretches over all the
        // room the panel gets.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/logo.jpg"))));

        JPanel panel = builder.getPanel();
        // Without setOpaque(true) Swing would not paint the white background.
        panel.setBackground(Color.white);
        panel.setOpaque(true);

        return panel;
    }

}
