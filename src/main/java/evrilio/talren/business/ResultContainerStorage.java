package evrilio.talren.business;

import java.io.File;
import java.io.IOException;

import evrilio.common.result.ResultContainer;

/**
 * Entit&eacute;s capables de stocker les r&eacute;sultats de calcul.
 */
public interface ResultContainerStorage
{
	/**
	 * D&eacute;termine si le container de r&eacute;sultats existe.
	 * @return <code>true</code> si le container existe, <code>false</code> sinon.
	 */
	boolean resultContainerExists();

	/**
	 * Obtient le container des r&eacute;sultats.
	 * @return Container contenant les r&eacute;sultats.
	 * @throws IOException Si le container ne peut pas &ecirc;tre lu.
	 */
	ResultContainer getResultContainer() throws IOException;

	/**
	 * Working directory of this storage. Callers can test resultContainerExists() first, because
	 * getResultContainer() may throw IOException.
	 */
	public File getWorkingDirectory();
}
