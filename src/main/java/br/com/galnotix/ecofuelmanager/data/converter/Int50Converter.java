/*
 * Converts one byte to a multiple of 50 through two lookup tables built once in the constructor,
 * one from byte to value for get and one from value to byte for set.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.util.HashMap;

public class Int50Converter implements Converter {
    private static final int INCREMENTO = 50;
    private HashMap<Byte, Integer> mapValor = new HashMap<Byte, Integer>();
    private HashMap<Integer, Byte> mapParcela = new HashMap<Integer, Byte>();

    public Int50Converter() {
        int valor = 0;
        add(0, valor);
        // Byte n maps to 50n, covering 0 to 12750.
        for (int parcela = 1; parcela <= 255; parcela++) {
            valor += INCREMENTO;
            add(parcela, valor);
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        final int pos = descricao.getPosicao() + indexParcela;
        // The signed byte is the key, and add stored it with the same cast. So byte 0xFF, key -1,
        // finds parcel 255 and returns 12750.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        // Only multiples of 50 from 0 to 12750 have an entry in mapParcela.
        final int valorInt = ((Integer)valor);
        mapa[pos] = mapParcela.get(valorInt).byteValue();
    }

    private void add(int parcela, int valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer)oldValue;
        int newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
