/*
 * Callbacks through which a panel asks for tag redraws and switches the chart's ControleLargada
 * state.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

public interface AtualizaGraficoEventListener {

    public void atualizaTags();

    public void atualizaControleLargada();

    public void habilitarEstadoControleLargada();

    public void desabilitarEstadoControleLargada();

}
