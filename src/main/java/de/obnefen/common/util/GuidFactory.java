/*
 * Builds random strings of a requested length from four fixed character sets: digits only, or
 * chosen numbers of upper-case, lower-case, numeric and special characters. Each public method
 * fixes the per-set counts and calls createRandomIdentifier. That method resets the shared static
 * counters, asks determineNextType for the set of each next character, and draws a character from
 * it. The counters, the last chosen type and the lazily created SecureRandom are static and shared
 * by every call, so the public methods are synchronized and the private ones run only under that
 * lock.
 */
package de.obnefen.common.util;

import java.security.SecureRandom;
import java.util.Random;

public class GuidFactory
{
    /**
     * Created on first use by ensureRandom; it is null until then.
     */
    private static Random _random = null;

    private static final String STR_NumChars = "1234567890";
    private static final String STR_SpecialChars = "!\"§$%&/()=?_-#*+";
    private static final String STR_LowerChars = "abcdefghijklmnopqrstuvwxyz";
    private static final String STR_UpperChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Type codes 0 to 3 name the four sets; -1 means no type has been chosen yet.
     */
    private static final int CHARTYPE_UNDEFINED = -1;
    private static final int CHARTYPE_NUMERIC = CHARTYPE_UNDEFINED + 1;
    private static final int CHARTYPE_SPECIAL = CHARTYPE_UNDEFINED + 2;
    private static final int CHARTYPE_LOWER = CHARTYPE_UNDEFINED + 3;
    private static final int CHARTYPE_UPPER = CHARTYPE_UNDEFINED + 4;

    /**
     * Characters of each type placed so far in the current identifier; reset at its start and
     * compared against the requested counts.
     */
    private static int _numCharCount = 0;
    private static int _specialCharCount = 0;
    private static int _upperCharCount = 0;
    private static int _lowerCharCount = 0;
    private static int _lastType = CHARTYPE_UNDEFINED;

    public static synchronized String createRandomNumber(int length)
    {
        // Only numeric characters are requested, so the single remaining type is picked every time
        // and rotation does not matter.
        return createRandomIdentifier(length, 0, 0, length, 0, false, null);
    }

    public static synchronized String createRandomString(int length)
    {
        // Three quarters are split evenly and the rest goes to special characters; for length 10
        // that is 2 upper, 2 lower, 2 numeric and 4 special, and for length 3 all three are
        // special.
        return createRandomIdentifier(length, length / 4,
            length / 4, length / 4, length - 3*(length / 4), true, null);
    }

    public static synchronized String createRandomString(int upperCount,
        int lowerCount, int numericCount, int specialCount, String invalidChars)
    {
        return createRandomIdentifier(upperCount + lowerCount + numericCount +
            specialCount, upperCount, lowerCount, numericCount, specialCount,
            true, invalidChars);
    }

    private static String createRandomIdentifier(int length, int upperCount,
        int lowerCount, int numericCount, int specialCount,
        boolean randomRotation, String invalidChars)
    {
        if (length <= 0)
            throw new IllegalArgumentException("RandomLength less or equal " +
                "zero.");
        // The counts must sum to the length, since the loop stops at the length and each round
        // uses up one character of some type.
        if (upperCount + lowerCount + numericCount + specialCount != length)
            throw new IllegalArgumentException("RandomLength and " +
                "CharCounts dont match.");

        ensureRandom();
        // Clears counts left over from the previous call, which would otherwise make
        // determineNextType treat types as already full.
        resetCharTypeCounts();

        char[] invalids = null;
        if (invalidChars != null)
            invalids = invalidChars.toCharArray();
        char[] nextChar = new char[1];
        boolean invalid;
        StringBuffer result = new StringBuffer();
        String nextTypeString;
        int index;

        while (result.length() < length)
        {
            nextTypeString = determineNextType(upperCount,
                lowerCount, numericCount, specialCount, randomRotation);

            invalid = true;
            // Redraws from the same set while StringUtil.indexOf finds the drawn character among
            // the excluded ones.
            while (invalid)
            {
                // nextDouble lies in [0, 1), so the index runs from 0 to the set length minus one.
                index = (int)(_random.nextDouble() *
                    nextTypeString.length());
                nextChar[0] = nextTypeString.charAt(index);

                if (invalids != null)
                    if (StringUtil.indexOf(invalids, nextChar, 0) >= 0)
                        invalid = true;
                    else
                        invalid = false;
                else
                    invalid = false;
            }

            result.append(nextChar[0]);
        }

        return result.toString();
    }

