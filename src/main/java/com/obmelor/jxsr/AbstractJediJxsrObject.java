/*
 * A base for data objects that are themselves JEDI values. toString lists the public instance
 * fields by reflection, getJedi returns the object itself, and getObjectClass maps the object's
 * own JEDI class through OBJECT_CLASS.getEnumeration.
 */
package com.obmelor.jxsr;

import com.obmelor.jdsp.JEDI;
import com.obmelor.jdsp.enumeration.OBJECT_CLASS;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class AbstractJediJxsrObject extends JEDI implements JxsrObject {
	
	protected AbstractJediJxsrObject() {}

	@Override
	public String toString() {
		
		// getFields returns public fields only, inherited ones included, and static ones are
		// skipped below. No separator is written between entries, so fields a=1 and b=null give
		// "[a=1b=null]".
		Field[] fields = getClass().getFields();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (Field f : fields) {
			try {
				if (!Modifier.isStatic(f.getModifiers())) {
					sb.append(f.getName());
					sb.append("=");
					final Object fieldValue = f.get(this);
					if (fieldValue == null) {
						sb.append("null");
					} else if (fieldValue instanceof JEDI) {
						sb.append(((JEDI)fieldValue).toUserString());
					} else {
						sb.append(fieldValue);
					}
				}
			} catch (Exception e) {
				// Do nothing
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public final JEDI getJedi() {
		return this;
	}

	@Override
	public final OBJECT_CLASS getObjectClass() {
		return OBJECT_CLASS.getEnumeration(getJediClass());
	}
}
