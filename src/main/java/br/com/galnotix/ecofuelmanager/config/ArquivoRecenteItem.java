package br.com.galnotix.ecofuelmanager.config;

import java.util.Date;

/**
 * One entry of the recent-file list, saved by GerenciadorConfiguracao under the XStream alias
 * "item". tipo is the file kind: "G" gas map, "L" log, and so on.
 */
public class ArquivoRecenteItem {
    private String nome;
    private Date data;
    private String endereco;
    private String tipo;

    public ArquivoRecenteItem(String nome, Date data, String endereco, String tipo) {
        this.nome = nome;
        this.data = data;
        this.endereco = endereco;
        this.tipo = tipo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getData() {
        return data;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
