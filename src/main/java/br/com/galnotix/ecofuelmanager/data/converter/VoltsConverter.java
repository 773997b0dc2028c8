/*
 * Keeps a voltage in half-volt steps in one unsigned map byte: get halves the byte, set doubles
 * the value and rounds, and equals compares at one decimal, so readings run 0.0 to 127.5.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VoltsConverter implements Converter {

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int pos = descricao.getPosicao() + index;
		int intValue = (mapa[pos] & 0xff);
		double dlbValue = (intValue / 2d);
		return round(dlbValue);
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int pos = descricao.getPosicao() + index;
		double dlbValue = (double) valor;
		// Example: 13.7 becomes round(27.4) = 27 and reads back as 13.5, yet equals still treats
		// 13.7 and 13.5 as different.
		int intValue = (int) Math.round(dlbValue * 2);
		mapa[pos] = (byte) intValue;
	}

	@Override
	public boolean equals(Object oldValue, Object newValue) {
		double oldDouble = (double) oldValue;
		double newDouble = (double) newValue;
		oldDouble = round(oldDouble);
		newDouble = round(newDouble);
		return (oldDouble == newDouble);
	}

	private double round(double valor) {
		BigDecimal big = new BigDecimal(valor);
		big = big.setScale(1, RoundingMode.HALF_UP);
		return big.doubleValue();
	}

}
