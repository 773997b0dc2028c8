/*
 * Computes SHA-1 either of a text, taken as its UTF-8 bytes, or of a file streamed in 8192-byte
 * blocks; both paths pass the 20-byte digest to paraHex.
 */
package br.com.galnotix.ecofuelmanager.mapa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Gera o SHA-1 como 40 digitos hexadecimais maiusculos, como as celulas dos arquivos de mapa e de
 * backup; a comparacao dos chamadores diferencia maiusculas de minusculas.
 */
public class GeradorSHA1 {

    public static String getSHA1(String texto) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        return paraHex(md.digest(texto.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getSHA1FromFile(File arquivo) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream input = Files.newInputStream(arquivo.toPath())) {
            byte[] buffer = new byte[8192];
            int lidos;
            // read can return fewer bytes than the buffer holds, so only the first lidos bytes are
            // fed to the digest; -1 marks the end of the file.
            while ((lidos = input.read(buffer)) != -1) {
                md.update(buffer, 0, lidos);
            }
        }
        return paraHex(md.digest());
    }

    private static String paraHex(byte[] hash) {
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02X pads each byte to two digits, so 0x0A gives "0A", and a negative byte such as
            // -1 still gives "FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
