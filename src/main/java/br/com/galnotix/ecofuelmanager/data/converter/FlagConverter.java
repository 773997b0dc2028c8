package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

/**
 * One bit of a FLAG_REGION, read and written as a Boolean. The bit number is the flag's posicao
 * plus index, counted from the lowest bit of the region's first byte: bit 10 is bit 2 of the
 * second byte.
 */
public class FlagConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int bit = descricao.getPosicao() + index;
        final int pos = descricao.getFlagRegion().getPosicao() + bit / 8;
        return (mapa[pos] & (1 << (bit % 8))) != 0;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int bit = descricao.getPosicao() + index;
        final int pos = descricao.getFlagRegion().getPosicao() + bit / 8;
        // Only this bit changes; the other flags sharing the byte keep their values.
        if ((Boolean) valor) {
            mapa[pos] |= (byte) (1 << (bit % 8));
        } else {
            mapa[pos] &= (byte) ~(1 << (bit % 8));
        }
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return ((Boolean) oldValue).booleanValue() == ((Boolean) newValue).booleanValue();
    }
}
