/*
 * Pins the input validators and the date formatter of CommonUtil with passing and failing examples
 * placed at the edges of each rule.
 */
package com.fenvetia.androidrecruit.util;

import com.fenvetia.androidrecruit.AppTest;

import org.junit.Test;

import static com.fenvetia.androidrecruit.util.CommonUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// the input rules the screens check before calling the server, and the server's dates
public class CommonUtilTest extends AppTest {

    @Test
    public void phoneCodePasswordEmailWeight() {
        // A phone number is eleven digits beginning with 1. Numbers starting 13 and 19 pass while
        // 12 fails, as do ten or twelve digits, a letter, and the empty string.
        assertTrue(isValidPhone("13800138000") && isValidPhone("19912345678"));
        assertFalse(isValidPhone("12800138000") || isValidPhone("1380013800") || isValidPhone("138001380001")
                || isValidPhone("1380013800a") || isValidPhone(""));
        assertTrue(isValidCode("123456") && isValidCode("1234"));
        assertFalse(isValidCode("12a456") || isValidCode("123") || isValidCode("1234567") || isValidCode(""));
        // A password is 6 to 16 letters or digits. Lengths of 5 and 17 fail, as do an underscore,
        // a space, and Chinese characters.
        assertTrue(isValidPassword("abc123") && isValidPassword("ABCdef1234567890"));
        assertFalse(isValidPassword("abc12") || isValidPassword("ABCdef12345678901") || isValidPassword("abc_123")
                || isValidPassword("abc 123") || isValidPassword("密码abc123"));
        assertTrue(isValidEmail("tester@example.com") && isValidEmail("a.b+c@mail.example.cn"));
        assertFalse(isValidEmail("tester@example") || isValidEmail("tester.example.com") || isValidEmail("a@b@c.com")
                || isValidEmail("@example.com"));
        // A weight has at most three integer digits, no leading zero, and at most two decimals.
        // Both "68." and "1000" fail.
        assertTrue(isValidWeight("68") && isValidWeight("68.5") && isValidWeight("120.25"));
        assertFalse(isValidWeight("068") || isValidWeight("1000") || isValidWeight("68.") || isValidWeight("68.123")
                || isValidWeight("六十") || isValidWeight(""));
    }

    @Test
    public void residentNumberWithSexAndBirthday() {
        assertTrue(isValidResidentNum("110101199005121230") && isValidResidentNum("11010119900512129x")
                && isValidResidentNum("110101200002290026"));
        // Differs from the first valid number only in its last character, so only the check digit
        // rejects it.
        assertFalse(isValidResidentNum("110101199005121231"));
        // Numbers carrying impossible birth dates fail: February 30, month 13, and February 29 of
        // 1900, which unlike 2000 is not a leap year.
        assertFalse(isValidResidentNum("110101199002301236") || isValidResidentNum("110101199013011234")
                || isValidResidentNum("11010119000229002X"));
        assertFalse(isValidResidentNum("11010119900512123") || isValidResidentNum("1101011990051212301")
                || isValidResidentNum("11010119900512123A"));
        // The 17th digit gives the sex: the 3 (odd) in …1230 means male, and the 2 (even) in …0026
        // means female.
        assertTrue(isSexMatched("110101199005121230", "male") && isSexMatched("110101200002290026", "female"));
        assertFalse(isSexMatched("110101199005121230", "female") || isSexMatched("110101200002290026", "male"));
        assertTrue(isBirthdayMatched("110101199005121230", "1990-5-12")
                && isBirthdayMatched("110101199005121230", "1990-05-12"));
        assertFalse(isBirthdayMatched("110101199005121230", "1990-5-13") || isBirthdayMatched("110101199005121230", "1991-5-12")
                || isBirthdayMatched("110101199005121230", "五月"));
    }

    @Test
    public void formatsServerDates() {
        // Only the date part is kept, a plain date passes through unchanged, and empty and null
        // both give "".
        assertEquals("2017-09-03", formatDate("2017-09-03T00:00:00.000+08:00"));
        assertEquals("2030-12-31", formatDate("2030-12-31T23:59:59.000+08:00"));
        assertEquals("2015-03-20", formatDate("2015-03-20"));
        assertEquals("", formatDate(""));
        assertEquals("", formatDate(null));
    }
}
