package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Pressure in tenths of a bar with byte 10 as zero, so bytes 0..255 read as -1.0..24.5 bar.
 * Example: the MAP limit byte 36 reads as 2.6.
 */
public class BarConverter implements Converter {
    private static final int ZERO = 10;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        final int valor = mapa[pos] & 0xff;
        return round((valor - ZERO) / 10.0);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dblValue = (Double) valor;
        final int pos = descricao.getPosicao() + index;
        // Rounds to the nearest tenth: -0.25 is stored as 8 and reads back as -0.2.
        mapa[pos] = (byte) (Math.round(dblValue * 10.0) + ZERO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return round((Double) oldValue) == round((Double) newValue);
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
