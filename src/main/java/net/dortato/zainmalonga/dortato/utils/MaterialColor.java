package net.dortato.zainmalonga.dortato.utils;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Random;

public class MaterialColor {

    private static Random random = new Random();

    /**
     * Returns a value from 0 up to max minus 1. max must be positive.
     */
    public static int randInt(int max) {
        return random.nextInt(max);
    }

    /**
     * @param context
     * @return -1 if no color array is found
     */
    public static int getColor(Context context) {
        // This stays -1 when the mdcolor_random array resource does not exist.
        int color = -1;
        int arrColors = context.getResources().getIdentifier("mdcolor_random", "array", context.getPackageName());

        if (arrColors != 0) {
            TypedArray arr = context.getResources().obtainTypedArray(arrColors);
            // random position within the array
            int resPosition = (int) (Math.random() * arr.length());
            // returns color whatever was defined at that position in array
            color = arr.getColor(resPosition, 0xFF888888); // default color = grey
            arr.recycle();
        }

        return color;
    }

    /**
     * The string argument is not read. The position is pulled into range so every index maps to
     * some color in the array.
     */
    public static int getColor(Context context, String string, int position) {
        int color = -1;
        int arrColors = context.getResources().getIdentifier("mdcolor_random", "array", context.getPackageName());

        if (arrColors != 0) {
            TypedArray arr = context.getResources().obtainTypedArray(arrColors);

            // Out-of-range positions step down by 5. For example, with 10 colors, 12 becomes 7.
            while (position >= arr.length()) {
                position -= 5;
                if (position < 0) {
                    break;
                }
            }

            // Negative positions step up by 2 until they are in range. For example, -3 becomes -1
            // and then 1.
            while (position < 0) {
                position += 2;
            }

            // returns color whatever was defined at that position in array
            color = arr.getColor(position, 0xFF888888); // default color = grey
            arr.recycle();
        }

        return color;
    }
}
