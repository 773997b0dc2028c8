package br.com.galnotix.ecofuelmanager.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import org.junit.jupiter.api.Test;

/**
 * "Novo mapa" (TelaGasPanel, TelaSpeedPanel) carrega os modelos em branco nas factories; a
 * verificacao de valores operacionais que roda no setMapa nao pode ter nada a corrigir neles.
 */
public class MapaNovoTest {

    static byte[] modelo(String recurso) throws Exception {
        try (InputStream input = MapaNovoTest.class.getResourceAsStream(recurso)) {
            byte[] mapa = input.readAllBytes();
            assertEquals(512, mapa.length);
            return mapa;
        }
    }

    @Test
    public void modelosEmBrancoJaSaoValidos() throws Exception {
        byte[] gas = modelo("/mapa_novo_gas.bin");
        MotorMapaGasFactory.getInstance().setMapa(gas);
        assertArrayEquals(gas, MotorMapaGasFactory.getInstance().getMapa());
        assertEquals(1800, MotorMapaGasFactory.getInstance().get(MapaEnum.GAS_CONFIG_ROTACAO_NOMINAL));

        byte[] speed = modelo("/mapa_novo_speed.bin");
        MotorMapaSpeedFactory.getInstance().setMapa(speed);
        assertArrayEquals(speed, MotorMapaSpeedFactory.getInstance().getMapa());
    }
}
