/*
 * Pairs a ModuloEnum value with the button and progress bar that show it, so code holding one item
 * can reach all three. Getters and setters only store and return references; nothing is created or
 * validated, and unset fields are null.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import br.com.galnotix.ecofuelmanager.gui.principal.ModuloEnum;

import javax.swing.JButton;
import javax.swing.JProgressBar;

public class BotaoDataloggerItem {
    private ModuloEnum modulo;
    private JButton botao;
    private JProgressBar barraProgresso;

    public ModuloEnum getModulo() {
        return modulo;
    }

    public void setModulo(ModuloEnum modulo) {
        this.modulo = modulo;
    }

    public JButton getBotao() {
        return botao;
    }

    public void setBotao(JButton botao) {
        this.botao = botao;
    }

    public JProgressBar getBarraProgresso() {
        return barraProgresso;
    }

    public void setBarraProgresso(JProgressBar barraProgresso) {
        this.barraProgresso = barraProgresso;
    }
}
