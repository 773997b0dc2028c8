package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

/**
 * Reads and writes one typed value of a MotorMapa entry. index selects the element of a matrix
 * entry; the byte offset comes from descricao.
 */
public interface Converter {

    Object get(byte[] mapa, DescricaoItemMapa descricao, int index);

    void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index);

    /**
     * Tells MotorMapa.set whether a new value would change nothing, at the precision the
     * converter stores.
     */
    boolean equals(Object oldValue, Object newValue);
}
