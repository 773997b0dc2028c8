/*
 * Serializable wrapper holding a version string, "1.0" by default, and a list of
 * ConexaoRecenteItem entries.
 */
package br.com.galnotix.ecofuelmanager.config.catalogo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConexaoRecente implements Serializable {
    private static final long serialVersionUID = -4936467096132917643L;
    private String versao = "1.0";
    private List<ConexaoRecenteItem> itens = new ArrayList<>();

    public ConexaoRecente() {
    }

    /**
     * Stores the given list by reference without copying or null-checking it, so passing null
     * makes getItens return null.
     */
    public ConexaoRecente(List<ConexaoRecenteItem> itens) {
        this.itens = itens;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public List<ConexaoRecenteItem> getItens() {
        return itens;
    }

    public void setItens(List<ConexaoRecenteItem> itens) {
        this.itens = itens;
    }
}
