/*
 * Checks PatternFileFilter with wildcard patterns and with a regular expression given directly.
 */
package de.obnefen.common.io;

import java.io.File;

import org.apache.regexp.RE;

import junit.framework.TestCase;

public class TestPatternFileFilter extends TestCase {

    public TestPatternFileFilter(String name) {
        super(name);
    }

    public void testWildcards() {
        // ? stands for exactly one character and * for any run, the empty one included, so
        // report-2. matches but report-12.pdf does not; the match must also start at the name's
        // first character.
        PatternFileFilter filter = new PatternFileFilter("report-?.*");
        File dir = new File(".");
        assertTrue(filter.accept(dir, "report-1.pdf"));
        assertTrue(filter.accept(dir, "report-2."));
        assertFalse(filter.accept(dir, "report-12.pdf"));
        assertFalse(filter.accept(dir, "old-report-1.pdf"));
        // '+', '|' and '$' are plain characters of a file name
        filter = new PatternFileFilter("c++|$*.txt");
        assertTrue(filter.accept(dir, "c++|$1.txt"));
        assertFalse(filter.accept(dir, "cc|$1.txt"));
        // An RE passed in is applied as written, with no wildcard translation.
        assertTrue(new PatternFileFilter(new RE("\\.txt$")).accept(dir, "a.txt"));
    }
}
