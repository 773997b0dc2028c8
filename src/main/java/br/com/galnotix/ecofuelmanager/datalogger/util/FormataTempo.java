/*
 * Turns a duration into Portuguese text with days, hours, minutes and seconds, starting from the
 * largest nonzero unit. One overload gets whole seconds from a sample count and a rate; the other
 * takes seconds directly and keeps one decimal.
 */
package br.com.galnotix.ecofuelmanager.datalogger.util;

public class FormataTempo {

	public static String formatarTempo(int frequencia, int amostras) {
		
		// A rate of zero is treated as 1 so the division cannot fail, and the sample count is then
		// read as seconds.
		if(frequencia == 0)
			frequencia = 1;
		
		// Integer division drops partial seconds: 3725 samples at 10 give 372 s, which prints as
		// "06 min 12 s".
		int tempoEmSegundos = amostras / frequencia;
		
		int DIAS = (60 * 60 * 24);
		int HORAS = (60 * 60);
		int MINUTOS = (60);
		
		int tempoEmDias = tempoEmSegundos / DIAS;
		int tempoEmHoras = (tempoEmSegundos % DIAS) / HORAS;
		int tempoEmMinutos = ((tempoEmSegundos % DIAS) % HORAS) / MINUTOS;
		tempoEmSegundos = ((tempoEmSegundos % DIAS) % HORAS) % MINUTOS;
		
		if(tempoEmDias > 0) {
			return String.format("%02d dias %02d h %02d min %02d s", tempoEmDias, tempoEmHoras, tempoEmMinutos, tempoEmSegundos);
		}
		else if(tempoEmHoras > 0) {
			return String.format("%02d h %02d min %02d s", tempoEmHoras, tempoEmMinutos, tempoEmSegundos);
		}
		else if(tempoEmMinutos > 0) {
			return String.format("%02d min %02d s", tempoEmMinutos, tempoEmSegundos);
		}
		return String.format("%02d s", tempoEmSegundos);
	}
	
	public static String formatarTempo(float segundos) {

		int DIAS = (60 * 60 * 24);		
		int HORAS = (60 * 60);
		int MINUTOS = (60);
		
		int tempoEmSegundos = (int) segundos;
		
		int tempoEmDias = tempoEmSegundos / DIAS;
		int tempoEmHoras = (tempoEmSegundos % DIAS) / HORAS;
		int tempoEmMinutos = ((tempoEmSegundos % DIAS) % HORAS) / MINUTOS;
		tempoEmSegundos = ((tempoEmSegundos % DIAS) % HORAS) % MINUTOS;
		
		// Adds the fraction back to the leftover seconds: 3725.46 gives 1 h, 2 min and 5.46 s,
		// which prints as "01 h 02 min 5.5 s" with the default locale's decimal sign.
		segundos = (segundos - (int)segundos) + tempoEmSegundos;
		
		if(tempoEmDias > 0) {
			return String.format("%02d dias %02d h %02d min %02.1f s", tempoEmDias, tempoEmHoras, tempoEmMinutos, segundos);
		}
		else if(tempoEmHoras > 0) {
			return String.format("%02d h %02d min %02.1f s", tempoEmHoras, tempoEmMinutos, segundos);
		}
		else if(tempoEmMinutos > 0) {
			return String.format("%02d min %02.1f s", tempoEmMinutos, segundos);
		}
		return String.format("%02.1f s", segundos);
	}	
}
