/*
 * Exercises the reflection helpers. AbstractFactoryHelper builds an instance of a named class
 * checked against an expected type, and ClassUtil loads classes and resources. ReflectUtil builds
 * values from strings and reads and writes fields by name. Each failure case pins the exception
 * type and, for the factory, the exact message text.
 */
package de.obnefen.common.util;

import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class TestFactoryHelpers extends TestCase {

    public TestFactoryHelpers(String name) {
        super(name);
    }

    public void testAbstractFactoryHelper() throws Exception {
        // The class name is checked against the given interface, so ArrayList passes for List.
        assertTrue(AbstractFactoryHelper.buildFactory("java.util.ArrayList", List.class)
            instanceof java.util.ArrayList);
        // The argument array picks the constructor, here StringBuffer's String constructor.
        assertEquals("5D", AbstractFactoryHelper.newInstance("java.lang.StringBuffer",
            CharSequence.class, new Object[] {"5D"}).toString());
    }

    public void testConfigurationErrors() {
        // Each row pairs a class name with the message expected when building it as a Map: wrong
        // type, unknown class, abstract class.
        String[][] cases = new String[][] {
            {"java.util.ArrayList", "java.util.ArrayList is not a sub-class of java.util.Map"},
            {"no.such.Clazz", "Class no.such.Clazz not found"},
            {"java.util.AbstractMap", "Failed to instantiate java.util.AbstractMap"},
        };
        for (int i = 0; i < cases.length; i++) {
            try {
                AbstractFactoryHelper.buildFactory(cases[i][0], Map.class);
                fail(cases[i][0]);
            } catch (AbstractFactoryConfigurationException e) {
                assertEquals(cases[i][1], e.getMessage());
            }
        }
        try {
            AbstractFactoryHelper.newInstance("java.util.HashMap", Map.class, new Object[] {"x"});
            fail("no such constructor");
        } catch (AbstractFactoryConfigurationException e) {
            // The message lists the argument types of the missing constructor in parentheses.
            assertEquals("java.util.HashMap has no constructor for (java.lang.String).", e.getMessage());
        }
    }

    public void testClassUtil() throws Exception {
        assertSame(String.class, ClassUtil.instance().classForName("java.lang.String"));
        // The resource is looked up for this test class and is null, not an exception, when
        // absent.
        assertNotNull(ClassUtil.instance().getResource("configuration.properties", getClass()));
        assertNull(ClassUtil.instance().getResource("no-such.properties", getClass()));
        try {
            ClassUtil.instance().classForName("no.such.Clazz");
            fail("ClassNotFoundException expected");
        } catch (ClassNotFoundException e) {
            // expected
        }
    }

    public void testReflectUtil() throws Exception {
        ReflectUtil util = new ReflectUtil();
        // Types built from a string such as 5D, true or 42 succeed. Object cannot be built from
        // text, and Date rejects a date without a time.
        assertEquals(new SimpleTimePeriod(5, SimpleTimePeriod.DAY),
            util.newInstanceOf("de.obnefen.common.util.SimpleTimePeriod", "5D"));
        assertEquals(Boolean.TRUE, util.newInstanceOf("java.lang.Boolean", "true"));
        assertEquals(new Integer(42), util.newInstanceOf("java.lang.Integer", "42"));
        try {
            util.newInstanceOf("java.lang.Object", "x");
            fail("ReflectUtilException expected");
        } catch (ReflectUtilException e) {
            // expected
        }
        try {
            util.newInstanceOf("java.util.Date", "2024-02-10");
            fail("ReflectUtilException expected for a date without its time");
        } catch (ReflectUtilException e) {
            // expected
        }
        MaskedString bean = new MaskedString("***");
        // Reaches the field by name. The type name given to getField must fit the value, so
        // CharSequence passes for a String and Integer fails.
        util.setField(bean, "trueValue", "secret");
        assertEquals("secret", util.getField(bean, "trueValue", "java.lang.CharSequence"));
        try {
            util.getField(bean, "trueValue", "java.lang.Integer");
            fail("ReflectUtilException expected");
        } catch (ReflectUtilException e) {
            // expected
        }
    }
}
