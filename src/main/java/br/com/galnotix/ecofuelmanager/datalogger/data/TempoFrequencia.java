package br.com.galnotix.ecofuelmanager.datalogger.data;

/**
 * Time axis of a log: sample i is at i / frequencia seconds, minus tempoLargada, rounded to
 * hundredths like every time the datalogger screens handle. Marking a start point (tempoLargada)
 * moves time 0 to that point, so samples before it get negative times.
 */
public class TempoFrequencia {

    private int frequencia;
    private int posicaoMax;
    private float fracaoTempo;
    private float tempoLargada;
    private float[] tempos;

    /**
     * @param frequencia    samples per second
     * @param qtdAmostras   number of samples, which is also getPosicaoMax()
     */
    public TempoFrequencia(int frequencia, int qtdAmostras) {
        this.frequencia = frequencia;
        this.posicaoMax = qtdAmostras;
        this.fracaoTempo = 1f / frequencia;
        calcularTempos();
    }

    private void calcularTempos() {
        tempos = new float[posicaoMax];
        for (int i = 0; i < posicaoMax; i++) {
            double tempo = (double) i / frequencia - tempoLargada;
            tempos[i] = (float) (Math.round(tempo * 100) / 100d);
        }
    }

    /**
     * Position of the sample nearest to tempo, limited to the first and last sample.
     */
    public int getPosicaoByTempo(float tempo) {
        int posicao = (int) Math.round(((double) tempo + tempoLargada) * frequencia);
        if (posicao > posicaoMax - 1) {
            posicao = posicaoMax - 1;
        }
        if (posicao < 0) {
            posicao = 0;
        }
        return posicao;
    }

    public float[] getTempos() {
        return tempos;
    }

    /**
     * Duration of one sample, 1 / frequencia seconds.
     */
    public float getFracaoTempo() {
        return fracaoTempo;
    }

    public int getPosicaoMax() {
        return posicaoMax;
    }

    public float getTempoLargada() {
        return tempoLargada;
    }

    /**
     * Recalculates every time so that tempoLargada becomes time 0.
     */
    public void setTempoLargada(float tempoLargada) {
        this.tempoLargada = tempoLargada;
        calcularTempos();
    }
}
