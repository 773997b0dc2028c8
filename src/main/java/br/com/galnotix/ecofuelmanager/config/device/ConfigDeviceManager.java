/*
 * Keeps a persistent device identifier in the device config file supplied by
 * GerenciadorConfiguracao. getDeviceUuid reads that file through readConteudo, which checks a
 * CRC32 before decrypting with CriptoAES2. If the file is absent, corrupt or lacks device_uuid, a
 * new identifier from gerarDeviceUuid is written back through writeConteudo. File access is static
 * synchronized on the class, so within one JVM only one caller reads or creates the identifier at
 * a time.
 */
package br.com.galnotix.ecofuelmanager.config.device;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.download.CriptoAES2;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;
import br.com.galnotix.ecofuelmanager.util.CrcCalc;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonWriter;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

public class ConfigDeviceManager {
    /**
     * Returns the stored identifier, or a freshly generated one when reading fails or yields
     * nothing. A failed write is only logged and the new value is still returned, so the next call
     * would generate a different one.
     */
    public static synchronized String getDeviceUuid() {
        boolean precisaCriar = false;
        String deviceUuid = "";

        try {
            File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigDevice();
            String jsonString = readConteudo(arq);

            // readConteudo returns an empty string both for a missing file and for a CRC mismatch,
            // so either case falls through to creation.
            if (!jsonString.isEmpty()) {
                try (JsonReader jsonReader = Json.createReader(new StringReader(jsonString))) {
                    JsonObject obj = jsonReader.readObject();
                    deviceUuid = obj.getString("device_uuid", "");
                }
            }
            if (deviceUuid.isEmpty()) {
                precisaCriar = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
            precisaCriar = true;
        }

        if (precisaCriar) {
            deviceUuid = gerarDeviceUuid();
            try {
                File arq = GerenciadorConfiguracao.getCurrentInstance().getArquivoConfigDevice();
                String jsonString;
                try (Writer stringWriter = new StringWriter()) {
                    try (JsonWriter jsonWriter = Json.createWriter(stringWriter)) {
                        jsonWriter.writeObject(Json.createObjectBuilder()
                                .add("device_uuid", deviceUuid)

                                .build());
                    }
                    jsonString = stringWriter.toString();
                }

                writeConteudo(arq, jsonString);
            } catch (Exception ex) {
                ex.printStackTrace();
                TrataErro.gravarLog(ex);
            }
        }
        return deviceUuid;
    }

    /**
     * The file is JSON with fields v, s and c, where c is the CRC32 of v followed by s. A mismatch
     * yields an empty string rather than an exception. If c is absent, the longValue call throws,
     * and getDeviceUuid treats that like a corrupt file.
     */
    public static synchronized String readConteudo(File arq) throws Exception {
        if (!arq.exists()) return "";
        String jsonString = new String(Files.readAllBytes(arq.toPath()), StandardCharsets.UTF_8);

        String value;
        String salt;
        long crc;

        try (JsonReader jsonReader = Json.createReader(new StringReader(jsonString))) {
            JsonObject obj = jsonReader.readObject();
            value = obj.getString("v", "");
            salt = obj.getString("s", "");
            crc = obj.getJsonNumber("c").longValue();
        }
        long crcCalc = CrcCalc.crc32_le((value + salt).getBytes(StandardCharsets.UTF_8));
        if (crcCalc != crc) {
            System.out.printf("%s: CRC inválido%n", arq.getAbsolutePath());
            return "";
        }
        return CriptoAES2.decodeText(value, salt);
    }

    public static synchronized void writeConteudo(File arq, String conteudo) throws Exception {
        String[] encripted = CriptoAES2.encodeText(conteudo);
        long crcCalc = CrcCalc.crc32_le((encripted[0] + encripted[1]).getBytes(StandardCharsets.UTF_8));

        String jsonString = "";
        try (Writer stringWriter = new StringWriter()) {
            try (JsonWriter jsonWriter = Json.createWriter(stringWriter)) {
                jsonWriter.writeObject(Json.createObjectBuilder()
                        .add("v", encripted[0])
                        .add("s", encripted[1])
                        .add("c", crcCalc)

                        .build());
            }
            jsonString = stringWriter.toString();
        }

        // Replaces the whole file content in one call, and the CRC stored with it lets
        // readConteudo reject content that differs from what was written here.
        Files.write(arq.toPath(), jsonString.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Produces a 24-character Base64 string: 18 bytes encode to exactly 24 characters with no
     * padding, because 18 is a multiple of 3.
     */
    public static String gerarDeviceUuid() {
        byte[] uuid = convertUuidToBytes(UUID.randomUUID());
        long crc = CrcCalc.crc16_le(uuid);

        // 16 UUID bytes followed by a 2-byte CRC16, Base64-encoded
        ByteBuffer bb = ByteBuffer.wrap(new byte[18]);
        bb.put(uuid);
        bb.put(ByteUtil.longToBytes(crc, 2));
        byte[] uuidBytes = bb.array();

        return Base64.getEncoder().encodeToString(uuidBytes);
    }

    /**
     * Writes the most significant 64 bits and then the least significant, big-endian as ByteBuffer
     * defaults, which gives the 16 bytes in the UUID's canonical order.
     */
    public static byte[] convertUuidToBytes(UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        return bb.array();
    }
}
