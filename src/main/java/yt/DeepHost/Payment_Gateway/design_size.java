/*
 * Derives sizes from a context's display metrics: width less an 8 dp margin per side, 9/16 of
 * that, and their sum.
 */
package yt.DeepHost.Payment_Gateway;

import android.content.Context;
import android.util.DisplayMetrics;

public class design_size {
    DisplayMetrics display;
    int width, height, ancho, alto, altoImagen;
    float density;

    public design_size(Context context) {
        display = context.getResources().getDisplayMetrics();
        width = display.widthPixels;
        height = display.heightPixels;
        density = display.density;
        // Worked example: 720 px at density 2 gives 8 dp = 16 px, so ancho = 688, altoImagen =
        // 6192 / 16 = 387, alto = 1075.
        ancho = width - (getPixels(8) * 2);
        alto = ancho + (ancho * 9 / 16);
        altoImagen = (ancho * 9) /16;
    }

    /**
     * The cast truncates toward zero, so 1 dp at density 1.5 yields 1 px.
     */
    public int getPixels(int dp) {
        return (int) (dp * density);
    }
}
