/*
 * A node in a tree of menu options, holding a title, a colour, an optional panel, a single-option
 * flag and a mutable list of children. Each construction draws a fresh id from a static counter.
 * Equality and hashing use only that id, so a copy made by clonar equals its source. filtrarFilhos
 * prunes the tree in place, so it is applied to a clone when the full tree must survive.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import java.util.ArrayList;
import java.util.List;

public class ItemOpcao {

    /**
     * Each constructor call takes the current value and increments it, so ids start at 0 and rise
     * by one per node.
     */
    public static int ID_GENERATOR = 0;

    private int id;
    private String titulo;
    private ItemOpcaoCor cor = ItemOpcaoCor.CINZA;
    private PanelOpcao panel;
    private boolean opcaoUnica = false;
    private List<ItemOpcao> filhos = new ArrayList<>();

    public ItemOpcao(String titulo) {
        this.id = ID_GENERATOR++;
        this.titulo = titulo;
    }

    public ItemOpcao(String titulo, ItemOpcaoCor cor, PanelOpcao panel) {
        this.id = ID_GENERATOR++;
        this.titulo = titulo;
        this.cor = cor;
        this.panel = panel;
    }

    public ItemOpcao(String titulo, ItemOpcaoCor cor, boolean opcaoUnica, PanelOpcao panel) {
        // Chaining to the three-argument constructor means this overload consumes only one id.
        this(titulo, cor, panel);
        this.opcaoUnica = opcaoUnica;
    }

    /**
     * Returns this so that calls can be chained, for example new ItemOpcao("A").add(b).add(c).
     */
    public ItemOpcao add(ItemOpcao filho){
        filhos.add(filho);
        return this;
    }

    public ItemOpcao clonar(){
        // The constructor here still advances ID_GENERATOR, even though the id is then overwritten
        // with the source's. The panel reference is shared, not copied.
        ItemOpcao clone = new ItemOpcao(this.titulo, this.cor, this.opcaoUnica, this.panel);
        clone.id = this.id;
        for (ItemOpcao filho : this.filhos) {
            ItemOpcao filhoClone = filho.clonar();
            clone.filhos.add(filhoClone);
        }
        return clone;
    }

    /**
     * Remove os filhos sem sub-itens cujo título não contém o filtro (exceto "INÍCIO")
     * e os sub-menus que ficarem vazios após a filtragem.
     */
    public void filtrarFilhos(String filtro){
        // The loop runs over an array snapshot, so removing from filhos inside it does not break
        // the iteration.
        ItemOpcao[] arrFilhos = this.filhos.toArray(new ItemOpcao[this.filhos.size()]);
        for (ItemOpcao filho : arrFilhos) {
            if(filho.getFilhos().size() == 0){
                // Only the title is uppercased, so filtro must already be uppercase to match. For
                // example, "MAPA" keeps "Mapa de gás" because it becomes "MAPA DE GÁS".
                String titulo = filho.getTitulo().toUpperCase();
                if(!titulo.equals("INÍCIO") && !titulo.contains(filtro)){
                    this.filhos.remove(filho);
                }
            }else{
                // Submenus are filtered recursively first, and are then dropped if none of their
                // children survived.
                filho.filtrarFilhos(filtro);
                if(filho.getFilhos().size() == 0){
                    this.filhos.remove(filho);
                }
            }
        }
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTitulo() {
        return titulo;
    }

    public ItemOpcaoCor getCor() {
        return cor;
    }

    public PanelOpcao getPanel() {
        return panel;
    }

    public boolean isOpcaoUnica() {
        return opcaoUnica;
    }

    public List<ItemOpcao> getFilhos() {
        return filhos;
    }

    public int getId() {
        return id;
    }

    public ItemOpcao getFilho(String titulo) {
        ItemOpcao retorno = null;
        for (ItemOpcao filho : filhos) {
            // Matches by prefix and returns the first child in list order, or null if there is
            // none.
            if(filho.getTitulo().startsWith(titulo)){
                retorno = filho;
                break;
            }
        }
        return retorno;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemOpcao itemOpcao = (ItemOpcao) o;
        return id == itemOpcao.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "ItemOpcao{" +
                "titulo='" + titulo + '\'' +
                ", cor=" + cor +
                ", opcaoUnica=" + opcaoUnica +
                '}';
    }
}
