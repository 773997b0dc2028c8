/*
 * Callback contract for changes to single alert-map bits and for clearing the whole set.
 */
package br.com.galnotix.ecofuelmanager.gui.alertas.mapaalerta;

public interface MapaAlertaEventListener {
	public void eventoTransicao(MapaAlertaEnum alerta, boolean novoValor);
	public void eventoLimpar();
}
