/*
 * Maps a byte to a multiple of 5 starting at 50 through two lookup tables built in the
 * constructor, with byte n giving 50 plus 5n.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.util.HashMap;

public class ObjetivoMvConverter implements Converter {
    private static final int INCREMENTO = 5;
    private HashMap<Byte, Integer> mapValor = new HashMap<Byte, Integer>();
    private HashMap<Integer, Byte> mapParcela = new HashMap<Integer, Byte>();

    public ObjetivoMvConverter() {
        int valor = 50;
        add(0, valor);
        for (int parcela = 1; parcela <= 255; parcela++) {
            valor += INCREMENTO;
            add(parcela, valor);
            // 1200 is reached at parcela 230, so bytes 231 to 255 get no entry and get returns
            // null for them.
            if(valor==1200) break;
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        final int pos = descricao.getPosicao() + indexParcela;
        // Keys for bytes above 127 are negative after the cast in add, which matches the signed
        // byte read here.
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        final int valorInt = ((Integer)valor);
        // Only multiples of 5 from 50 to 1200 have an entry.
        mapa[pos] = mapParcela.get(valorInt).byteValue();
    }

    private void add(int parcela, int valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldInt = (Integer)oldValue;
        double newInt = (Integer)newValue;
        return oldInt == newInt;
    }
}
