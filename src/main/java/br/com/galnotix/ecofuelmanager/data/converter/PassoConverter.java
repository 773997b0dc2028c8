package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One unsigned byte in fixed steps starting at zero, read back rounded to the decimals of the step.
 * The converters that differ only by step and decimals extend it.
 */
public class PassoConverter implements Converter {
    private final double incremento;
    private final int casasDecimais;

    public PassoConverter(double incremento, int casasDecimais) {
        this.incremento = incremento;
        this.casasDecimais = casasDecimais;
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return round((mapa[pos] & 0xff) * incremento);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dblValue = (Double) valor;
        final int pos = descricao.getPosicao() + index;
        // Rounds to the nearest step: with steps of 0.05, 1.23 is stored as 25 and reads back as 1.25.
        mapa[pos] = (byte) Math.round(dblValue / incremento);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return round((Double) oldValue) == round((Double) newValue);
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(casasDecimais, RoundingMode.HALF_UP).doubleValue();
    }
}
