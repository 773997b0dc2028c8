package br.com.galnotix.ecofuelmanager.datalogger.data;

import br.com.galnotix.ecofuelmanager.datalogger.util.comparer.LogConfiguracaoComparer;

import java.util.ArrayList;
import java.util.List;

/**
 * A log open in the program: its channels with their samples, its tags and its header.
 * enderecoArquivo is the file it was last read from or saved to (null if none), and resumo the
 * fingerprint of its configuration at that moment.
 */
public class Log {

    private LogInformacao informacao;
    private List<DataCanal> listaDados = new ArrayList<>();
    private List<Tag> listaTags = new ArrayList<>();
    /**
     * Starts true, like LogArquivo, for logs that do not come from a file.
     */
    private boolean acompanharPonteiro = true;
    private String enderecoArquivo;
    private String resumo;

    /**
     * True when the configuration differs from the one last read or saved, and always true for a
     * log that was never read from or saved to a file.
     */
    public boolean verificarAlteracaoConfiguracao() {
        return !LogConfiguracaoComparer.gerarTextoComparativo(this).equals(resumo);
    }

    public LogInformacao getInformacao() {
        return informacao;
    }

    public void setInformacao(LogInformacao informacao) {
        this.informacao = informacao;
    }

    public List<DataCanal> getListaDados() {
        return listaDados;
    }

    public void setListaDados(List<DataCanal> listaDados) {
        this.listaDados = listaDados;
    }

    public List<Tag> getListaTags() {
        return listaTags;
    }

    public void setListaTags(List<Tag> listaTags) {
        this.listaTags = listaTags;
    }

    public boolean isAcompanharPonteiro() {
        return acompanharPonteiro;
    }

    public void setAcompanharPonteiro(boolean acompanharPonteiro) {
        this.acompanharPonteiro = acompanharPonteiro;
    }

    public String getEnderecoArquivo() {
        return enderecoArquivo;
    }

    public void setEnderecoArquivo(String enderecoArquivo) {
        this.enderecoArquivo = enderecoArquivo;
    }

    public void setResumo(String resumo) {
        this.resumo = resumo;
    }
}
