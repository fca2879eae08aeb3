package com.obmelor.jxsr;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Jxsr query condition.
 * <br/><br/>
 * Constructed using static factory methods:
 * 
 * <ul>
 * 	<li> JxsrCondition.makeEqual(column, value/list);
 *  <li>JxsrCondition.makeNotEqual... etc.
 * </ul>
 * <br/>
 * Add more values to filters after construction:
 * 
 * <ul>
 * 	<li>addValue
 *  <li>addValues
 * </ul>
 * <br/>
 */
public final class JxsrCondition {
	
	/**
	 * Operators.
	 */
	private enum Operator {
		/**
		 * = operator.
		 */
		EQ("="),
		/**
		 * != operator.
		 */
		NE("!="),
		/** 
		 * > operator.
		 */
		GT(">"),
		/**
		 * < operator. 
		 */
		LT("<"),
		/** 
		 * >= operator.
		 * */
		GTE(">="),
		/**
		 * <= operator. 
		 */
		LTE("<=");

		/**
		 * Operator string.
		 */
		private String operator;
		
		/** 
		 * Constructor. 
		 * <br/>
		 */
		Operator(final String operator) {
			this.operator = operator;
		}
		
		/** 
		 * Returns string representation of operator. 
		 * <br/>
		 */
		@Override
		public String toString() {
			return this.operator;
		}
	}

	/**
	 * Equals operator.
	 */
	private static final Operator EQ = Operator.EQ;

	/**
	 * Not equals operator.
	 */
	private static final Operator NE = Operator.NE;

	/**
	 * Greater than operator.
	 */
	private static final Operator GT = Operator.GT;

	/**
	 * Less than operator.
	 */
	private static final Operator LT = Operator.LT;

	/**
	 * Greater than or equal operator.
	 */
	private static final Operator GTE = Operator.GTE;

	/**
	 * Less than or equal operator.
	 */
	private static final Operator LTE = Operator.LTE;

	/**
	 * Filter parameter.
	 */
	private String parameter;
	
	/**
	 * Operator.
	 */
	private Operator operator = EQ;
	
	/**
	 * Filter values.
	 */
	private TreeSet<Object> values;
	
	/**
	 * String representation of filter.
	 */
	private String filterString = null;

	/* Static factory methods */

