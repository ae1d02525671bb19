/*
 * Subtype of the base exception, adding no message, fields or constructors.
 */
package lu.jalnofen.webdav.exceptions;

public class JalnofenWebdavExceptionError extends JalnofenWebdavException 
{
	private static final long serialVersionUID = 5352093912038638007L;

}
