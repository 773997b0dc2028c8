/*
 * Keeps a value in tenths in one unsigned map byte: get divides by 10 and rounds to one decimal,
 * set multiplies by 10 and rounds, and equals compares both values at one decimal.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Tempo010Converter implements Converter {

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int pos = descricao.getPosicao() + index;
		int valor = mapa[pos] & 0xff;
		// Example: byte 200 reads as 20.0, so readings run from 0.0 to 25.5.
		return round(valor / 10d);
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int pos = descricao.getPosicao() + index;
		double dlbValue = (double) valor;
		int intValue = (int) Math.round(dlbValue * 10);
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
		// new BigDecimal(double) holds the exact binary value, so HALF_UP rounds that value.
		big = big.setScale(1, RoundingMode.HALF_UP);
		return big.doubleValue();
	}

}
