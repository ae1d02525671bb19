/*
 * Checked exception base that the five exception types shown here extend.
 */
package lu.jalnofen.webdav.exceptions;

public class JalnofenWebdavException extends Exception
{
	private static final long serialVersionUID = 4158336262726457550L;
}
