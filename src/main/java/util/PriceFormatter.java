/*
 * Formats with the default locale's number style but the currency from AppConfig.CURRENCY_CODE,
 * creating a formatter per call; an unknown code makes Currency.getInstance throw.
 */
package util;

import com.qualaro.model.AppConfig;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class PriceFormatter {
    /** The price in the shop's currency, e.g. 500 in INR gives "₹500.00". */
    public static String formatPrice(float price) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        format.setCurrency(Currency.getInstance(AppConfig.CURRENCY_CODE));
        return format.format(price);
    }
}
