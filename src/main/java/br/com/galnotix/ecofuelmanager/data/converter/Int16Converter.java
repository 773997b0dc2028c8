/*
 * Keeps a decimal as a 16-bit unsigned integer of thousandths, low byte first, so readable values
 * run from 0 to 65.535.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Int16Converter implements Converter {
    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        // Each element takes two bytes, so element n starts 2n bytes past the table start.
        final int pos = descricao.getPosicao() + indexParcela * 2;
        final int lo = mapa[pos] & 0xff;
        final int hi = mapa[pos + 1] & 0xff;
        int intValor = hi;
        intValor <<= 8;
        intValor |= lo;
        // Returns three decimals, as set keeps. Example: 1.234 is stored as 1234 and reads
        // back as 1.234.
        return intValor / 1000.0;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final double dlbValue = (Double) valor;
        // Rounds to the nearest thousandth before splitting. Example: 1.5 becomes 1500, stored as
        // low byte 0xDC and high byte 0x05.
        final int intValue = (int) Math.round(dlbValue * 1000.0);
        final int lo = intValue & 0xff;
        final int hi = (intValue >> 8) & 0xff;

        final int pos = descricao.getPosicao() + index * 2;
        mapa[pos] = (byte)lo;
        mapa[pos + 1] = (byte)hi;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double)oldValue;
        double newDouble = (Double)newValue;
        oldDouble = Math.round(oldDouble * 1000.0);
        newDouble = Math.round(newDouble * 1000.0);
        // Compares in thousandths to match what set stores.
        return oldDouble == newDouble;
    }
}
