/*
 * Decodes a field with Int16SignedConverter, truncates it to an int, divides by 1000 and rounds to
 * two decimals half-up, so 987 gives 0.99 and 1000 gives 1.0.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16SignedConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PowerFactorConverter implements IDataloggerConverter {
	
	private final Int16SignedConverter int16SignedConverter = new Int16SignedConverter();

	@Override
	public float convert(byte[] bytes) {
		int valor = (int) int16SignedConverter.convert(bytes);

		return round(valor / 1000f);
	}
	
	/**
	 * Two places are coarser than the thousandths the division yields, so the third digit is
	 * rounded away half-up on the float's binary value.
	 */
	private float round(float valor) {
		BigDecimal bigDecimal = new BigDecimal(valor)
				.setScale(2, RoundingMode.HALF_UP);
		
		return bigDecimal.floatValue();
	}

}
