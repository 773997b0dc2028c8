package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Pressure in tenths of a bar starting at zero, so bytes 0..255 read as 0.0..25.5 bar. Example:
 * the oil pressure byte 15 reads as 1.5.
 */
public class BarZeroConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return round((mapa[pos] & 0xff) / 10.0);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dblValue = (Double) valor;
        final int pos = descricao.getPosicao() + index;
        mapa[pos] = (byte) Math.round(dblValue * 10.0);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return round((Double) oldValue) == round((Double) newValue);
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
