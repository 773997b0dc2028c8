/*
 * Groups the Swing pieces of one bar entry (a panel, an icon label, a text label and a progress
 * bar) so they can be passed around and updated together. The accessors only store and return
 * references without checks, so each field stays null until its setter runs.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class BarraDataloggerItem {
    private JPanel panel;
    private JLabel labelIcone;
    private JLabel labelTexto;
    private JProgressBar barraProgresso;

    public JPanel getPanel() {
        return panel;
    }

    public void setPanel(JPanel panel) {
        this.panel = panel;
    }

    public JLabel getLabelIcone() {
        return labelIcone;
    }

    public void setLabelIcone(JLabel labelIcone) {
        this.labelIcone = labelIcone;
    }

    public JLabel getLabelTexto() {
        return labelTexto;
    }

    public void setLabelTexto(JLabel labelTexto) {
        this.labelTexto = labelTexto;
    }

    public JProgressBar getBarraProgresso() {
        return barraProgresso;
    }

    public void setBarraProgresso(JProgressBar barraProgresso) {
        this.barraProgresso = barraProgresso;
    }
}
