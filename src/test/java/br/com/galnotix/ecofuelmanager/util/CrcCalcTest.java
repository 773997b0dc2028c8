package br.com.galnotix.ecofuelmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import org.junit.jupiter.api.Test;

/**
 * CrcCalc assina o OTP da API (BaseApi.getOtpToken), o arquivo de dispositivo e o UUID do
 * dispositivo (ConfigDeviceManager).
 */
public class CrcCalcTest {

    @Test
    public void crc32EncadeadoIgualAoCrc32DoTodo() {
        // Como BaseApi.getOtpToken: CRC do load, continuado sobre o wgnTime em hexadecimal
        byte[] load = "{\"unit\":\"000000000000001A\"}".getBytes(StandardCharsets.UTF_8);
        byte[] wgnTimeHex = String.format("%08X", 0x2F3A4B50L).getBytes(StandardCharsets.UTF_8);
        byte[] todo = new byte[load.length + wgnTimeHex.length];
        System.arraycopy(load, 0, todo, 0, load.length);
        System.arraycopy(wgnTimeHex, 0, todo, load.length, wgnTimeHex.length);

        long encadeado = CrcCalc.crc32_le(wgnTimeHex, CrcCalc.crc32_le(load), 0);

        CRC32 padrao = new CRC32();
        padrao.update(todo);
        assertEquals(padrao.getValue(), encadeado);
        assertEquals(padrao.getValue(), CrcCalc.crc32_le(todo));
    }

    @Test
    public void valoresDeVerificacao() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0xCBF43926L, CrcCalc.crc32_le(check));
        assertEquals(0x906EL, CrcCalc.crc16_le(check));
        assertEquals(0L, CrcCalc.crc32_le(new byte[0]));
    }
}
