/*
 * Subtype of the base exception, adding no message, fields or constructors.
 */
package lu.jalnofen.webdav.exceptions;

public class JalnofenWebdavExceptionOperation extends JalnofenWebdavException 
{
	private static final long serialVersionUID = -5881830585165195707L;

}
