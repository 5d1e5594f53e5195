/*
 * Reads and writes the cart as one JSON array in the app's private files directory. getLines
 * parses the whole file on every call, and saveLines replaces the file whole. Nothing is cached,
 * so callers read the array, change it and save it.
 */
package cart;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The cart kept on the device: a JSON array of cart lines in the app's files, cart.json.
 */
public class CartManager {
    public static final String CART_FILE = "cart.json";
    private final File cartFile;

    public CartManager(Context context) {
        cartFile = new File(context.getFilesDir(), CART_FILE);
    }

    /** The saved cart lines; an empty array when nothing was saved. */
    public JSONArray getLines() throws JSONException {
        // No file yet means an empty cart, not an error.
        if (!cartFile.exists()) {
            return new JSONArray();
        }
        try {
            return new JSONArray(new String(Files.readAllBytes(cartFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A read failure surfaces as JSONException, so callers handle a single exception type.
            throw new JSONException("Cannot read " + cartFile + ": " + e.getMessage());
        }
    }

    public void saveLines(JSONArray lines) throws IOException {
        // Overwrites the whole file with the array's compact JSON text.
        Files.write(cartFile.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    }
}
