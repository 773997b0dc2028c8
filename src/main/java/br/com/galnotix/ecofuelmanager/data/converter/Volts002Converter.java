/*
 * Keeps a voltage in 0.02 steps in one unsigned map byte: get multiplies by 0.02 and rounds to two
 * decimals, set divides by 0.02 and rounds, and equals compares at two decimals.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Volts002Converter implements Converter {

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int pos = descricao.getPosicao() + index;
		int intValue = (mapa[pos] & 0xff);
		// Example: byte 250 gives 5.0, so readings run from 0.0 to 5.1; rounding drops binary
		// noise in the product.
		double dlbValue = (intValue * 0.02);
		return round(dlbValue);
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int pos = descricao.getPosicao() + index;
		double dlbValue = (double) valor;
		// Rounding rather than truncating matters because dividing by 0.02 can land just below a
		// whole number.
		int intValue = (int) Math.round(dlbValue / 0.02);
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
		big = big.setScale(2, RoundingMode.HALF_UP);
		return big.doubleValue();
	}

}