	/**
	 * Factory method to construct a filter with == operation.
	 * <br/>
	 * @param	param	parameter of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeEqual(final String param) {
		return new JxsrCondition(param, EQ);
	}
	
	/**
	 * Factory method to construct a filter with == operation.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	value	'value' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeEqual(final String param, final Object value) {
		return new JxsrCondition(param, value, EQ);
	}
	
	/**
	 * Factory method to construct a filter with == operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeEqual(final String param, final Object[] values) {
		return new JxsrCondition(param, values, EQ);
	}

	/**
	 * Factory method to construct a filter with == operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeEqual(final String param, final List<?> values) {
		return new JxsrCondition(param, values, EQ);
	}

	/**
	 * Factory method to construct a filter with != operation.
	 * <br/>
	 * @param	param	parameter of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeNotEqual(final String param) {
		return new JxsrCondition(param, NE);
	}
	
	/**
	 * Factory method to construct a filter with != operation.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	value	'value' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeNotEqual(final String param, final Object value) {
		return new JxsrCondition(param, value, NE);
	}
	
	/**
	 * Factory method to construct a filter with != operation.
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeNotEqual(final String param, final Object[] values) {
		return new JxsrCondition(param, values, NE);
	}

	/**
	 * Factory method to construct a filter with != operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeNotEqual(final String param, final List<?> values) {
		return new JxsrCondition(param, values, NE);
	}

	/**
	 * Factory method to construct a filter with > operation.
	 * <br/>
	 * @param	param	parameter of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThan(final String param) {
		return new JxsrCondition(param, GT);
	}
	
	/**
	 * Factory method to construct a filter with > operation.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	value	'value' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThan(final String param, final Object value) {
		return new JxsrCondition(param, value, GT);
	}
	
	/**
	 * Factory method to construct a filter with > operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThan(final String param, final Object[] values) {
		return new JxsrCondition(param, values, GT);
	}

	/**
	 *Factory method to construct a filter with > operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThan(final String param, final List<?> values) {
		return new JxsrCondition(param, values, GT);
	}

	/**
	 * Factory method to construct a filter with < operation.
	 * <br/>
	 * @param param			parameter of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThan(final String param) {
		return new JxsrCondition(param, LT);
	}
	
	/**
	 * Factory method to construct a filter with < operation.
	 * <br/>
	 * @param	param 		parameter of filter
	 * @param	value		'value' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThan(final String param, final Object value) {
		return new JxsrCondition(param, value, LT);
	}
	
	/**
	 * Factory method to construct a filter with < operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
     * @param	param 		parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThan(final String param, final Object[] values) {
		return new JxsrCondition(param, values, LT);
	}

	/**
	 *Factory method to construct a filter with < operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param	param 	parameter of filter
	 * @param	values	'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThan(final String param, final List<?> values) {
		return new JxsrCondition(param, values, LT);
	}

	/**
	 * Factory method to construct a filter with >= operation.
	 * <br/>
	 * @param param			parameter of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThanOrEqual(final String param) {
		return new JxsrCondition(param, GTE);
	}

	/**
	 * Factory method to construct a filter with >= operation.
	 * <br/>
	 * @param param			parameter of filter
	 * @param value 		'value' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThanOrEqual(final String param, final Object value) {
		return new JxsrCondition(param, value, GTE);
	}
	
	/**
	 * Factory method to construct a filter with >= operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param param			parameter of filter
	 * @param values 		'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThanOrEqual(final String param, final Object[] values) {
		return new JxsrCondition(param, values, GTE);
	}

	/**
	 *Factory method to construct a filter with >= operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param param			parameter of filter
	 * @param values 		'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeGreaterThanOrEqual(final String param, final List<?> values) {
		return new JxsrCondition(param, values, GTE);
	}

	/**
	 * Factory method to construct a filter with <= operation.
	 * <br/>
	 * @param param			parameter of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThanOrEqual(final String param) {
		return new JxsrCondition(param, LTE);
	}

	/**
	 * Factory method to construct a filter with <= operation.
	 * <br/>
	 * @param param			parameter of filter
	 * @param value 		'value' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThanOrEqual(final String param, final Object value) {
		return new JxsrCondition(param, value, LTE);
	}
	
	/**
	 * Factory method to construct a filter with <= operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param param			parameter of filter
	 * @param values 		'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThanOrEqual(final String param, final Object[] values) {
		return new JxsrCondition(param, values, LTE);
	}

	/**
	 *Factory method to construct a filter with <= operation.
	 * <br/>
	 * A comma delimited list will be present on the RHS of the operator.
	 * <br/>
	 * @param param			parameter of filter
	 * @param values 		'values' of filter
	 * @return	created filter
	 */
	public static JxsrCondition makeLessThanOrEqual(final String param, final List<?> values) {
		return new JxsrCondition(param, values, LTE);
	}

	/**
	 * Default constructor
	 * <br/>
	 */
	private JxsrCondition() {
		super();
	}

	/**
	 * Constructor - without values.
	 * <br/>
	 * @param param				parameter
	 * @param operator			operator
	 */
	private JxsrCondition(final String param, final Operator operator) {
		this();
		this.parameter = param;
		// Values are kept in a TreeSet, so they are sorted and without duplicates; each is stored
		// as its text, so they always compare.
		this.values = new TreeSet<>();
		this.operator = operator;
	}

	/**
	 * Constructor - with value.
	 * <br/>
	 * @param param				parameter
	 * @param value 			value
	 * @param operator			operator
	 */
	private JxsrCondition(final String param, final Object value, final Operator operator) {
		this(param, operator);
		this.values = new TreeSet<>();
		// A single value is stored as its toString() form. A null value throws
		// NullPointerException here.
		this.values.add(value.toString());
	}

