/*
 * Decodes a field with Int16Converter, rounds it to an int and cuts it down to a multiple of 5.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data.converter;

import br.com.galnotix.ecofuelmanager.datalogger.converter.IDataloggerConverter;
import br.com.galnotix.ecofuelmanager.datalogger.converter.Int16Converter;

public class SondaMvConverter implements IDataloggerConverter {
	
	Int16Converter int16Converter = new Int16Converter();

	@Override
	public float convert(byte[] bytes) {
		int valor = Math.round(int16Converter.convert(bytes));
		
		// Integer division truncates toward zero: 723 gives 720, -7 gives -5.
		return (valor / 5) * 5;
	}

}
