/*
 * Static conversion helpers: string to number, IPv4 text to and from bytes, field extraction by
 * separator, and SHA-256 hashing. The parsers return 0 or an empty string instead of throwing when
 * the input is null, blank or malformed.
 */
package br.com.galnotix.ecofuelmanager.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CUtil {

    public static long strToLong(String str) {
        long valor = 0L;

        if (str == null) {
            return valor;
        }

        str = str.trim();
        if (str.isEmpty()) {
            return valor;
        }

        try {
            // Unsigned parse: "18446744073709551615" wraps to -1, and a leading minus sign fails
            // the parse and yields 0.
            valor = Long.parseUnsignedLong(str);
        }
        catch (NumberFormatException ex) {
        }

        return valor;
    }   //strToLong

    public static long strHexToLong(String str) {
        long valor = 0L;

        if (str == null) {
            return valor;
        }

        str = str.trim();
        if (str.isEmpty()) {
            return valor;
        }

        try {
            // Base 16 without a 0x prefix: "ff" gives 255, while "0xff" fails and yields 0.
            valor = Long.parseUnsignedLong(str, 16);
        }
        catch (NumberFormatException ex) {
        }

        return valor;
    }   //strHexToLong

    public static int strToInt(String str) {
        int retorno = 0;

        if (str == null) {
            return retorno;
        }

        str = str.trim();
        if (str.isEmpty()) {
            return retorno;
        }

        try {
            // Values outside the int range, such as "3000000000", also fall back to 0.
            retorno = Integer.parseInt(str);
        }
        catch (NumberFormatException nfe) {
        }

        return retorno;
    }   //strToInt

    public static String onlyDigits(String str) {
        String retorno = "";

        if (str == null) {
            return retorno;
        }

        str = str.trim();
        if (str.isEmpty()) {
            return str;
        }

        // Drops every non-digit character: " 12-34a " becomes "1234".
        retorno = str.replaceAll("\\D+", "");
        return retorno;
    }

    public static String split(String str, String comp, int i) {
        if (i < 0) {
            return "";
        }

        if (comp == null) {
            return "";
        }

        comp = comp.trim();
        if (comp.isEmpty()) {
            return "";
        }

        if (str == null) {
            return "";
        }

        str = str.trim();
        if (str.isEmpty()) {
            return "";
        }

        // comp is a regular expression, so separators such as . or | need escaping; trailing empty
        // fields are dropped.
        String[] split = str.split(comp);

        // A leading # shifts the index by one. "#A#B" split on "#" yields ["", "A", "B"], so i = 0
        // returns "A".
        if (str.startsWith("#")) {
            i++;
        }

        if (split.length <= i) {
            return "";
        } else {
            return split[i];
        }
    }   //split

    public static byte[] sha256(byte[] conteudo) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return digest.digest(conteudo);
    }   //sha256

    public static byte[] strToIp(String ip) {
        // Missing octets stay 0 and parts beyond the fourth are ignored, so "10.1" gives 10.1.0.0.
        byte[] retorno = new byte[4];

        String[] part;

        if (ip != null) {
            part = ip.split("\\.");
        } else {
            part = new String[0];
        }

        for (int i = 0; i < retorno.length && i < part.length; i++) {
            // The cast keeps only the low 8 bits: "200" stores -56, "256" stores 0, and a
            // non-numeric part stores 0.
            retorno[i] = (byte) strToInt(part[i]);
        }

        return retorno;
    }

    public static String ipToStr(byte[] ip) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                sb.append('.');
            }

            if (ip != null && i < ip.length) {
                sb.append(ip[i] & 0xFF); //byte para int sem sinal
            } else {
                sb.append(0);
            }
        }

        return sb.toString();
    }

}
