package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Pressure in steps of 0.05 bar starting at zero, so bytes 0..255 read as 0.00..12.75 bar.
 */
public class Bar5Converter implements Converter {
    private static final double INCREMENTO = 0.05;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return round((mapa[pos] & 0xff) * INCREMENTO);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dblValue = (Double) valor;
        final int pos = descricao.getPosicao() + index;
        // Rounds to the nearest step: 1.23 is stored as 25 and reads back as 1.25.
        mapa[pos] = (byte) Math.round(dblValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return round((Double) oldValue) == round((Double) newValue);
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
