/*
 * Maps raw bytes 0 to 7 onto a fixed, uneven list of sensitivity levels and back. The constructor
 * fills two mirror HashMaps, and get and set only look values up in them.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.util.HashMap;

public class SensibilidadeGearConverter implements Converter {

    /**
     * Raw byte to level.
     */
    private HashMap<Byte, Integer> mapValor = new HashMap<>();

    /**
     * Level to raw byte, used by set.
     */
    private HashMap<Integer, Byte> mapParcela = new HashMap<>();

    public SensibilidadeGearConverter() {
        int pos = 0;
        // Raw 0 to 7 map in order to 1, 2, 4, 5, 8, 10, 16 and 32; the last call leaves pos
        // unincremented because no entry follows.
        add(pos++, 1);
        add(pos++, 2);
        add(pos++, 4);
        add(pos++, 5);
        add(pos++, 8);
        add(pos++, 10);
        add(pos++, 16);
        add(pos, 32);
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        // Raw bytes above 7 have no entry, so get returns null for them.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        int valorInt = (Integer) valor;
        // A level not in the list, such as 3, has no entry, and unboxing the null throws
        // NullPointerException.
        mapa[pos] = mapParcela.get(valorInt);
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
