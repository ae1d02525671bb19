/*
 * Subtype of the base exception, adding no message, fields or constructors.
 */
package lu.jalnofen.webdav.exceptions;

public class JalnofenWebdavExceptionNotADirectory extends JalnofenWebdavException 
{
	private static final long serialVersionUID = 2020205902332878684L;

}
