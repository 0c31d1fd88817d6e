// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the animation timeline.
package com.biodigital.humansdk;

/**
 * Passed to {@link HKHumanInterface}; the stand-in renders nothing, so it never makes one.
 */
public class HKTimeline {
}
