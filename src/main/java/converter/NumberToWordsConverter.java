package converter;

/**
 * Writes an amount the way a check spells it: the whole amount in words and the cents as a fraction,
 * for example 1,234.50 as "One Thousand Two Hundred Thirty-Four and 50/100".
 */
public class NumberToWordsConverter {

    private static final String[] ONES = {"Zero", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
        "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};
    private static final String[] SCALES = {"", " Thousand", " Million", " Billion", " Trillion"};

    public static String convert(Double amount) {
        long cents = Math.round(amount * 100);
        long whole = cents / 100;
        String words = whole == 0 ? ONES[0] : "";
        for (int scale = 0; whole > 0; scale++, whole /= 1000) {
            int group = (int) (whole % 1000);
            if (group > 0) {
                words = (belowThousand(group) + SCALES[scale] + " " + words).trim();
            }
        }
        return words + String.format(" and %02d/100", cents % 100);
    }

    private static String belowThousand(int number) {
        String words = number >= 100 ? ONES[number / 100] + " Hundred " : "";
        number %= 100;
        if (number >= 20) {
            words += TENS[number / 10] + (number % 10 > 0 ? "-" + ONES[number % 10] : "");
        } else if (number > 0) {
            words += ONES[number];
        }
        return words.trim();
    }
}
