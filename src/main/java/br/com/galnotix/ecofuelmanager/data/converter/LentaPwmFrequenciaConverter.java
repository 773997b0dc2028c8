/*
 * Maps a byte from 0 to 10 to a fixed decimal through two lookup tables filled in the constructor.
 * Byte n gives 100 divided by n, rounded to one decimal, and byte 0 gives 0.0.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class LentaPwmFrequenciaConverter implements Converter {
    private HashMap<Byte, Double> mapValor = new HashMap<Byte, Double>();
    private HashMap<Double, Byte> mapParcela = new HashMap<Double, Byte>();

    public LentaPwmFrequenciaConverter() {
        add(0,0.0);
        add(1,100.0);
        add(2,50.0);
        // Example: 100/3 is 33.33, listed as 33.3; bytes 6, 7 and 9 likewise give 16.7, 14.3 and
        // 11.1.
        add(3,33.3);
        add(4,25.0);
        add(5,20.0);
        add(6,16.7);
        add(7,14.3);
        add(8,12.5);
        add(9,11.1);
        add(10,10.0);
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        final int pos = descricao.getPosicao() + indexParcela;
        // Bytes above 10 have no entry, so get returns null for them.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        final double valorDbl = ((Double)valor);
        // The value must match a listed double exactly; 33.33 has no entry, only 33.3 does.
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
        // Both sides are rounded to one decimal, half up, before comparing.
        return oldDouble == newDouble;
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
