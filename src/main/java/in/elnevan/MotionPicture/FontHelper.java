/*
 * Loads the CalligraphyFLF.ttf asset and writes it, through reflection, into a static Typeface
 * field named by the caller, so later reads of that field return the custom font. If the field is
 * missing or cannot be set, only a stack trace is printed.
 */
package in.elnevan.MotionPicture;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

class FontHelper {

    /**
     * typefaceField names a static Typeface field. The asset is always "CalligraphyFLF.ttf",
     * whatever the argument.
     */
    static void applyFont(final Context context, final String typefaceField) {

        final Typeface customTypeface =

                Typeface.createFromAsset(context.getAssets(), "CalligraphyFLF.ttf");

        replaceSystemTypeface(typefaceField, customTypeface);

    }



    private static void replaceSystemTypeface(String typefaceField, final Typeface newTypeface) {

        try {

            // getDeclaredField finds only fields declared on Typeface itself, not inherited ones;
            // set(null, ...) works because the field is static.
            final Field staticField = Typeface.class

                    .getDeclaredField(typefaceField);

            staticField.setAccessible(true);

            staticField.set(null, newTypeface);

        } catch (NoSuchFieldException e) {

            e.printStackTrace();

        } catch (IllegalAccessException e) {

            e.printStackTrace();

        }

    }



}
