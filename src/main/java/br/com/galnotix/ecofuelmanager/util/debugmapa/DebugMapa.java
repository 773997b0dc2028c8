/*
 * Plain mutable holder with no behaviour beyond getters and setters. It stores a name, an int raw
 * value, a converted string, a chr string and an int position. Nothing is validated: the String
 * fields start as null and the ints start at zero until set.
 */
package br.com.galnotix.ecofuelmanager.util.debugmapa;

public class DebugMapa {

    private String nome;

    private int valorRaw;

    private String valorConvertido;

    private String chr;

    private int posicao;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getValorRaw() {
        return valorRaw;
    }

    public void setValorRaw(int valorRaw) {
        this.valorRaw = valorRaw;
    }

    public String getValorConvertido() {
        return valorConvertido;
    }

    public void setValorConvertido(String valorConvertido) {
        this.valorConvertido = valorConvertido;
    }

    public String getChr() {
        return chr;
    }

    public void setChr(String chr) {
        this.chr = chr;
    }

    public int getPosicao() {
        return posicao;
    }

    public void setPosicao(int posicao) {
        this.posicao = posicao;
    }
}
