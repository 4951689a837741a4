/*
 * Checks InputValidator's rules for phone numbers, passwords, ID card numbers, blank fields and
 * Chinese text, each on one passing input and one or more failing ones.
 */
package app.frame.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone, password, ID card and empty-field rules. */
public class InputValidatorTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOne() {
        assertTrue(InputValidator.isPhone("13812345678"));
        // The three phone methods are held to one rule: eleven characters, all digits, the first a
        // 1. A null input gives false rather than an exception.
        assertFalse(InputValidator.isValidPhone("23812345678"));
        assertFalse(InputValidator.isPhoneNumber("1381234567"));
        assertFalse(InputValidator.isPhone("1381234567a"));
        assertFalse(InputValidator.isPhone(null));
    }

    @Test
    public void passwordIsSixToSixteenLettersOrDigits() {
        assertTrue(InputValidator.isPassword("abc123"));
        assertTrue(InputValidator.isValidPassword("abcdefgh12345678"));
        assertFalse(InputValidator.isPassword("abc12"));
        assertFalse(InputValidator.isPassword("abcdefgh123456789"));
        assertFalse(InputValidator.isPassword("abc 123"));
    }

    @Test
    public void idCardAndEmptyFields() {
        // An 18-character number ending in X passes; a 16-character one fails.
        assertTrue(InputValidator.isValidIdCard("11010519491231002X"));
        assertFalse(InputValidator.isValidIdCard("1101051949123100"));
        // isEmpty is true when any argument is blank, and spaces alone count as blank.
        assertTrue(InputValidator.isEmpty("a", "  "));
        assertFalse(InputValidator.isEmpty("a", "b"));
        assertTrue(InputValidator.containsChinese("wifi家"));
    }
}
