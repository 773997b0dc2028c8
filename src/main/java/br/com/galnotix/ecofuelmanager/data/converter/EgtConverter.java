package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

/**
 * Exhaust gas temperature in steps of 10 ºC, so bytes 0..255 read as 0..2550. Example: byte 70
 * reads as 700.
 */
public class EgtConverter implements Converter {
    private static final int INCREMENTO = 10;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return (mapa[pos] & 0xff) * INCREMENTO;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int intValue = (Integer) valor;
        final int pos = descricao.getPosicao() + index;
        // Integer division truncates: 705 is stored as 70 and reads back as 700.
        mapa[pos] = (byte) (intValue / INCREMENTO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return ((Integer) oldValue).intValue() == ((Integer) newValue).intValue();
    }
}
