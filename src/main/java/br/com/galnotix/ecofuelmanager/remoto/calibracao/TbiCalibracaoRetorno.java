/*
 * Mutable holder with three int fields and one boolean; each getter returns its field and each
 * setter overwrites it with no checks, so unset ints read 0 and the flag reads false.
 */
package br.com.galnotix.ecofuelmanager.remoto.calibracao;

public class TbiCalibracaoRetorno {
    /**
     * Plain value with no range check; any int is stored as given.
     */
    private int stepCalibracao;
    private boolean calibracaoRealizada;
    private int erro;
    private int corrente;

    public int getStepCalibracao() {
        return stepCalibracao;
    }

    public void setStepCalibracao(int stepCalibracao) {
        this.stepCalibracao = stepCalibracao;
    }

    public boolean isCalibracaoRealizada() {
        return calibracaoRealizada;
    }

    public void setCalibracaoRealizada(boolean calibracaoRealizada) {
        this.calibracaoRealizada = calibracaoRealizada;
    }

    public int getErro() {
        return erro;
    }

    public void setErro(int erro) {
        this.erro = erro;
    }

    public int getCorrente() {
        return corrente;
    }

    public void setCorrente(int corrente) {
        this.corrente = corrente;
    }
}
