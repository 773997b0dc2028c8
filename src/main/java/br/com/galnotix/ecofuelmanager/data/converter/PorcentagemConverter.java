/*
 * Translates each raw byte into a signed percentage through a fixed table, and translates it back.
 * The constructor fills two mirror-image HashMaps, and get and set only look values up in them.
 * Raw 125 means 0, and the step is 0.5 up to ±30, then 1. The full range runs from -95 at raw 0 to
 * 100 at raw 255.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class PorcentagemConverter implements Converter {

    /**
     * Keyed by the byte exactly as read from the buffer, so raw values above 127 sit under
     * negative keys.
     */
    private HashMap<Byte, Double> mapValor = new HashMap<>();

    /**
     * Reverse lookup for set, keyed by the percentage rounded to one place.
     */
    private HashMap<Double, Byte> mapParcela = new HashMap<>();

    /**
     * Raw byte that decodes to 0 percent; both halves of the table count outward from it.
     */
    private static final int ZERO = 125;

    public PorcentagemConverter() {
        int parcela;
        double valor;
        // Primeira parte
        valor = 0;
        for (parcela = ZERO-1; parcela >= 0; parcela--) {
            // Steps of 0.5 until -30 is reached at raw 65, then steps of 1, so raw 64 is -31 and
            // raw 0 is -95.
            double decremento = (valor <= -30) ? 1 : 0.5;
            // Rounding each key the same way set rounds its input lets the double keys match in
            // the HashMap.
            valor = round(valor - decremento);
            add(parcela, valor);

        }

        // Parte central
        valor = 0;
        add(ZERO, valor);

        // Segunda parte
        for (parcela = ZERO+1; parcela <= 255; parcela++) {
            // The upper half mirrors the lower: 30 is reached at raw 185, then 31 at raw 186, up
            // to 100 at raw 255.
            double incremento = (valor >= 30) ? 1 : 0.5;
            valor = round(valor + incremento);
            add(parcela, valor);
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        // The signed buffer byte is used as the key directly, matching the (byte) cast in add.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        double valorDbl = (Double) valor;
        valorDbl = round(valorDbl);
        // A value off the grid, such as 30.5, has no entry, and unboxing the null result throws
        // NullPointerException.
        mapa[pos] = mapParcela.get(valorDbl);
    }

    private void add(int parcela, double valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double) oldValue;
        double newDouble = (Double) newValue;
        oldDouble = round(oldDouble);
        newDouble = round(newDouble);
        return oldDouble == newDouble;
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
