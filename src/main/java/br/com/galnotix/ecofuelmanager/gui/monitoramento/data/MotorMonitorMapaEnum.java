package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

/**
 * The ordinal indexes the first dimension of MotorMonitor's map. Each constant needs a row
 * allocated in its constructor.
 */
public enum MotorMonitorMapaEnum {
//    MAPA_PADRAO
//      -Mapa dos dados personalizados lidos da ECU.
//    MAPA_REMOTO
//      -Mapa dos dados obtidos remotamente via IoT.
//    MAPA_PAINEL_CONTROLADOR
//      -Mapa dos dados do painel controlador remoto.
	
	MAPA_PADRAO, MAPA_REMOTO, MAPA_PAINEL_CONTROLADOR
	
}
