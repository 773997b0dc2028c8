/*
 * Reads one byte as an unsigned integer from 0 to 255 and writes an integer back as one byte;
 * Ms001Converter builds on it.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class Int8Converter implements Converter{

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return mapa[pos] & 0xff;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int intValor = (Integer)valor;
        final int pos = descricao.getPosicao() + index;
        // The cast keeps only the low 8 bits, so only 0 to 255 read back unchanged; 256 would read
        // as 0.
        mapa[pos] = (byte)intValor;
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer)oldValue;
        int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
