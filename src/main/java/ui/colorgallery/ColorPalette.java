package ui.colorgallery;

/**
 * The colours the colour gallery offers, in gallery order.
 */
public class ColorPalette {
    public static final int[] COLORS = {0xFFFFFFFF, 0xFF000000, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF5E35B1, 0xFFD81B60, 0xFF6D4C41, 0xFF757575};

    public static int count = COLORS.length;

    /**
     * The colour at position, wrapping around past the end.
     */
    public static int getColor(int position) {
        return COLORS[((position % COLORS.length) + COLORS.length) % COLORS.length];
    }
}
