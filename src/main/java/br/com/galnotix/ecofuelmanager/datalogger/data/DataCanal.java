package br.com.galnotix.ecofuelmanager.datalogger.data;

import java.util.Arrays;

/**
 * Samples of one channel inside a Log, with the extremes and their positions kept up to date, and
 * the on-screen state of the channel (value at the pointer, visible, selected).
 */
public class DataCanal {

    private Canal canal;
    private float[] valores;
    private float valorMin;
    private float valorMax;
    private int posicaoValorMin;
    private int posicaoValorMax;
    private float valorAtual;
    private boolean visivel = true;
    private boolean selecionado;

    public DataCanal(Canal canal, float[] valores) {
        this.canal = canal;
        this.valores = valores;
        calcularMinMax();
    }

    /**
     * The first occurrence of each extreme gives its position. An empty channel has 0 for both
     * extremes, at position 0.
     */
    private void calcularMinMax() {
        valorMin = valores.length > 0 ? valores[0] : 0;
        valorMax = valorMin;
        posicaoValorMin = 0;
        posicaoValorMax = 0;
        for (int i = 1; i < valores.length; i++) {
            if (valores[i] < valorMin) {
                valorMin = valores[i];
                posicaoValorMin = i;
            }
            if (valores[i] > valorMax) {
                valorMax = valores[i];
                posicaoValorMax = i;
            }
        }
    }

    /**
     * Keeps the samples from the start up to posicao, inclusive, and drops the ones after it.
     */
    public void cortarParaFrente(int posicao) {
        valores = Arrays.copyOfRange(valores, 0, posicao + 1);
        calcularMinMax();
    }

    /**
     * Keeps the samples from posicao, inclusive, to the end, so posicao becomes position 0.
     */
    public void cortarParaTras(int posicao) {
        valores = Arrays.copyOfRange(valores, posicao, valores.length);
        calcularMinMax();
    }

    public Canal getCanal() {
        return canal;
    }

    public void setCanal(Canal canal) {
        this.canal = canal;
    }

    public float[] getValores() {
        return valores;
    }

    public float getValorMin() {
        return valorMin;
    }

    public float getValorMax() {
        return valorMax;
    }

    public int getPosicaoValorMin() {
        return posicaoValorMin;
    }

    public int getPosicaoValorMax() {
        return posicaoValorMax;
    }

    public float getValorAtual() {
        return valorAtual;
    }

    public void setValorAtual(float valorAtual) {
        this.valorAtual = valorAtual;
    }

    public Boolean isVisivel() {
        return visivel;
    }

    public void setVisivel(boolean visivel) {
        this.visivel = visivel;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }
}
