package com.renberio.camtechfpv;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Test
    public void boots() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof lxApplication);
        assertNotNull(lxApplication.soundPool);
    }
}
