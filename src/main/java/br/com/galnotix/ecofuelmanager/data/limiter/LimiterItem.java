package br.com.galnotix.ecofuelmanager.data.limiter;

/**
 * One point of a limiter scale: its value, the label shown for it and its position in the map
 * table.
 */
public class LimiterItem {

    private final double valor;
    private final String valorFormatado;
    private final int posicao;

    public LimiterItem(double valor, String valorFormatado, int posicao) {
        this.valor = valor;
        this.valorFormatado = valorFormatado;
        this.posicao = posicao;
    }

    public double getValor() {
        return valor;
    }

    public String getValorFormatado() {
        return valorFormatado;
    }

    public int getPosicao() {
        return posicao;
    }
}
