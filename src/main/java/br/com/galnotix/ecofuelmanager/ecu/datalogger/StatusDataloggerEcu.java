/*
 * Holds a datalogger status snapshot: a status code, total and available memory, total and free
 * directory counts, a nickname and the sequence number of the last log. Values are stored as
 * given, and nothing checks that available memory or free directories stay within their totals.
 * Unset ints read as 0 and the nickname reads as null.
 */
package br.com.galnotix.ecofuelmanager.ecu.datalogger;

public class StatusDataloggerEcu {
    private int status;
    private int qtdTotalMemoria;
    private int qtdMemoriaDisponivel;
    private int qtdTotalDiretorios;
    private int qtdDiretoriosLivres;
    private String apelido;
    /**
     * Kept as a plain int that nothing here derives or compares against other logs.
     */
    private int seqUltimoLog;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getQtdTotalMemoria() {
        return qtdTotalMemoria;
    }

    public void setQtdTotalMemoria(int qtdTotalMemoria) {
        this.qtdTotalMemoria = qtdTotalMemoria;
    }

    public int getQtdMemoriaDisponivel() {
        return qtdMemoriaDisponivel;
    }

    public void setQtdMemoriaDisponivel(int qtdMemoriaDisponivel) {
        this.qtdMemoriaDisponivel = qtdMemoriaDisponivel;
    }

    public int getQtdTotalDiretorios() {
        return qtdTotalDiretorios;
    }

    public void setQtdTotalDiretorios(int qtdTotalDiretorios) {
        this.qtdTotalDiretorios = qtdTotalDiretorios;
    }

    public int getQtdDiretoriosLivres() {
        return qtdDiretoriosLivres;
    }

    public void setQtdDiretoriosLivres(int qtdDiretoriosLivres) {
        this.qtdDiretoriosLivres = qtdDiretoriosLivres;
    }

    public String getApelido() {
        return apelido;
    }

    public void setApelido(String apelido) {
        this.apelido = apelido;
    }

    public int getSeqUltimoLog() {
        return seqUltimoLog;
    }

    public void setSeqUltimoLog(int seqUltimoLog) {
        this.seqUltimoLog = seqUltimoLog;
    }

}