	/**
	 * Constructor - with values.
	 * <br/>
	 * @param param				parameter
	 * @param values 			values
	 * @param operator			operator
	 */
	private JxsrCondition(final String param, final Object[] values, final Operator operator) {
		// Array values are converted to strings, as in the single-value and List constructors.
		this(param, Arrays.asList(values), operator);
	}

	/**
	 * Constructor - with list of values.
	 * <br/>
	 * @param param				parameter
	 * @param values 			list of values
	 * @param operator			operator
	 */
	private JxsrCondition(final String param, final List<?> values, final Operator operator) {
		this(param, operator);
		// List values are converted to strings, so numbers sort as text. For example, "10" comes
		// before "9".
		final Object[] conditions = new String[values.size()];
		for (int i=0; i<conditions.length; i++) {
			conditions[i] = values.get(i).toString();
		}
		this.values = new TreeSet<>(Arrays.asList(conditions));
	}
	
	/**
	 * Copy constructor.
	 * <br/>
	 * @param	queryFilter	another filter
	 */
	public JxsrCondition(final JxsrCondition queryFilter) {
		this(queryFilter.parameter, queryFilter.operator);
		this.values = new TreeSet<>();

		final Iterator<?> valIt = queryFilter.values.iterator();
		while (valIt.hasNext()) {
			// Every value is a String, since the constructors and adders store each value's text.
			this.values.add(new String((String)valIt.next()));
		}
	}

	/**
	 * Returns string representation of filter.
	 * <br/>
	 * @return	String representation
	 */
	@Override
	public String toString() {
		// The string is cached. Every mutator sets filterString to null so that the next toString
		// call rebuilds it.
		if (this.filterString == null) this.calculateFilterString();

		return this.filterString;
	}
	
	/**
	 * Calculates filter string representation.
	 * <br/>
	 */
	private void calculateFilterString() {
		// The result has the form param, operator, then URL-encoded values separated by commas, in
		// sorted order. For example, "a=x,y". With no values it is just "a=".
		this.filterString = this.parameter+this.operator;
		String valueSide = ""; 
		final Iterator<Object> valueIt = this.values.iterator();
		while (valueIt.hasNext()) {
			try { 
				valueSide += URLEncoder.encode(valueIt.next().toString(), "UTF-8");				
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			if (valueIt.hasNext()) {
				valueSide += ",";
			}
		}
		this.filterString += valueSide;
	}
	
	/**
	 * Adds a value to existing collection of values.
	 * <br/>
	 * @param	value	value to add
	 */
	public void addValue(final Object value) {
		this.filterString = null;
		// Stored as its toString() form, like the constructors' values, so any value can be added.
		this.values.add(value.toString());
	}
	
	/**
	 * Adds values to existing values.
	 * <br/>
	 * @param	values	values to add
	 */
	public void addValues(final Object[] values) {
        this.filterString = null;
        for (final Object value : values) {
        	this.addValue(value);
        }
    }
	
	/**
	 * Removes a value from filter's values.
	 * <br/>
	 * @param	value	value to remove
	 */
	public void removeValue(final Object value) {
		this.filterString = null; 
		// The cache is cleared even when the value is not present.
		if (this.values.contains(value.toString())) {
			this.values.remove(value.toString());
		}
	}
	
	/**
	 * Checks if the filter contains a certain value.
	 * <br/>
	 * @param	value	value to check
	 * @return	true|false if contained in filter values
	 */
	public boolean containsValue(final Object value) {
		return this.values.contains(value.toString());
	}
	
	/**
	 * Returns whether this filter has been changed since its string
	 * representation was last calculated.
	 * <br/>
	 * @return	whether this filter has been changed since the
	 * last calculation
	 */
	public boolean hasChanged() {
		return (this.filterString == null);
	}
	
	/**
	 * Returns query filter parameter.
	 * <br/>
	 * @return	parameter
	 */
	public String getParameter() {
		return this.parameter;
	}
}
