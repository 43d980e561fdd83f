/*
 * Builds a selected/unselected text color list on a background thread and applies it to a TextView
 * on the main thread.
 */
package brameza.commerce.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.TextView;

public class TextColorUtils {
    /**
     * AsyncTask must be started from the main thread; onPostExecute, and so setTextColor, then
     * runs there.
     */
    @SuppressLint("StaticFieldLeak")
    public static void applyStateColors(final TextView view, final String colorOn, final String colorOff){
        new AsyncTask<Void, Void, ColorStateList>() {
            @Override
            protected ColorStateList doInBackground(Void... voids) {
                return buildStateList(voids);
            }

            @Override
            protected void onPostExecute(ColorStateList colorStateList) {
                applyToView(colorStateList);
            }

            final protected ColorStateList buildStateList(Void... params) {
                // Order matters: ColorStateList uses the first matching state set, and the negated
                // attribute matches any unselected state. Selected therefore gives colorOn and
                // everything else colorOff.
                int[][] stateSet = new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected},
                };

                // parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for anything it cannot parse.
                int[] colors = new int[]{
                        Color.parseColor(colorOn),
                        Color.parseColor(colorOff)
                };

                return new ColorStateList(stateSet, colors);

            }
            
            final protected void applyToView(ColorStateList stateList) {
                super.onPostExecute(stateList);
                view.setTextColor(stateList);
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public static void applyStateColorsStub(final Context context, final TextView view, final String colorOn, final String colorOff){
    }

}
