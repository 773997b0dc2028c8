/*
 * Maps one unsigned map byte to a value in steps of FATOR: get multiplies by 5 and set divides
 * with integer division, so 23 is stored as 4 and reads back as 20.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class TpsObjetivoConverter implements Converter {

	private static final int FATOR = 5;

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int pos = descricao.getPosicao() + index;
		int valor = mapa[pos] & 0xff;
		return valor * FATOR;
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int intValue = (int) valor;
		int pos = descricao.getPosicao() + index;
		mapa[pos] = (byte) (intValue / FATOR);
	}

	@Override
	public boolean equals(Object oldValue, Object newValue) {
		int oldInt = (int) oldValue;
		int newInt = (int) newValue;
		// Compares exact ints, so 23 and 20 differ though both store the same byte.
		return (oldInt == newInt);
	}

}
