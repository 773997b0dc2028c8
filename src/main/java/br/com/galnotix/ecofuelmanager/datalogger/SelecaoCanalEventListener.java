/*
 * Listener contract with four callbacks: one receives a position and a channel id, one a boolean,
 * and two take no arguments.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

public interface SelecaoCanalEventListener {

	public void eventSelecionaCanal(int posicao, int idCanal);
	public void eventExibeOcultaCanal();
	public void configurarCanais();
	public void acompanharPonteiro(boolean acompanha);
	
}
