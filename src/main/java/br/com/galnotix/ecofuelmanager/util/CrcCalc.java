package br.com.galnotix.ecofuelmanager.util;

/**
 * CRCs of reflected ("little-endian", least significant bit first) polynomials, with the register
 * inverted before and after. A result passed back as crc continues the calculation, so
 * crc32_le(b, crc32_le(a), 0) equals crc32_le(a followed by b).
 */
public final class CrcCalc {

    private CrcCalc() {
    }

    /**
     * Standard CRC-32 (the value of java.util.zip.CRC32), e.g. "123456789" gives 0xCBF43926.
     */
    public static long crc32_le(byte[] dados) {
        return crc32_le(dados, 0L, 0);
    }

    /**
     * CRC-32 of dados[inicio..], continuing from crc, the result of an earlier call (0 to start).
     */
    public static long crc32_le(byte[] dados, long crc, int inicio) {
        return calcular(dados, crc, inicio, 0xEDB88320L, 0xFFFFFFFFL);
    }

    /**
     * CRC-16 of polynomial 0x1021 reflected (CRC-16/X-25), e.g. "123456789" gives 0x906E.
     */
    public static long crc16_le(byte[] dados) {
        return calcular(dados, 0L, 0, 0x8408L, 0xFFFFL);
    }

    private static long calcular(byte[] dados, long crc, int inicio, long polinomio, long mascara) {
        crc = ~crc & mascara;
        for (int i = inicio; i < dados.length; i++) {
            crc ^= dados[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ polinomio : crc >>> 1;
            }
        }
        return ~crc & mascara;
    }

}
