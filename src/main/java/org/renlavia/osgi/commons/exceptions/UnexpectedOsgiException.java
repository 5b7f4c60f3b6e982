package org.renlavia.osgi.commons.exceptions;

/**
 * Unchecked subtype of OsgiCommonsException. The serialVersionUID is derived from "urn:" plus this
 * class name, so renaming or moving the class changes it.
 */
public class UnexpectedOsgiException extends OsgiCommonsException 
{
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = new StringBuilder("urn:")
		.append(UnexpectedOsgiException.class.getName()).toString().hashCode();

	/**
	 * Constructor.
	 */
	public UnexpectedOsgiException()
	{
		super();
	}

	/**
	 * Constructor with arguments.
	 * @param message
	 * @param cause
	 */
	public UnexpectedOsgiException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor with arguments.
	 * @param message
	 */
	public UnexpectedOsgiException(String message)
	{
		super(message);
	}

	/**
	 * Constructor with arguments.
	 * @param cause
	 */
	public UnexpectedOsgiException(Throwable cause)
	{
		super(cause);
	}

}
