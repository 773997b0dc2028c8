package br.com.galnotix.ecofuelmanager.gui.alertas;

/**
 * Callback for alerts switching on or off, and for clearing all of them.
 */
public interface AlertaEventListener {

    void eventoTransicao(AlertaEnum alerta, boolean ligar);

    void eventoLimpar();

}
