/*
 * Reads and writes raw, unscaled integers, choosing the width from the description's type. 8-bit
 * types use one unsigned byte. 16-bit types use a little-endian word, and their index counts words
 * rather than bytes.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class RawBaseConverter implements Converter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int intValor = 0;
        // For types other than the four handled, the result stays 0.
        switch (descricao.getTipo()) {

            case INT8:
            case MATRIZ8: {
                int pos = descricao.getPosicao() + index;
                intValor = mapa[pos] & 0xFF;
                break;
            }
            case INT16:
            case MATRIZ16: {
                // Each element is two bytes wide, so index 3 starts 6 bytes past the base
                // position.
                int pos = descricao.getPosicao()  + (index * 2);
                int lo = mapa[pos + 0] & 0xFF;
                int hi = mapa[pos + 1] & 0xFF;
                intValor = hi;
                intValor <<= 8;
                // Low byte first: bytes 0x34 then 0x12 combine to 0x1234, which is 4660.
                intValor |= lo;
                break;
            }
        }
        return intValor;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int intValor = (Integer) valor;
        int pos;
        int lo;
        int hi;
        switch (descricao.getTipo()) {
            case INT8:
            case MATRIZ8:
                pos = descricao.getPosicao() + index;
                // The cast keeps only the low 8 bits, so 300 is stored as 44.
                mapa[pos] = (byte) intValor;
                break;
            case INT16:
            case MATRIZ16:
                lo = intValor & 0xFF;
                // Splits the value into low and high bytes, dropping bits above 16; for unlisted
                // types nothing is written.
                hi = (intValor >> 8) & 0xFF;
                pos = descricao.getPosicao() + (index * 2);
                mapa[pos+0] = (byte)lo;
                mapa[pos+1] = (byte)hi;
                break;
        }
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }
}
