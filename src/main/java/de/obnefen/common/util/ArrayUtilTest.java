/*
 * Checks ArrayUtil.section on the Integers 0 to 19 for a full section, an empty section, a section
 * cut short at the end and a section that starts past the end, and passes each result to
 * checkSection.
 */
package de.obnefen.common.util;

import junit.framework.Assert;
import junit.framework.TestCase;

public class ArrayUtilTest extends TestCase
{
    /** Creates a new ArrayUtilTest object. */
    public ArrayUtilTest(final String name)
    {
        super(name);
    }

    public void testSection()
    {
        Integer[] input = new Integer[20];

        for (int i = 0; i < input.length; ++i)
        {
            input[i] = new Integer(i);
        }

        Object[] output = ArrayUtil.section(input, Integer.class, 5, 5);
        checkSection(output, 5, input[5]);

        output = ArrayUtil.section(input, Integer.class, 5, 0);
        checkSection(output, 0, null);

        // Starting at index 19 with length 5 leaves only one element, so the result is expected to
        // be cut to length 1, not padded.
        output = ArrayUtil.section(input, Integer.class, 19, 5);
        checkSection(output, 1, input[19]);

        output = ArrayUtil.section(input, Integer.class, 15, 5);
        checkSection(output, 5, input[15]);

        // A start past the end, 25 in a 20-element array, must give an empty array and no
        // exception.
        output = ArrayUtil.section(input, Integer.class, 25, 5);
        checkSection(output, 0, null);
    }

    private void checkSection(Object[] output, int expectedLength,
        Integer expectedFirst)
    {
        Assert.assertNotNull(output);
        // The element class passed to section decides the type of the returned array, so the
        // result must be an Integer[], not just an Object[].
        Assert.assertTrue(output instanceof Integer[]);
        Assert.assertEquals(expectedLength, output.length);

        if (expectedLength > 0)
        {
            Assert.assertEquals(expectedFirst, output[0]);
        }

        for (int i = 0; i < output.length; ++i)
        {
            Assert.assertNotNull(output[i]);
        }
    }
}
