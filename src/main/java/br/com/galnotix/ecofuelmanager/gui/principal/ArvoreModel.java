package br.com.galnotix.ecofuelmanager.gui.principal;

import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * TreeModel over the ItemOpcao tree: each node's children are its getFilhos(). The tree is not
 * changed after the model is built (filtering builds a new model), so no events are sent and the
 * listeners are not kept.
 */
public class ArvoreModel implements TreeModel {

    private final ItemOpcao root;

    public ArvoreModel(ItemOpcao root) {
        this.root = root;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public Object getChild(Object parent, int index) {
        return filhos(parent).get(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return filhos(parent).size();
    }

    @Override
    public boolean isLeaf(Object node) {
        return filhos(node).isEmpty();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return filhos(parent).indexOf(child);
    }

    private List<ItemOpcao> filhos(Object node) {
        return ((ItemOpcao) node).getFilhos();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
    }
}
