package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

/**
 * An on/off setting in one byte, read and written as a Boolean: byte 1 is on and byte 0 is off.
 * Any byte other than the on value reads as off.
 */
public class BooleanConverter implements Converter {
    private final int ligado;
    private final int desligado;

    public BooleanConverter() {
        this(1, 0);
    }

    /**
     * For the settings that store on and off as other byte pairs.
     */
    protected BooleanConverter(int ligado, int desligado) {
        this.ligado = ligado;
        this.desligado = desligado;
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final int pos = descricao.getPosicao() + index;
        return (mapa[pos] & 0xff) == ligado;
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final int pos = descricao.getPosicao() + index;
        mapa[pos] = (byte) ((Boolean) valor ? ligado : desligado);
    }

    @Override
    public boolean equals(Object oldValue, Object newValue) {
        return ((Boolean) oldValue).booleanValue() == ((Boolean) newValue).booleanValue();
    }
}
