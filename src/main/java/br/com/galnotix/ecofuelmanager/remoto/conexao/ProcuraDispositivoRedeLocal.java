/*
 * Abstract base whose subclasses implement callback; cancelar is a plain flag that starts false
 * and is never read here.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao;

public abstract class ProcuraDispositivoRedeLocal {

    private boolean cancelar;

    public abstract void callback(long idPacote, long numPacotes, byte[] remIp,int porta, char lOuW);

    public boolean isCancelar() {
        return cancelar;
    }

    public void setCancelar(boolean cancelar) {
        this.cancelar = cancelar;
    }
}
