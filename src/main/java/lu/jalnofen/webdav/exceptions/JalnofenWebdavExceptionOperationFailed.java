/*
 * Subtype of the base exception, adding no message, fields or constructors.
 */
package lu.jalnofen.webdav.exceptions;

public class JalnofenWebdavExceptionOperationFailed extends JalnofenWebdavException 
{
	private static final long serialVersionUID = 766624061691448246L;

}
