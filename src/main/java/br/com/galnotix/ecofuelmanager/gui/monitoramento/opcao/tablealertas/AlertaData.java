package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas;

import br.com.galnotix.ecofuelmanager.gui.alertas.AlertaEnum;

import java.awt.Color;

/**
 * One row of the alert table. ativo tells whether the alert is on in the ECU's alert map, which is
 * what the confirm button sends.
 */
public class AlertaData
{
    private AlertaEnum alerta;
    private Color cor;
    private String descricao;
    private int numOcorrencias;
    private boolean ativo;

    public AlertaEnum getAlerta()
    {
        return this.alerta;
    }

    public void setAlerta(AlertaEnum alerta)
    {
        this.alerta = alerta;
    }

    public Color getCor()
    {
        return this.cor;
    }

    public void setCor(Color cor)
    {
        this.cor = cor;
    }

    public String getDescricao()
    {
        return this.descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public int getNumOcorrencias()
    {
        return this.numOcorrencias;
    }

    public void setNumOcorrencias(int numOcorrencias)
    {
        this.numOcorrencias = numOcorrencias;
    }

    public boolean isAtivo()
    {
        return this.ativo;
    }

    public void setAtivo(boolean ativo)
    {
        this.ativo = ativo;
    }
}
