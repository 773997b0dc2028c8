/*
 * Mutable holder for handshake progress, with no logic: setters overwrite and getters return one
 * field each, with no locking. The three reply counters start at 0 and are never incremented here,
 * so a caller counts by reading, adding one and setting back, which is not atomic. Both TipoIpEnum
 * fields start null until set. Four fields are package-private, so code in the same package can
 * read and write them without the accessors.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao;

public class ResultadoHandshake {

    private boolean perguntaHandshakeLNow;
    private boolean perguntaHandshakeWRNow;
    /**
     * Counters start at 0 so a fresh instance means no replies have been counted yet.
     */
    private int qtdRespostaL = 0;
    private int qtdRespostaW =0;
    private int qtdRespostaR =0;
    /**
     * Null until a caller sets it; getters return null on a fresh instance.
     */
    private TipoIpEnum tipoIpSelecionado;
    /**
     * Starts true, so a fresh instance reads as still asking until a caller sets it false.
     */
    boolean continuarPergunta = true;
    /**
     * These two start false and flip only through their setters or direct same-package access.
     */
    boolean recebeuContato = false;
    boolean sucessoEscolhaRede = false;
    /**
     * A space is the starting value, distinct from any letter a caller may store here.
     */
    char opcaoEscolhida = ' ';
    /**
     * Separate from tipoIpSelecionado; the two are set independently and may differ.
     */
    private TipoIpEnum tipoIpOpcaoEscolhida;

    public boolean isPerguntaHandshakeLNow() {
        return perguntaHandshakeLNow;
    }

    public void setPerguntaHandshakeLNow(boolean perguntaHandshakeLNow) {
        this.perguntaHandshakeLNow = perguntaHandshakeLNow;
    }

    public boolean isPerguntaHandshakeWRNow() {
        return perguntaHandshakeWRNow;
    }

    public void setPerguntaHandshakeWRNow(boolean perguntaHandshakeWRNow) {
        this.perguntaHandshakeWRNow = perguntaHandshakeWRNow;
    }

    public int getQtdRespostaL() {
        return qtdRespostaL;
    }

    public void setQtdRespostaL(int qtdRespostaL) {
        this.qtdRespostaL = qtdRespostaL;
    }

    public int getQtdRespostaW() {
        return qtdRespostaW;
    }

    public void setQtdRespostaW(int qtdRespostaW) {
        this.qtdRespostaW = qtdRespostaW;
    }

    public int getQtdRespostaR() {
        return qtdRespostaR;
    }

    public void setQtdRespostaR(int qtdRespostaR) {
        this.qtdRespostaR = qtdRespostaR;
    }

    public TipoIpEnum getTipoIpSelecionado() {
        return tipoIpSelecionado;
    }

    public void setTipoIpSelecionado(TipoIpEnum tipoIpSelecionado) {
        this.tipoIpSelecionado = tipoIpSelecionado;
    }

    public boolean isContinuarPergunta() {
        return continuarPergunta;
    }

    public void setContinuarPergunta(boolean continuarPergunta) {
        this.continuarPergunta = continuarPergunta;
    }

    public boolean isRecebeuContato() {
        return recebeuContato;
    }

    public void setRecebeuContato(boolean recebeuContato) {
        this.recebeuContato = recebeuContato;
    }

    public boolean isSucessoEscolhaRede() {
        return sucessoEscolhaRede;
    }

    public void setSucessoEscolhaRede(boolean sucessoEscolhaRede) {
        this.sucessoEscolhaRede = sucessoEscolhaRede;
    }

    public char getOpcaoEscolhida() {
        return opcaoEscolhida;
    }

    public void setOpcaoEscolhida(char opcaoEscolhida) {
        this.opcaoEscolhida = opcaoEscolhida;
    }

    public TipoIpEnum getTipoIpOpcaoEscolhida() {
        return tipoIpOpcaoEscolhida;
    }

    public void setTipoIpOpcaoEscolhida(TipoIpEnum tipoIpOpcaoEscolhida) {
        this.tipoIpOpcaoEscolhida = tipoIpOpcaoEscolhida;
    }

}
