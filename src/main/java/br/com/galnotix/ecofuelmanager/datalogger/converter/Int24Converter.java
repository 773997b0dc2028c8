/*
 * Assembles three bytes little-endian, with bytes[2] most significant, into an unsigned value up
 * to 16777215, so 0x01, 0x00, 0x02 gives 131073.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int24Converter implements IDataloggerConverter {

    @Override
    public float convert(byte[] bytes) {
        int b0 = bytes[0] & 0xFF;
        int b1 = bytes[1] & 0xFF;
        int b2 = bytes[2] & 0xFF;

        int valor = b2;
        valor = valor << 8 | b1;
        valor = valor << 8 | b0;

        return valor;
    }
}
