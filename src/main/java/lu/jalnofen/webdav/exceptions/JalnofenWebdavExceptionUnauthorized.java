/*
 * Subtype of the base exception, adding no message, fields or constructors.
 */
package lu.jalnofen.webdav.exceptions;

public class JalnofenWebdavExceptionUnauthorized extends JalnofenWebdavException 
{
	private static final long serialVersionUID = 4195968373498764780L;

}
