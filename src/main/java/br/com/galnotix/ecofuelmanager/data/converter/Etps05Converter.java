package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Electronic throttle opening in steps of 0.5 %, so bytes 0..200 read as 0.0..100.0.
 */
public class Etps05Converter implements Converter {
    private static final double INCREMENTO = 0.5;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return round((mapa[pos] & 0xff) * INCREMENTO);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dblValue = (Double) valor;
        final int pos = descricao.getPosicao() + index;
        // Rounds to the nearest half: 37.3 is stored as 75 and reads back as 37.5.
        mapa[pos] = (byte) Math.round(dblValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return round((Double) oldValue) == round((Double) newValue);
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
