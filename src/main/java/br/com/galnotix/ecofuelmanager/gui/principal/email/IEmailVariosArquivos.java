/*
 * Supplies, on request, the list of files to attach to one email.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.email;

import java.io.File;
import java.util.List;

public interface IEmailVariosArquivos {
    List<File> carregarArquivos();
}
