/*
 * Converts one unsigned map byte to a signed two-decimal correction and back: get subtracts 100
 * and divides by 100, set multiplies by 100 and adds 100, and equals compares both values after
 * the same two-decimal rounding.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SondaWideCorrecaoConverter implements Converter {

	@Override
	public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
		int pos = descricao.getPosicao() + index;
		int intValue = (mapa[pos] & 0xff);
		// Example: byte 150 gives (150 - 100) / 100 = 0.5, byte 0 gives -1.0 and byte 255 gives
		// 1.55.
		double dlbValue = ((double) (intValue - 100) / (double) 100);
		return round(dlbValue);
	}

	@Override
	public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
		int pos = descricao.getPosicao() + index;
		double dlbValue = (double) valor;
		// Math.round keeps 0.29 * 100 from truncating to 28.
		int intValue = (int) Math.round(dlbValue * 100);
		intValue += 100;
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
