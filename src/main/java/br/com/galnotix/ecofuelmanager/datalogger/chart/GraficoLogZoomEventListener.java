package br.com.galnotix.ecofuelmanager.datalogger.chart;

/**
 * Eventos de zoom disparados pelos graficos do datalogger; quem recebe aplica o range nos graficos
 */
public interface GraficoLogZoomEventListener {

    /**
     * Pedido de exibir o intervalo de tempoInicial a tempoFinal, em segundos
     */
    void eventoZoom(float tempoInicial, float tempoFinal);

    /**
     * Pedido de voltar a exibir o log inteiro
     */
    void eventoRemoverZoom();
}
