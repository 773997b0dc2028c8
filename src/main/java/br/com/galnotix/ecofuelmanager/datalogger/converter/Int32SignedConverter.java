/*
 * Assembles four bytes little-endian into a long, then applies two's complement to the result.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int32SignedConverter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
    	 int b0 = bytes[0] & 0xFF;
         int b1 = bytes[1] & 0xFF;
         int b2 = bytes[2] & 0xFF;
         int b3 = bytes[3] & 0xFF;

         long valor = b3;
         valor = valor << 8 | b2;
         valor = valor << 8 | b1;
         valor = valor << 8 | b0;

        // Unsigned values above 2147483647 have 4294967296 subtracted, so 0xFF in all four bytes
        // gives -1.
        if (valor > 2147483647) {
        	valor = valor - 4294967296L;
        }

        return valor;    
    }
}
