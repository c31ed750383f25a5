// Stand-in for the WeatherView weather-animation renderer (not served by any registry): a plain
// View that a layout can hold; startAnimation() draws nothing.
package xyz.matteobattilana.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WeatherView extends View {

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws nothing; the library animates weather here.
     */
    public void startAnimation() {
    }
}
