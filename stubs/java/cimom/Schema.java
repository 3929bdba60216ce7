// Part of the CIM server stand-in (the host that loads the providers, see CimServer): the class
// definitions of one namespace, read from the MOF subset that src/main/resources/ibmhsc.mof uses
// (#pragma namespace, classes with an optional parent, qualifier lists, properties with types,
// keys, array brackets and defaults, REF properties, methods with their parameters).
package cimom;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMClass;
import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMQualifier;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt16;
import org.snia.wbem.cim.UnsignedInt32;
import org.snia.wbem.cim.UnsignedInt8;

/**
 * The schema: classes by name (case-insensitive, in file order) with their parent, the methods of
 * each class (the provider a method-level Provider qualifier names and the number of [Out]
 * parameters), and every provider class name in the order the file first names it.
 */
final class Schema
{
	/** A method of a class: its declared name, its provider and how many [Out] parameters it has. */
	static final class Method
	{
		String name;
		String provider;
		int outCount;
	}

	String nameSpace;
	final Map<String, CIMClass> classes = new LinkedHashMap<>();
	final Map<String, String> parents = new LinkedHashMap<>();
	/** Keyed by "class.method", lower case. */
	final Map<String, Method> methods = new LinkedHashMap<>();
	final List<String> providers = new ArrayList<>();

	private final StreamTokenizer _in;

	Schema(Reader mof) throws IOException, CIMException
	{
		_in = new StreamTokenizer(mof);
		_in.wordChars('_', '_');
		_in.slashSlashComments(true);
		_in.slashStarComments(true);
		while (_in.nextToken() != StreamTokenizer.TT_EOF)
		{
			if (_in.ttype == '#')
			{
				word("pragma");
				word("namespace");
				expect('(');
				nameSpace = literal(null).toString();
				expect(')');
				continue;
			}
			Map<String, CIMValue> qualifiers = qualifiers();
			if (!"class".equals(_in.sval))
				throw error("class");
			CIMClass c = new CIMClass(word(null));
			String key = lower(c.getName());
			provider(qualifiers);
			for (Map.Entry<String, CIMValue> q : qualifiers.entrySet())
				c.addQualifier(new CIMQualifier(q.getKey(), q.getValue()));
			if (_in.nextToken() == ':')
			{
				String parent = word(null);
				parents.put(key, parent);
				for (Object p : get(parent).getProperties())
					c.addProperty((CIMProperty) p);
				_in.nextToken();
			}
			if (_in.ttype != '{')
				throw error("{");
			while (_in.nextToken() != '}')
				member(c);
			expect(';');
			classes.put(key, c);
		}
	}

	/** The class of that name; an unknown one gives CIM_ERR_INVALID_CLASS. */
	CIMClass get(String className) throws CIMException
	{
		CIMClass c = classes.get(lower(className));
		if (c == null)
			throw new CIMException("CIM_ERR_INVALID_CLASS", className);
		return c;
	}

	/** One property or method, its first token current. */
	private void member(CIMClass c) throws IOException
	{
		Map<String, CIMValue> qualifiers = qualifiers();
		String type = _in.sval;
		if (_in.nextToken() == StreamTokenizer.TT_WORD && "REF".equalsIgnoreCase(_in.sval))
		{
			type = "reference";
			_in.nextToken();
		}
		String name = _in.sval;
		if (_in.nextToken() == '(')
		{
			Method m = new Method();
			m.name = name;
			m.provider = provider(qualifiers);
			while (_in.nextToken() != ')')
			{
				if (_in.ttype == ',')
					continue;
				if (qualifiers().containsKey("Out"))
					m.outCount++;
				while (_in.nextToken() != ',' && _in.ttype != ')')
					; // type, REF, name, []
				_in.pushBack();
			}
			methods.put(lower(c.getName() + "." + name), m);
			expect(';');
			return;
		}
		boolean array = _in.ttype == '[';
		if (array)
		{
			expect(']');
			_in.nextToken();
		}
		CIMDataType t = type(type + (array ? "[]" : ""));
		CIMProperty p = new CIMProperty(name);
		if (_in.ttype == '=')
		{
			p.setValue(new CIMValue(literal(type), t));
			_in.nextToken();
		}
		if (_in.ttype != ';')
			throw error(";");
		p.setType(t);
		p.setKey(qualifiers.remove("Key") != null);
		for (Map.Entry<String, CIMValue> q : qualifiers.entrySet())
			p.addQualifier(new CIMQualifier(q.getKey(), q.getValue()));
		c.addProperty(p);
	}

	/**
	 * The qualifier list at the current token, if it is '[' (a qualifier without a value is
	 * true; an array value is a Vector of CIMValues, so a CIMValue is found in it); the token
	 * after the list is then current.
	 */
	private Map<String, CIMValue> qualifiers() throws IOException
	{
		Map<String, CIMValue> q = new LinkedHashMap<>();
		if (_in.ttype != '[')
			return q;
		while (_in.nextToken() != ']')
		{
			if (_in.ttype == ',')
				continue;
			String name = _in.sval;
			Object value = Boolean.TRUE;
			if (_in.nextToken() == '(')
			{
				value = literal(null);
				expect(')');
			}
			else if (_in.ttype == '{')
			{
				Vector<Object> list = new Vector<>();
				while (_in.nextToken() != '}')
				{
					if (_in.ttype != ',')
					{
						_in.pushBack();
						list.add(new CIMValue(literal(null)));
					}
				}
				value = list;
			}
			else
				_in.pushBack();
			q.put(name, new CIMValue(value));
		}
		_in.nextToken();
		return q;
	}

	/** Notes the provider a Provider qualifier names, and returns it (or null). */
	private String provider(Map<String, CIMValue> qualifiers)
	{
		CIMValue v = qualifiers.get("Provider");
		if (v == null)
			return null;
		String fqcn = (String) v.getValue();
		if (!providers.contains(fqcn))
			providers.add(fqcn);
		return fqcn;
	}

	/** The next token as a value of that MOF type (null: as written, strings and booleans). */
	private Object literal(String type) throws IOException
	{
		_in.nextToken();
		if (_in.ttype == '"')
			return _in.sval;
		if (_in.ttype == StreamTokenizer.TT_WORD)
			return Boolean.valueOf(_in.sval);
		long n = (long) _in.nval;
		switch (type == null ? "" : type)
		{
		case "uint8": return new UnsignedInt8((short) n);
		case "uint16": return new UnsignedInt16((int) n);
		case "uint32": return new UnsignedInt32(n);
		default: return Integer.valueOf((int) n);
		}
	}

	/** The CIMDataType of a MOF type name ("uint8", "string[]", "reference"). */
	private CIMDataType type(String name) throws IOException
	{
		for (int code = CIMDataType.NULL; code <= CIMDataType.OBJECT; code++)
		{
			if (new CIMDataType(code).toString().equals(lower(name)))
				return new CIMDataType(code);
		}
		throw error("a type, not " + name);
	}

	private String word(String expected) throws IOException
	{
		if (_in.nextToken() != StreamTokenizer.TT_WORD || (expected != null && !expected.equals(_in.sval)))
			throw error(expected == null ? "a name" : expected);
		return _in.sval;
	}

	private void expect(char c) throws IOException
	{
		if (_in.nextToken() != c)
			throw error(String.valueOf(c));
	}

	private IOException error(String expected)
	{
		return new IOException("MOF line " + _in.lineno() + ": expected " + expected + " at " + _in);
	}

	static String lower(String s)
	{
		return s == null ? null : s.toLowerCase(Locale.ROOT);
	}
}
