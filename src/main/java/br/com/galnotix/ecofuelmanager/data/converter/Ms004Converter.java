/*
 * Maps a byte to a multiple of 0.04 through two lookup tables built once in the constructor, with
 * byte n giving n times 0.04, from 0.00 to 10.20. get looks up by byte and set looks up by value.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class Ms004Converter implements Converter {
    private static final double INCREMENTO = 0.04;
    private HashMap<Byte, Double> mapValor = new HashMap<Byte, Double>();
    private HashMap<Double, Byte> mapParcela = new HashMap<Double, Byte>();

    public Ms004Converter() {
        double valor = 0;
        add(0, valor);
        for (int parcela = 1; parcela <= 255; parcela++) {
            valor += INCREMENTO;
            // Repeated addition carries binary error, so each sum is rounded to two decimals. This
            // makes the key for byte 3 the same double as the literal 0.12, which set needs in
            // order to find it.
            valor = round(valor);
            add(parcela, valor);
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        final int pos = descricao.getPosicao() + indexParcela;
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        final double valorDbl = (Double)valor;
        // Only values on the 0.04 grid from 0.00 to 10.20 have an entry.
        mapa[pos] = mapParcela.get(valorDbl).byteValue();
    }

    private void add(int parcela, double valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double)oldValue;
        double newDouble = (Double)newValue;
        oldDouble = round(oldDouble);
        newDouble = round(newDouble);
        // Both sides are rounded to two decimals, half up, before comparing.
        return oldDouble == newDouble;
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
