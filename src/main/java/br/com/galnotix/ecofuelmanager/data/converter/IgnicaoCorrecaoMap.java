/*
 * Lets one index run across three tables laid end to end: the table passed in, then
 * GAS_MAPA_CORR_IGN_MAP1, then GAS_MAPA_CORR_IGN_MAP2. Both get and set first use getPos to turn
 * the overall index into a table and a local index, then hand the byte work to the parent
 * converter with that table.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;
import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;

public class IgnicaoCorrecaoMap extends GrausApmsConverter {
    public IgnicaoCorrecaoMap() {
        super(false);
    }

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        final RetornoPos ret = getPos(index, descricao);
        return super.get(mapa, ret.getDescricao(), ret.getIndex());
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        final RetornoPos ret = getPos(index, descricao);
        super.set(mapa, ret.getDescricao(), valor, ret.getIndex());
    }

    /**
     * Indexes below the first table's size stay unchanged, the next span maps to MAP1, and
     * anything beyond maps to MAP2 minus both sizes. Example with sizes 16 and 16: index 20
     * becomes MAP1 index 4, and index 35 becomes MAP2 index 3. The size of MAP2 is not checked
     * here.
     */
    private RetornoPos getPos(int index, DescricaoItemMapa descricao) {
        final int tamanho0 = descricao.getTamanho();
        if(index >= tamanho0) {
            descricao = MotorMapaGasFactory.getInstance().getDescricoes().get(MapaEnum.GAS_MAPA_CORR_IGN_MAP1);
            final int tamanho1 = descricao.getTamanho();
            if(index >= tamanho0 + tamanho1) {
                descricao = MotorMapaGasFactory.getInstance().getDescricoes().get(MapaEnum.GAS_MAPA_CORR_IGN_MAP2);
                index -= tamanho0 + tamanho1;
            } else {
                index -= tamanho0;
            }
        }
        return new RetornoPos(index,descricao);
    }

    /**
     * Holds the chosen table description and the index local to it, as returned by getPos.
     */
    private static class RetornoPos {
        private final int index;
        private final DescricaoItemMapa descricao;

        public RetornoPos(int index, DescricaoItemMapa descricao) {
            this.index = index;
            this.descricao = descricao;
        }

        public int getIndex() {
            return index;
        }

        public DescricaoItemMapa getDescricao() {
            return descricao;
        }
    }
}
