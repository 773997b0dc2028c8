/*
 * Maps a single byte to a signed integer by subtracting a fixed offset of 10 on read and adding it
 * back on write, so stored bytes 0 to 255 read as -10 to 245.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class GrausCelsiusConverter implements Converter {
    private static final int ZERO = 10;

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        // Masking with 0xff reads the byte unsigned. Example: stored 35 gives 25, and stored 0
        // gives -10.
        final int valor = mapa[pos] & 0xff;
        return valor - ZERO;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int intValue = (Integer)valor;
        final int pos = descricao.getPosicao() + index;
        mapa[pos] = (byte)(intValue + ZERO);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        final int oldInt = (Integer)oldValue;
        final int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
