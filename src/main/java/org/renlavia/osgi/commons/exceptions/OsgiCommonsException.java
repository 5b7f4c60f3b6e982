package org.renlavia.osgi.commons.exceptions;

/**
 * Unchecked, so callers need not declare it. The serialVersionUID is the hash of "urn:" plus the
 * class name, so renaming or moving the class changes it.
 */
public class OsgiCommonsException extends RuntimeException 
{
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = new StringBuilder("urn:")
		.append(OsgiCommonsException.class.getName()).toString().hashCode();
	
	/**
	 * Constructor.
	 */
	public OsgiCommonsException()
	{
		super();
	}

	/**
	 * Constructor with arguments.
	 * @param message
	 * @param cause
	 */
	public OsgiCommonsException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor with arguments.
	 * @param message
	 */
	public OsgiCommonsException(String message)
	{
		super(message);
	}

	/**
	 * Constructor with arguments.
	 * @param cause
	 */
	public OsgiCommonsException(Throwable cause)
	{
		super(cause);
	}

}
