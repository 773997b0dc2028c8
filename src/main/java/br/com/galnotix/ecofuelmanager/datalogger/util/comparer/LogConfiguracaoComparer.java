/*
 * Copies a log's information, tags, pointer-tracking flag, sample count and channels into a
 * LogComparer, Java-serializes it and returns the bytes as Base64 text. Any failure is logged
 * through TrataErro and gives an empty string.
 */
package br.com.galnotix.ecofuelmanager.datalogger.util.comparer;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

public class LogConfiguracaoComparer {

	public static String gerarTextoComparativo(Log log) {
		
		LogComparer comp = new LogComparer();
		
		comp.setInformacao(log.getInformacao());
		comp.setTags(log.getListaTags());
		comp.setAcompanharPonteiro(log.isAcompanharPonteiro());
		
		// The sample count is the length of the first channel's value array; with no channels it
		// stays at the LogComparer default.
		if(log.getListaDados().size() > 0)
			comp.setQtdAmostras(log.getListaDados().get(0).getValores().length);
		
		List<Canal> canais = log.getListaDados().stream().map(DataCanal::getCanal).collect(Collectors.toList());
		comp.setCanais(canais);
		
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			
			// The object stream is closed before the bytes are read so that its buffered data is
			// flushed into baos.
			try(ObjectOutputStream oos = new ObjectOutputStream(baos)) {
				oos.writeObject(comp);
			}
			
			return Base64.getEncoder().encodeToString(baos.toByteArray());
		}
		catch (Exception ex) {
			TrataErro.gravarLog(ex);
			return "";
		}
	}
}