    private static String determineNextType(int upperCount, int lowerCount,
        int numericCount, int specialCount, boolean randomRotation)
    {
        int localTypeSpecial = CHARTYPE_UNDEFINED;
        int localTypeUpper = CHARTYPE_UNDEFINED;
        int localTypeLower = CHARTYPE_UNDEFINED;
        int localTypeNumeric = CHARTYPE_UNDEFINED;
        int maxtype = 0;
        int localNextType;
        int localLastType = CHARTYPE_UNDEFINED;
        int toReturn;
        String result = null;

        // Gives each type that still needs characters a compact index 0 to maxtype-1, in the order
        // upper, lower, numeric, special; with 1 upper and 2 numeric left, upper gets 0 and
        // numeric 1.
        if (upperCount > _upperCharCount)
        {
            localTypeUpper = maxtype;
            maxtype++;
        }
        if (lowerCount > _lowerCharCount)
        {
            localTypeLower = maxtype;
            maxtype++;
        }
        if (numericCount > _numCharCount)
        {
            localTypeNumeric = maxtype;
            maxtype++;
        }
        if (specialCount > _specialCharCount)
        {
            localTypeSpecial = maxtype;
            maxtype++;
        }

        // Translates the last type into its compact index, or leaves -1 if that type is already
        // full.
        switch (_lastType)
        {
        case CHARTYPE_NUMERIC:
            localLastType = localTypeNumeric;
            break;
        case CHARTYPE_SPECIAL:
            localLastType = localTypeSpecial;
            break;
        case CHARTYPE_LOWER:
            localLastType = localTypeLower;
            break;
        case CHARTYPE_UPPER:
            localLastType = localTypeUpper;
            break;
        default:
            break;
        }

        localNextType = CHARTYPE_UNDEFINED;
        if (randomRotation)
            localNextType = (int)(_random.nextDouble() * maxtype);
        else
        {
            // Steps to the next remaining type after the last one, wrapping to 0; with 2 upper and
            // 1 lower requested this yields upper, lower, upper.
            localNextType = localLastType + 1;
            if (localNextType >= maxtype)
                localNextType = 0;
        }

        toReturn = CHARTYPE_UNDEFINED;
        if (localTypeUpper == localNextType)
            toReturn = CHARTYPE_UPPER;
        else if (localTypeLower == localNextType)
            toReturn = CHARTYPE_LOWER;
        else if (localTypeSpecial == localNextType)
            toReturn = CHARTYPE_SPECIAL;
        else if (localTypeNumeric == localNextType)
            toReturn = CHARTYPE_NUMERIC;

        // Recording here keeps the counters in step with the characters appended, since exactly
        // one character follows each call.
        recordCharType(toReturn);

        switch (toReturn)
        {
        case CHARTYPE_NUMERIC:
            result = STR_NumChars;
            break;
        case CHARTYPE_SPECIAL:
            result = STR_SpecialChars;
            break;
        case CHARTYPE_LOWER:
            result = STR_LowerChars;
            break;
        case CHARTYPE_UPPER:
            result = STR_UpperChars;
            break;
        default:
            break;
        }

        return result;
    }

    private static void resetCharTypeCounts()
    {
        _numCharCount = 0;
        _specialCharCount = 0;
        _upperCharCount = 0;
        _lowerCharCount = 0;
        _lastType = CHARTYPE_UNDEFINED;
    }

    private static void recordCharType(int type)
    {
        switch (type)
        {
        case CHARTYPE_NUMERIC:
            _numCharCount++;
            break;
        case CHARTYPE_SPECIAL:
            _specialCharCount++;
            break;
        case CHARTYPE_LOWER:
            _lowerCharCount++;
            break;
        case CHARTYPE_UPPER:
            _upperCharCount++;
            break;
        default:
            throw new IllegalArgumentException("IllegalType to record");
        }

        _lastType = type;
    }

    private static void ensureRandom()
    {
        if (_random == null)
            _random = new SecureRandom();
    }
}
