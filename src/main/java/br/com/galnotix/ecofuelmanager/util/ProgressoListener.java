package br.com.galnotix.ecofuelmanager.util;

/**
 * qtdTotal reaches implementations as given, so a ratio must guard against 0.
 */
public interface ProgressoListener {

    public void registrarProgresso(double qtdProcessado, double qtdTotal, int progresso);

}
