/*
 * Turns raw manifest header values into OsgiHeaderClause objects at three levels. A header value
 * splits on commas into clauses, and each clause splits on semicolons into parts. The leading
 * parts without '=' are paths, and the remaining parts are directives (key:=value) or attributes
 * (key=value). Splitting goes through parseDelimitedString, which keeps separators inside double
 * quotes as text, so version="[1.0,2.0)" stays whole. Once all parts of a clause are read, the
 * mandatory directive marks the attributes it names. The parser keeps no state between calls.
 */
package org.renlavia.osgi.commons.metadata.manifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renlavia.osgi.commons.metadata.manifest.support.Attribute;
import org.renlavia.osgi.commons.metadata.manifest.support.Directive;
import org.renlavia.osgi.commons.metadata.manifest.support.ManifestHeaders;
import org.renlavia.osgi.commons.metadata.manifest.support.OsgiHeaderClause;
import org.renlavia.osgi.commons.utilities.StringUtils;

/**
 * Parses the OSGi manifest header.
 */
public class OsgiManifestParser
{
	/**
	 * Clause and path separators are passed to parseDelimitedString, which treats each character
	 * as a delimiter. The directive and attribute separators are matched as whole substrings by
	 * getSeparator.
	 */
	protected static final String CLAUSE_SEPARATOR = ",";
	protected static final String PATH_SEPARATOR = ";";
	protected static final String DIRECTIVE_SEPARATOR = ":=";
	protected static final String ATTRIBUTE_SEPARATOR = "=";
	
	/**
	 * Headers whose value has no text are dropped, so callers see them as absent. Each kept header
	 * maps to its clauses in header order.
	 */
	public Map<String, OsgiHeaderClause[]> parseManifestHeaders(ManifestHeaders headers)
	{
		Map<String, OsgiHeaderClause[]> result = new HashMap<String, OsgiHeaderClause[]>();
		
		for (String headerName : headers.keySet())
		{
			String headerValue = headers.get(headerName);
			if (StringUtils.hasText(headerValue))
				result.put(headerName, parseHeader(headerValue).toArray(new OsgiHeaderClause[0]));
		}
		
		return result;
	}
	
	public List<OsgiHeaderClause> parseHeader(final String headerValue)
	{
		if (!StringUtils.hasText(headerValue))
			throw new IllegalArgumentException("headerValue can not be empty.");
		
		// e.g.: org.package.x,org.package.y;version="[1.0.0,2.0.0)",org.service.x;version="2.0.0"
		String[] clauseStrings = this.parseDelimitedString(
				headerValue, 
				CLAUSE_SEPARATOR);
		
		// Creates the OsgiHeaderClauses:
		List<OsgiHeaderClause> clauses = new ArrayList<OsgiHeaderClause>(clauseStrings.length);
		// An empty clause, as in "a,,b", throws IllegalArgumentException in
		// parseStandardHeaderClause; a single trailing comma adds no clause.
		for (int i = 0; i < clauseStrings.length; i++)
			clauses.add(this.parseStandardHeaderClause(clauseStrings[i]));

		return clauses;
	}

	protected OsgiHeaderClause parseStandardHeaderClause(String clauseString)
	{
		// This check sits outside the try block, so its exception reaches the caller unwrapped.
		if (!StringUtils.hasText(clauseString))
			throw new IllegalArgumentException("clauseString can not be empty.");

		try
		{
			// Gets all parts, that is, paths, directives and attributes.
			String[] clauseParts = this.parseDelimitedString(
					clauseString, 
					PATH_SEPARATOR);

			// For "p.a;p.b;version=1.0;resolution:=optional" the paths are p.a and p.b, and the
			// loop starts at the third part. A part without '=' after the first attribute fails in
			// getSeparator.
			String[] paths = getPaths(clauseParts);
			Map<String, Directive> directivesMap = new HashMap<String, Directive>();
			Map<String, Attribute> attributesMap = new HashMap<String, Attribute>();

			for (int partIndex = paths.length; 
				partIndex < clauseParts.length; partIndex++)
			{
				// getSeparator prefers ":=", so "a:=b" splits into key a and value b. For
				// attributes the first '=' is the split point, so the value may contain further
				// '=' characters.
				String clausePart = clauseParts[partIndex];
				// ':=' or '='.
				String separator = getSeparator(clausePart);
				// ':=' or '=' index.
				int separatorIndex = clausePart.indexOf(separator);
				// key
				String clausePartKey = clausePart.substring(0, separatorIndex).trim();
				// value
				String clausePartValue = clausePart.substring(
						separatorIndex + separator.length()).trim();

				// Removes quotation marks from the clause part value, if exists:
				if (clausePartValue.startsWith("\"") && clausePartValue.endsWith("\""))
					clausePartValue = clausePartValue.substring(1, clausePartValue.length() - 1);

				// It's a directive.
				if (separator.equals(DIRECTIVE_SEPARATOR))
				{
					// Directives and attributes are kept in separate maps, so one key may appear
					// once as each.
					if (directivesMap.get(clausePartKey) != null)
						throw new OsgiManifestParsingException(
								String.format(
										"Header's clause '%s' contains a duplicate directive '%s'.", 
										clauseString, clausePartKey));
					else
						directivesMap.put(clausePartKey, 
								new Directive(clausePartKey, clausePartValue));
				}
				else // It's a attribute.
				{
					if (attributesMap.get(clausePartKey) != null)
						throw new OsgiManifestParsingException(
								String.format(
										"Header's clause '%s' contains a duplicate attribute '%s'.", 
										clauseString, clausePartKey));
					else
						attributesMap.put(clausePartKey, 
								new Attribute(clausePartKey, 
										clausePartValue, 
										// Set later by updateMandatoryAttributes().
										false));
				}
			}

			// This runs only after every part has been read, because a mandatory directive may
			// name an attribute that appears after it in the clause.
			updateMandatoryAttributes(attributesMap, directivesMap);

			return new OsgiHeaderClause(paths, directivesMap, attributesMap);
		}
		catch (Exception ex)
		{
			// Every failure inside the try is wrapped once more, including this class's own
			// exceptions, so the message carries both the clause text and the inner message.
			throw new OsgiManifestParsingException(
					String.format("Failed to parse Header's clause '%s': %s", 
							clauseString, ex.getMessage()), ex);
		}
	}
	
