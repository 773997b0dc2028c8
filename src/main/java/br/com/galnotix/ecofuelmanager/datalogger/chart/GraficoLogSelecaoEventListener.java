package br.com.galnotix.ecofuelmanager.datalogger.chart;

/**
 * Eventos de selecao disparados pelo GraficoDatalogger
 */
public interface GraficoLogSelecaoEventListener {

    /**
     * Posicao da amostra escolhida; selecaoPonto e falso quando so o ponteiro do mouse passou por ela
     */
    void eventoSelecaoPosicao(int posicao, boolean selecaoPonto);

    /**
     * Posicao ate a qual se mede a distancia a partir do ponto selecionado
     */
    void eventoSelecaoDistancia(int posicao);

    /**
     * Pedido de marcar (ou editar) a tag no ponto selecionado
     */
    void eventoMarcarTag();

    /**
     * Canal cuja serie foi selecionada, ou -1 para nenhum
     */
    void eventoSelecaoSerie(int idCanal);

    /**
     * Ponteiro do controle de largada movido para o tempo e a rotacao dados
     */
    void eventoMudarPosicaoControleLargada(float tempo, int rpm);

    /**
     * Ponto numero pos (a partir de 0) do controle de largada marcado no tempo e na rotacao dados
     */
    void eventoSelecionarValorControleLargada(int pos, float tempo, int rpm);
}
