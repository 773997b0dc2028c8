/*
 * Assembles eight bytes little-endian into a long and returns it as a float.
 */
package br.com.galnotix.ecofuelmanager.datalogger.converter;

public class Int64Converter implements IDataloggerConverter {
    @Override
    public float convert(final byte[] bytes) {
    	 int b0 = bytes[0] & 0xFF;
         int b1 = bytes[1] & 0xFF;
         int b2 = bytes[2] & 0xFF;
         int b3 = bytes[3] & 0xFF;

         int b4 = bytes[4] & 0xFF;
         int b5 = bytes[5] & 0xFF;
         int b6 = bytes[6] & 0xFF;
         int b7 = bytes[7] & 0xFF;

         // The shifts run from bytes[7], the most significant, down to bytes[0], so bytes[0] = 1
         // with the rest zero gives 1, and bytes[1] = 1 alone gives 256.
         long valor = b7;
         valor = valor << 8 | b6;
         valor = valor << 8 | b5;
         valor = valor << 8 | b4;

         valor = valor << 8 | b3;
         valor = valor << 8 | b2;
         valor = valor << 8 | b1;
         valor = valor << 8 | b0;

        return valor;
    }
}