	/**
	 * @param attributesMap
	 * @param directivesMap
	 */
	protected void updateMandatoryAttributes(
			Map<String, Attribute> attributesMap,
			Map<String, Directive> directivesMap)
	{
		// Update mandatory attributes, if exists.
		if (directivesMap.containsKey("mandatory"))
		{
			// Quotes were already stripped, so mandatory:="a,b" reaches here as a,b and splits
			// into a and b.
			String[] mandatoryAttributeNames = this.parseDelimitedString(
					directivesMap.get("mandatory").getValue(),
					CLAUSE_SEPARATOR);
			
			for (String mandatoryAttributeName : mandatoryAttributeNames)
			{
				// A listed name with no attribute in the same clause throws; the caller wraps this
				// exception with the clause text.
				if (!attributesMap.containsKey(mandatoryAttributeName))
					throw new OsgiManifestParsingException(
							String.format(
									"Directive 'mandatory' specifies an undefined attribute '%s'",
									mandatoryAttributeName));
				else
					attributesMap.get(mandatoryAttributeName).setMandatory(true);
			}			
		}
	}

	
	/*
	 * Parses delimited string and returns an array of Strings.
	 * Parses individual elements separated delimiter.
	 * Delimiter is any character in <code>delim</code>.
	 * Delimiters inside double quotes are kept as part of the value.
	 * White-spaces on both sides of values are removed.
	 *        
	 * @param delimitedString Delimited string to parse.
	 * @param delim Set of delimiter characters.
	 * @return String array of the elements. 
	 */
	protected String[] parseDelimitedString(String delimitedString, String delim)
	{
		// The flags are OR-ed into expecting to mark what may come next. Trace a;"x;y";b with
		// delimiter ';': the opening quote switches to CHAR|ENDQUOTE, so the inner ';' is appended
		// as text. The result is {a, "x;y", b}, with the quote characters kept.
		final int CHAR = 1;
		final int DELIMITER = 2;
		final int STARTQUOTE = 4;
		final int ENDQUOTE = 8;

		List<String> result = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		
		int expecting = (CHAR | DELIMITER | STARTQUOTE);
		for (int i = 0; i < delimitedString.length(); i++)
		{
			final char currentChar = delimitedString.charAt(i);
			final boolean isDelimiter = (delim.indexOf(currentChar) >= 0);
			final boolean isQuote = (currentChar == '"');
			if (isDelimiter && ((expecting & DELIMITER) > 0))
			{
				// Consecutive delimiters add empty strings, which callers reject as empty clauses.
				result.add(sb.toString().trim());
				sb.delete(0, sb.length());
				expecting = (CHAR | DELIMITER | STARTQUOTE);
			}
			else if (isQuote && ((expecting & STARTQUOTE) > 0))
			{
				sb.append(currentChar);
				expecting = CHAR | ENDQUOTE;
			}
			else if (isQuote && ((expecting & ENDQUOTE) > 0))
			{
				sb.append(currentChar);
				expecting = (CHAR | STARTQUOTE | DELIMITER);
			}
			else if ((expecting & CHAR) > 0)
				sb.append(currentChar);
			else
				throw new OsgiManifestParsingException(
						String.format("Delimited string '%s' is invalid.", 
								delimitedString));
		}
		// A delimiter at the very end adds nothing, and empty input returns an empty array. An
		// unclosed quote keeps the rest of the input in this last element.
		if (sb.length() > 0)
			result.add(sb.toString().trim());

		return result.toArray(new String[result.size()]);
	}
	

	protected String[] getPaths(String[] clauseParts)
	{
		int pathCount = 0;
		for (int partIndex = 0; partIndex < clauseParts.length; partIndex++) 
		{
			// Any '=', including the one in ":=", ends the paths.
			if (clauseParts[partIndex].indexOf('=') >= 0)
				break;
			pathCount++;
		}
		// A clause that begins with an attribute or directive, such as "version=1.0", is rejected.
		if (pathCount < 1)
			throw new OsgiManifestParsingException("Header's clause contains no paths.");
		String[] paths = new String[pathCount];
		System.arraycopy(clauseParts, 0, paths, 0, pathCount);
		return paths;
	}

	protected String getSeparator(String clausePart)
	{
		// ":=" is checked first because every directive also contains '='. In the other order,
		// "key:=v" would become an attribute named "key:".
		if (clausePart.indexOf(DIRECTIVE_SEPARATOR) != -1)
			return DIRECTIVE_SEPARATOR;
		else if(clausePart.indexOf(ATTRIBUTE_SEPARATOR) != -1)
			return ATTRIBUTE_SEPARATOR;
		else
			throw new OsgiManifestParsingException("Clause part is not a directive or an attribute.");
	}
}
