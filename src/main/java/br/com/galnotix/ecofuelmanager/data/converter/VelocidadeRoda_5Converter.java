/*
 * Scales the Int8Converter value by 5: set divides by 5 with integer division before storing and
 * get multiplies by 5, so 37 is stored as 7 and reads back as 35.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

public class VelocidadeRoda_5Converter extends Int8Converter {

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int value = (int) super.get(mapa, descricao, index);
		return value * 5;
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int intValue = (int) valor;
		intValue /= 5;
		super.set(mapa, descricao, intValue, index);
	}

}
