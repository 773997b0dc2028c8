/*
 * Maps a byte to a decimal in hundredths starting at -0.55 through two lookup tables built in the
 * constructor. Byte n gives -0.55 plus n times 0.01, so byte 55 gives 0.00 and byte 255 gives
 * 2.00.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public class MsBateriaConverter implements Converter {
    private static final double INCREMENTO = 0.01;
    private HashMap<Byte, Double> mapValor = new HashMap<Byte, Double>();
    private HashMap<Double, Byte> mapParcela = new HashMap<Double, Byte>();

    public MsBateriaConverter() {
        double valor = -0.55;
        add(0, valor);
        for (int parcela = 1; parcela <= 255; parcela++) {
            valor += INCREMENTO;
            // Rounding each step to two decimals removes the error of repeated addition, so keys
            // match literals such as 0.37.
            valor = round(valor);
            add(parcela, valor);
            // 2.0 is reached at parcela 255, the loop's last pass, so all 256 bytes get an entry.
            if(valor==2.0) break;
        }
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int indexParcela) {
        final int pos = descricao.getPosicao() + indexParcela;
        return mapValor.get(mapa[pos]);
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        final double valorDbl = (Double)valor;
        // Only values on the 0.01 grid from -0.55 to 2.00 have an entry.
        mapa[pos] = mapParcela.get(valorDbl).byteValue();
    }

    private void add(int parcela, double valor) {
        mapValor.put((byte)parcela, valor);
        mapParcela.put(valor, (byte)parcela);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        double oldDouble = (Double)oldValue;
        double newDouble = (Double)newValue;
        oldDouble = round(oldDouble);
        newDouble = round(newDouble);
        return oldDouble == newDouble;
    }

    private double round(double valor) {
        return new BigDecimal(valor).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
