/*
 * Maps raw bytes 0 to 200 one-to-one onto whole percentages from -100 to 100, so raw 100 means 0.
 * The constructor fills two mirror-image HashMaps, and get and set only look values up in them.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.util.HashMap;

public class PorcentagemInteiraConverter implements Converter {

    /**
     * Keyed by the signed byte as read from the buffer, so raw 128 to 200 are stored under
     * negative keys.
     */
    private HashMap<Byte, Integer> mapValor = new HashMap<>();

    private HashMap<Integer, Byte> mapParcela = new HashMap<>();

    private static final int INCREMENTO = 1;

    public PorcentagemInteiraConverter() {
        // Starting at -101 makes the first increment land raw 0 on -100, and raw 200 on 100.
        int parcela, valor = -101;

        for (parcela = 0; parcela <= 200; parcela++) {
            valor += INCREMENTO;
            add(parcela, valor);
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        int pos = descricao.getPosicao() + index;
        // Raw bytes 201 to 255 have no entry, so get returns null for them.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        int pos = descricao.getPosicao() + index;
        int valorInt = (Integer) valor;
        // An integer outside -100 to 100 finds no raw byte, and unboxing the null throws
        // NullPointerException.
        mapa[pos] = mapParcela.get(valorInt);
    }

    private void add(int parcela, int valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        // Widening int to double is exact, so this remains plain integer equality.
        double oldInt = ((Integer) oldValue).intValue();
        double newInt = ((Integer) newValue).intValue();

        return oldInt == newInt;
    }
}
