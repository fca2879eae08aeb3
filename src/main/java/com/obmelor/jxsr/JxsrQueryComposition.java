/*
 * Collects a query's name, object classes, data fields and conditions for JxsrQuery's composition
 * constructor to turn into a request. Classes and fields keep insertion order and allow
 * duplicates. Conditions are keyed by parameter in a sorted map, so each parameter has one
 * condition, a later one replaces the earlier, and getConditions yields them in parameter order.
 * The Object overloads store each element's toString.
 */
package com.obmelor.jxsr;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Not thread safe!
 *
 */
public final class JxsrQueryComposition
	{
	private String name = "No Name";
	
	private final LinkedList<String> objectClasses = new LinkedList<String>();
	private final LinkedList<String> dataFields = new LinkedList<String>();
	/**
	 * Keyed by condition parameter, with case-sensitive natural String order.
	 */
	private final TreeMap<String, JxsrCondition> conditions = new TreeMap<String, JxsrCondition>();
	
	public JxsrQueryComposition()
		{
		}
	
	/**
	 * Copy constructor
	 * @param original
	 */
	public JxsrQueryComposition(JxsrQueryComposition original)
		{
		name = original.name;
		Iterator<String> ocIt = original.objectClasses.iterator();
		while (ocIt.hasNext())
			{
			objectClasses.add(ocIt.next());
			}
		Iterator<String> dfIt = original.dataFields.iterator();
		while (dfIt.hasNext())
			{
			dataFields.add(dfIt.next());
			}
		Iterator<JxsrCondition> condIt = original.conditions.values().iterator();
		while (condIt.hasNext())
			{
			addCondition(new JxsrCondition(condIt.next()));
			}
		}
	
	public void setName(String name)
		{
		this.name = name;
		}
	
	public String getName()
		{
		return name;
		}
	
	public void addObjectClass(String name)
		{
		objectClasses.add(name);
		}
	
	/**
	 * Stores the argument's toString; String arguments go to the String overload at compile time.
	 */
	public void addObjectClass(Object name)
		{
		objectClasses.add(name.toString());
		}
	
	public void addObjectClasses(String[] names)
		{
		objectClasses.addAll(Arrays.asList(names));
		}
	
	public void addObjectClasses(Object[] names)
		{
		for (int i = 0; i < names.length; i++)
			{
			objectClasses.add(names[i].toString());
			}
		}
	
	/**
	 * Replaces the whole list: it is cleared first, then filled in array order.
	 */
	public void setObjectClasses(String[] names)
		{
		objectClasses.clear();
		objectClasses.addAll(Arrays.asList(names));
		}
	
	public void setObjectClasses(Object[] names)
		{
		objectClasses.clear();
		for (int i = 0; i < names.length; i++)
			{
			objectClasses.add(names[i].toString());
			}
		}
	
	public void clearObjectClasses()
		{
		objectClasses.clear();
		}
	
	public void addDataField(String name)
		{
		dataFields.add(name);
		}
	
	public void addDataField(Object name)
		{
		dataFields.add(name.toString());
		}
	
	public void addDataFields(String[] names)
		{
		dataFields.addAll(Arrays.asList(names));
		}
	
	public void addDataFields(Object[] names)
		{
		for (int i = 0; i < names.length; i++)
			{
			dataFields.add(names[i].toString());
			}
		}
	
	public void setDataFields(String[] names)
		{
		dataFields.clear();
		dataFields.addAll(Arrays.asList(names));
		}
	
	public void setDataFields(Object[] names)
		{
		dataFields.clear();
		for (int i = 0; i < names.length; i++)
			{
			dataFields.add(names[i].toString());
			}
		}
	
	public void clearDataFields()
		{
		dataFields.clear();
		}
	
	/**
	 * Replaces any existing condition for the same parameter, whatever its kind.
	 */
	public void addCondition(final JxsrCondition condition)
		{
		conditions.put(condition.getParameter(), condition);
		}
	
	/**
	 * Elements are cast one at a time, so a non-JxsrCondition throws ClassCastException after the
	 * earlier ones were already added.
	 */
	public void addConditions(final Collection<?> conditions)
		{
		Iterator<?> condIt = conditions.iterator();
		while (condIt.hasNext())
			{
			addCondition((JxsrCondition) condIt.next());
			}
		}
	
	/**
	 * Case-sensitive key match, unlike JxsrQuery.getCondition, which ignores case.
	 */
	public void removeCondition(final String parameter)
		{
		conditions.remove(parameter);
		}
	
	public void clearConditions()
		{
		conditions.clear();
		}
	
	public void addEqualCondition(final String parameter, final String value)
		{
		conditions.put(parameter, JxsrCondition.makeEqual(parameter, value));
		}
	
	public void addEqualCondition(final String parameter, final String[] values)
		{
		conditions.put(parameter, JxsrCondition.makeEqual(parameter, values));
		}
	
	/**
	 * Registers an empty equal condition and returns that same instance, so the caller's addValue
	 * edits the stored one.
	 */
	private JxsrCondition createEqualCondition(final String parameter)
		{
		JxsrCondition condition = JxsrCondition.makeEqual(parameter);
		conditions.put(parameter, condition);
		
		return condition;
		}
	
	/**
	 * Calls for "side" with "red" and then "blue" leave one equal condition holding both values.
	 * If a not-equal condition already exists for the parameter, the value goes into that one
	 * instead.
	 */
	public void addEqualValue(final String parameter, final String value)
		{
		JxsrCondition condition = conditions.get(parameter);
		
		if (condition == null)
			{
			condition = createEqualCondition(parameter);
			}
		
		condition.addValue(value);
		}
	
	public void addNotEqualCondition(final String parameter, final String value)
		{
		conditions.put(parameter, JxsrCondition.makeNotEqual(parameter, value));
		}
	
	public void addNotEqualCondition(final String parameter, final String[] values)
		{
		conditions.put(parameter, JxsrCondition.makeNotEqual(parameter, values));
		}
	
	private JxsrCondition createNotEqualCondition(final String parameter)
		{
		JxsrCondition condition = JxsrCondition.makeNotEqual(parameter);
		conditions.put(parameter, condition);
		
		return condition;
		}
	
	/**
	 * The mirror of addEqualValue: an existing condition for the parameter receives the value
	 * whatever its kind.
	 */
	public void addNotEqualValue(final String parameter, final String value)
		{
		JxsrCondition condition = conditions.get(parameter);
		
		if (condition == null)
			{
			condition = createNotEqualCondition(parameter);
			}
		
		condition.addValue(value);
		}
	
	public int getObjectClassIndex(String name)
		{
		return objectClasses.indexOf(name);
		}
	
	public int getObjectClassCount()
		{
		return objectClasses.size();
		}
	
	/**
	 * Returns the object class names
	 * @return the object class names
	 */
	public Object[] getObjectClasses()
		{
		return objectClasses.toArray();
		}
	
	public int getDataFieldIndex(String name)
		{
		return dataFields.indexOf(name);
		}
	
	public int getDataFieldCount()
		{
		return dataFields.size();
		}
	
	public Object[] getDataFields()
		{
		return dataFields.toArray();
		}
	
	/**
	 * Returns the collection of JxsrCondition in this
	 * query composition.
	 * @return the collection of JxsrCondition in this
	 * query composition.
	 */
	public Collection<JxsrCondition> getConditions()
		{
		return conditions.values();
		}
	}
