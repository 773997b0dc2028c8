/*
 * Plain holder for a versioned list of recent-file entries, exposed through getters and setters;
 * the version starts as "1.0" and the list stays null until set.
 */
package br.com.galnotix.ecofuelmanager.config;

import java.util.List;

public class ArquivosRecentes {
    private String versao = "1.0";
    private List<ArquivoRecenteItem> lista;

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public List<ArquivoRecenteItem> getLista() {
        return lista;
    }

    public void setLista(List<ArquivoRecenteItem> lista) {
        this.lista = lista;
    }
}
