/*
 * Decodes a field with Int16Converter and subtracts a fixed offset of 1000 with no scaling or
 * rounding, so 1250 gives 250 and 800 gives -200.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

/**
 * Conversor de RPM + BIAS
 */
public class RpmBiasConverterConverter implements IDataloggerConverter {
	
	private Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		float valor = int16Converter.convert(bytes);
		
		return valor - 1000;
	}

}
