/*
 * Maps raw bytes to rpm through a two-segment table built once in the constructor. Steps are finer
 * at low rpm and coarser above 2000. get and set only look values up in the two mirror HashMaps.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.util.HashMap;

public class RpmConfigConverter implements Converter {

    private HashMap<Byte, Integer> mapValor = new HashMap<>();

    private HashMap<Integer, Byte> mapParcela = new HashMap<>();

    public RpmConfigConverter() {
        int index = 0;
        // Raw 0 to 20 map to 0 to 2000 rpm in steps of 100.
        for (int rpm = 0; rpm <= 2000; rpm += 100) {
            add(index++, rpm);
        }
        // Raw 21 onward continue from 2200 in steps of 200, ending with 16000 at raw 90.
        for (int rpm = 2200; rpm <= 16000; rpm += 200) {
            add(index++, rpm);
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        // Raw bytes above 90 have no entry, so get returns null for them.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        int intValue = (Integer) valor;
        // Rpm values off the grid, such as 2100, have no entry, and unboxing the null throws
        // NullPointerException.
        mapa[pos] = mapParcela.get(intValue);
    }

    private void add(int parcela, int valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        int oldInt = (Integer) oldValue;
        int newInt = (Integer) newValue;
        return oldInt == newInt;
    }

}
