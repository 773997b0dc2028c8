package br.com.galnotix.ecofuelmanager.datalogger.data;

/**
 * Launch-control point of a log. LogArquivoGravacao only allows and aliases this type
 * ("controleLargadaItem") in the log file format; no screen reads or writes its content.
 */
public class ControleLargadaItem {

}
