package org.renlavia.osgi.commons.metadata.manifest;

/**
 * Extends RuntimeException directly, not OsgiCommonsException, so catching OsgiCommonsException
 * does not catch it. The serialVersionUID depends on the class name.
 */
public class OsgiManifestParsingException extends RuntimeException 
{
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = new StringBuilder("urn:")
		.append(OsgiManifestParsingException.class.getName()).toString().hashCode();

	/**
	 * Constructor.
	 */
	public OsgiManifestParsingException()
	{
		super();
	}

	/**
	 * Constructor with arguments.
	 * @param message
	 * @param cause
	 */
	public OsgiManifestParsingException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructor with arguments.
	 * @param message
	 */
	public OsgiManifestParsingException(String message)
	{
		super(message);
	}

	/**
	 * Constructor with arguments.
	 * @param cause
	 */
	public OsgiManifestParsingException(Throwable cause)
	{
		super(cause);
	}

}
