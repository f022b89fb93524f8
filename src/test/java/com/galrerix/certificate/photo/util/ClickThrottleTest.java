package com.galrerix.certificate.photo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** ClickThrottle: a repeat of the same target inside the interval is blocked, anything else passes. */
public class ClickThrottleTest {

    @Test
    public void repeatsOfTheLastTargetInsideTheIntervalAreBlocked() {
        assertFalse(ClickThrottle.checkAndRecord(101, 60_000));
        assertTrue(ClickThrottle.checkAndRecord(101, 60_000));
        assertFalse(ClickThrottle.checkAndRecord(102, 60_000));
        // Only the last target is remembered.
        assertFalse(ClickThrottle.checkAndRecord(101, 60_000));
        assertFalse(ClickThrottle.checkAndRecord(101, 0));

        assertFalse(ClickThrottle.isThrottled());
        assertTrue(ClickThrottle.isThrottled());
    }
}
