/*
 * Treats up to three map regions as one continuous index range for the parent's ×5 narrow-sensor
 * conversion. get and set first translate the flat index into a region description and a local
 * index, then delegate to the parent. The description for the first region comes from the caller.
 * The other two are fetched from the factory singleton's description lookup on every call that
 * overflows.
 */
package br.com.galnotix.ecofuelmanager.data.converter;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;
import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;

public class SondaObjetivoMapNarrow extends SondaNarrowConverter {

    @Override
    public Object get(byte[] mapa, DescricaoItemMapa descricao, int index) {
        RetornoPos ret = getPos(index, descricao);
        return super.get(mapa, ret.getDescricao(), ret.getIndex());
    }

    @Override
    public void set(byte[] mapa, DescricaoItemMapa descricao, Object valor, int index) {
        RetornoPos ret = getPos(index, descricao);
        super.set(mapa, ret.getDescricao(), valor, ret.getIndex());
    }

    // Indices past the first map continue into MAP1 and then MAP2
    private RetornoPos getPos(int index, DescricaoItemMapa descricao) {
        // Example with region sizes 16 and 16: index 20 resolves to MAP1 at local 4, and index 35
        // to MAP2 at local 3.
        int tamanho0 = descricao.getTamanho();
        if (index >= tamanho0) {
            descricao = MotorMapaGasFactory.getInstance().getDescricoes().get(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP1_NARROW);
            int tamanho1 = descricao.getTamanho();
            // Any index at or past the combined size of the first two regions is routed to MAP2.
            if (index >= tamanho0+tamanho1) {
                descricao = MotorMapaGasFactory.getInstance().getDescricoes().get(MapaEnum.GAS_MAPA_OBJ_SONDA_MAP2_NARROW);
                index -= (tamanho0+tamanho1);
            } else {
                index -= (tamanho0);
            }
        }
        return new RetornoPos(index, descricao);
    }
    /**
     * Pairs the resolved region description with its local index, so get and set can pass both to
     * the parent.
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
