/*
 * Checks that Utils.getThreshold drops 0.5 and 1000, which lie outside the limits 1 and 100, so
 * the remaining eight values give 0.0 and 11.0.
 */
package soldenia.com;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void valuesOutsideTheLimitsAreDroppedBeforeTheThreshold() {
        ArrayList<Double> values = new ArrayList<>(Arrays.asList(9.0, 2.0, 0.5, 4.0, 4.0, 4.0, 5.0, 5.0, 7.0, 1000.0));
        assertEquals(Arrays.asList(0.0, 11.0), Utils.getThreshold(values, 0.95, 0.05, 1, 1, 100));
    }
}
