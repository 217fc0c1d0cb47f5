/*
 * Checks that GlobalConfig reads key=value settings from stark_global.prop in the app's files
 * folder. Absent, non-numeric or negative values fall back to defaults, and a changed file is read
 * again. setUp resets the singleton before fetching it, so the instance sees this test's files
 * folder. The test then writes the file and reads values back through the getters.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

import app.ads.wrapper.TestNativeNetwork;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {

    private Context context;
    private GlobalConfig config;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test; it must read this test's files folder.
        TestNativeNetwork.reset(GlobalConfig.class);
        context = RuntimeEnvironment.getApplication();
        config = GlobalConfig.getInstance(context);
    }

    @Test
    public void settings_file_values_are_read_and_defaults_fill_the_rest() throws Exception {
        // Before any file exists the defaults apply: 45 minutes expiry, unit1 enabled and test_001
        // disabled.
        assertEquals(45, config.getExpiredMinutes("unit1"));
        assertTrue(config.isPlacementEnabled("unit1"));
        assertFalse(config.isPlacementEnabled("test_001"));

        write("unit1.expired.t.minutes=10\nunit2.expired.t.minutes=x\nunit3.expired.t.minutes=-5\n"
                + "unit1=0\ntest_001=1\nad.s.out.ms=5000\n");
        assertEquals(10, config.getExpiredMinutes("unit1"));
        // unit2's value x is not a number and unit3's -5 is negative, so both keep the 45-minute
        // default.
        assertEquals(45, config.getExpiredMinutes("unit2"));
        assertEquals(45, config.getExpiredMinutes("unit3"));
        assertFalse(config.isPlacementEnabled("unit1"));
        assertTrue(config.isPlacementEnabled("test_001"));
        assertEquals(5000, config.getAdShowTimeoutMs());
        // No source-seconds key was written, so unit1 gets the default of 30.
        assertEquals(30, config.getSourceSeconds("unit1"));

        // A changed file is read again.
        write("ad.s.out.ms=1200\n");
        assertEquals(1200, config.getAdShowTimeoutMs());
        // The rewritten file no longer has unit1's key, so its expiry goes back to 45 and the
        // earlier value is not kept.
        assertEquals(45, config.getExpiredMinutes("unit1"));
    }

    private void write(String text) throws Exception {
        // This is the file name and folder that GlobalConfig reads; FileWriter replaces the file's
        // contents rather than appending.
        File file = new File(context.getFilesDir(), "stark_global.prop");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
