/*
 * Reads and writes an unsigned 16-bit integer in two bytes, low byte first, with no scaling,
 * giving values 0 to 65535.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Int16RawConverter implements Converter {
    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        // Element n starts 2n bytes past the table start, since each element takes two bytes.
        final int pos = descricao.getPosicao() + indexParcela * 2;
        final int lo = mapa[pos] & 0xff;
        final int hi = mapa[pos + 1] & 0xff;
        int intValor = hi;
        intValor <<= 8;
        intValor |= lo;
        return intValor;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int intValue = (Integer)valor;
        final int lo = intValue & 0xff;
        // Example: 300 splits into low byte 44 and high byte 1, and get rebuilds 1 * 256 + 44 =
        // 300.
        final int hi = (intValue >> 8) & 0xff;

        final int pos = descricao.getPosicao() + index * 2;
        mapa[pos] = (byte)lo;
        mapa[pos + 1] = (byte)hi;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer)oldValue;
        int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
