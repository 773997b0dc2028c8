package br.com.galnotix.ecofuelmanager.datalogger.data;

import java.io.Serializable;

/**
 * Named mark on a log, at a time position in seconds on the log's time axis.
 */
public class Tag implements Serializable {

    private String nome;
    private float posicao;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public float getPosicao() {
        return posicao;
    }

    public void setPosicao(float posicao) {
        this.posicao = posicao;
    }
}
