/*
 * Single callback. LogTagPanel calls it with a sample index when a tag row is double-clicked.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

public interface SelecaoPosicaoEventListener {

	public void eventSelecionaPosicao(int posicao);
	
}
