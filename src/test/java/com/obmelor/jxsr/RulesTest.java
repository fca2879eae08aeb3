/*
 * Checks, without a server, the rules the library's query and table classes keep: wire type
 * strings becoming data types, compositions copying and merging conditions, conditions printing
 * their values, and how the table builder and meta object name and print columns. Each test builds
 * its own objects and asserts on returned values or printed text.
 */
package com.obmelor.jxsr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obmelor.jdsp.JEDI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rules the queries and the table rest on.
 */
public class RulesTest {

	@Test
	public void dataTypesFromTypeStrings() throws Exception {
		assertEquals(JxsrDataType.FLOAT_TYPE, JxsrDataType.aquire("float").getBaseType());
		assertSame(JxsrDataType.aquire("double"), JxsrDataType.getComplexType("double", null));
		// The empty type string gives the JEDI base type, and an unknown name gives null rather
		// than an exception.
		assertEquals(JxsrDataType.JEDI_TYPE, JxsrDataType.aquire("").getBaseType());
		assertNull(JxsrDataType.aquire("tank"));
		final JxsrDataType side = JxsrDataType.aquire("enumRULES:12");
		assertEquals(12, side.getBits());
		// An enum is found by name alone, so asking again with 3 bits returns the same instance,
		// still with 12 bits.
		assertSame(side, JxsrDataType.aquire("enumRULES:3"));
		final JxsrDataType location = JxsrDataType.aquire("structLOCATION|float;float");
		assertSame(location, JxsrDataType.getStructType("LOCATION"));
		assertEquals(2, location.getSubTypes().length);
		final JxsrDataType route = JxsrDataType.aquire("vectorOfstructLOCATION|float;float");
		assertEquals(JxsrDataType.VECTOR_TYPE, route.getBaseType());
		// The vector's element is the LOCATION structure already registered, not a new one.
		assertSame(location, route.getSubTypes()[0]);
	}

	@Test
	public void compositionCopiesAndCombinesConditions() {
		final JxsrQueryComposition original = ServerFixture.composition("unit", "name");
		original.addNotEqualCondition("side", "2");
		original.addEqualValue("side", "3");
		original.addCondition(JxsrCondition.makeEqual("name", "A"));
		original.addCondition(JxsrCondition.makeLessThan("name", "B"));
		final JxsrQueryComposition copy = new JxsrQueryComposition(original);
		copy.addEqualValue("side", "4");
		// One condition per field, listed by field name: the later condition on name replaces the
		// earlier one, addEqualValue appends to side while keeping its != operator, and the value
		// added to the copy does not reach the original.
		assertEquals("[name<B, side!=2,3]", original.getConditions().toString());
		assertEquals("[name<B, side!=2,3,4]", copy.getConditions().toString());
	}

	@Test
	public void conditionStringsSortAndEncodeValues() {
		// Values are sorted as strings, so 10 comes before 9, and they are form-encoded, with a
		// space as + and & as %26.
		assertEquals("name=10,9,a%26b,c+d",
				JxsrCondition.makeEqual("name", Arrays.<Object>asList("c d", "a&b", 10, 9)).toString());
		final List<String> operators = new ArrayList<String>();
		for (JxsrCondition condition : new JxsrCondition[] { JxsrCondition.makeNotEqual("a", 1),
				JxsrCondition.makeGreaterThan("a", 1), JxsrCondition.makeLessThan("a", 1),
				JxsrCondition.makeGreaterThanOrEqual("a", 1), JxsrCondition.makeLessThanOrEqual("a", 1) }) {
			operators.add(condition.toString());
		}
		assertEquals(Arrays.asList("a!=1", "a>1", "a<1", "a>=1", "a<=1"), operators);
		final JxsrCondition condition = JxsrCondition.makeEqual("a", "x");
		// Printing before addValue shows that a value added after a print still appears in the
		// next one.
		condition.toString();
		condition.addValue("y");
		assertEquals("a=x,y", condition.toString());
	}

	@Test
	public void tableBuilderTakesNamesFromCompositionAndKeepsThem() {
		final MetaTableObjectBuilder builder = new MetaTableObjectBuilder(ServerFixture.composition("unit", "name", "side"));
		assertArrayEquals(new String[] { "name", "side" }, builder.getColumnNames());
		builder.setComposition(ServerFixture.composition("unit", "other"));
		// The names stay those of the first composition after another is set.
		assertArrayEquals(new String[] { "name", "side" }, builder.getColumnNames());
	}

	@Test
	public void metaObjectPrintsAnEmptyColumnAsNull() {
		final MetaJxsrObject object = new MetaJxsrObject(JEDI.getJedi(1, 2), 2);
		object.setColumn(0, "A");
		// Columns print as col0, col1 by position, and the one never set prints as null.
		assertEquals("[col0=A,col1=null]", object.toString());
	}
}
