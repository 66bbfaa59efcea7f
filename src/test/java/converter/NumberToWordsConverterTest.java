/*
 * Checks that amounts are spelled in words for a check: the whole part in title-case words with
 * hyphenated tens, then "and" and the cents as two digits over 100.
 */
package converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberToWordsConverterTest {

    @Test
    public void wholeAmounts() {
        assertEquals("Zero and 00/100", NumberToWordsConverter.convert(0.0));
        assertEquals("Fifteen and 00/100", NumberToWordsConverter.convert(15.0));
        assertEquals("One Hundred and 00/100", NumberToWordsConverter.convert(100.0));
        assertEquals("One Thousand Two Hundred Thirty-Four and 00/100", NumberToWordsConverter.convert(1234.0));
    }

    @Test
    public void cents() {
        assertEquals("One Thousand Two Hundred Thirty-Four and 50/100", NumberToWordsConverter.convert(1234.5));
        // Cents below ten are padded to two digits, and a zero whole part is still written out as
        // Zero.
        assertEquals("Zero and 05/100", NumberToWordsConverter.convert(0.05));
        assertEquals("Nineteen and 99/100", NumberToWordsConverter.convert(19.99));
        // 0.1 + 0.2 is 0.30000000000000004 as a double, so the cents must come out rounded to 30.
        assertEquals("Zero and 30/100", NumberToWordsConverter.convert(0.1 + 0.2));
    }

    @Test
    public void largeNumbers() {
        assertEquals("One Million and 00/100", NumberToWordsConverter.convert(1000000.0));
        // Groups that are zero are skipped, so no Thousand appears between Five Million and Three
        // Hundred.
        assertEquals("Two Billion Five Million Three Hundred and 25/100", NumberToWordsConverter.convert(2005000300.25));
        assertEquals("Nine Hundred Ninety-Nine Million Nine Hundred Ninety-Nine Thousand Nine Hundred Ninety-Nine and 99/100",
                NumberToWordsConverter.convert(999999999.99));
    }
}
