/*
 * Checks two properties of the encryption behind the device configuration files. Encoding the same
 * text twice gives different outputs that still decode back to the original. A stored file whose
 * ciphertext is changed by one bit, with its CRC recomputed, is refused by the GCM authentication
 * check.
 */
package br.com.galnotix.ecofuelmanager.config.versao.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.galnotix.ecofuelmanager.config.device.ConfigDeviceManager;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.crypto.AEADBadTagException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Os arquivos config_*.dat de ConfigDeviceManager (uuid do dispositivo, acesso, token) cifrados por
 * CriptoAES2.
 */
class CriptoAES2Test {

    /**
     * JUnit gives each test a fresh temporary folder, so the written file never touches the real
     * configuration.
     */
    @TempDir
    Path pasta;

    @Test
    void textoVoltaIgualComSaltNovoACadaVez() throws Exception {
        String texto = "{\"device_uuid\":\"ação\"}";
        // The second element also differs on every call and must be passed back with the first to
        // decodeText.
        String[] a = CriptoAES2.encodeText(texto);
        String[] b = CriptoAES2.encodeText(texto);

        assertEquals(texto, CriptoAES2.decodeText(a[0], a[1]));
        assertNotEquals(a[0], b[0]);
        assertNotEquals(a[1], b[1]);
        // Decoding the Base64 and finding no plaintext key shows the output is not merely encoded
        // text.
        assertFalse(new String(Base64.getDecoder().decode(a[0]), StandardCharsets.UTF_8).contains("device_uuid"));
    }

    @Test
    void arquivoDeConfiguracaoAdulteradoERecusado() throws Exception {
        File arq = pasta.resolve("config_device.dat").toFile();
        ConfigDeviceManager.writeConteudo(arq, "{\"device_uuid\":\"abc\"}");
        assertEquals("{\"device_uuid\":\"abc\"}", ConfigDeviceManager.readConteudo(arq));

        // Um bit trocado no texto cifrado, com o CRC refeito: so a autenticacao do AES/GCM recusa.
        JsonObject obj = Json.createReader(new StringReader(Files.readString(arq.toPath()))).readObject();
        byte[] cifrado = Base64.getDecoder().decode(obj.getString("v"));
        // Flipping one bit in the middle keeps the Base64 and JSON well formed.
        cifrado[cifrado.length / 2] ^= 1;
        String v = Base64.getEncoder().encodeToString(cifrado);
        String s = obj.getString("s");
        Files.writeString(arq.toPath(), Json.createObjectBuilder().add("v", v).add("s", s)
                .add("c", CrcCalc.crc32_le((v + s).getBytes(StandardCharsets.UTF_8))).build().toString());

        assertThrows(AEADBadTagException.class, () -> ConfigDeviceManager.readConteudo(arq));
    }
}
