package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Degrees in signed quarter steps around a byte offset: 60 for the principal advance, 80 for the
 * corrections. Principal bytes 60..160 read as 0.00..25.00, correction bytes 0..160 as
 * -20.00..20.00.
 */
public class GrausApmsConverter implements Converter {
    private static final double INCREMENTO = 0.25;
    private final int zero;

    public GrausApmsConverter(boolean principal) {
        zero = principal ? 60 : 80;
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        final int valor = mapa[pos] & 0xff;
        return round((valor - zero) * INCREMENTO);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dblValue = (Double) valor;
        final int pos = descricao.getPosicao() + index;
        // Rounds to the nearest quarter: 1.3 is stored as zero + 5 and reads back as 1.25.
        mapa[pos] = (byte) (Math.round(dblValue / INCREMENTO) + zero);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return round((Double) oldValue) == round((Double) newValue);
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
