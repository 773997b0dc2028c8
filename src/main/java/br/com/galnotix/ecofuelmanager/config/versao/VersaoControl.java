/*
 * Holds the built-in version numbers that update checks compare against, plus a formatter for the
 * application version.
 */
package br.com.galnotix.ecofuelmanager.config.versao;

public class VersaoControl {

    public static final int VERSAO = 155;
    public static final int VERSAO_ECU = 25;
    public static final int VERSAO_EDICAO_MAPA = 1;
    public static final int VERSAO_JVM = 8252;
    public static final int VERSAO_BACKUP = 36;

    public static final int VERSAO_MAPAS = 58;

    public static boolean versaoVerificadaNoInicio = false;
    
    public static final String SESSION_TYPE = "E001";
    
    /**
     * Divides by 100 and formats two decimals, so 155 becomes 1.55; the replace turns a locale's
     * decimal comma into a dot.
     */
    public static String getVersion() {
        double versao = ((double) VersaoControl.VERSAO) / 100.0;
        String strVersao = String.format("%.02f", versao);
        strVersao = strVersao.replace(',', '.');
        return strVersao;
    }
}
