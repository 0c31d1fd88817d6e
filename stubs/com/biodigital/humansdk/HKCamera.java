// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the viewer's camera position.
package com.biodigital.humansdk;

/**
 * Passed to {@link HKHumanInterface}; the stand-in renders nothing, so it never makes one.
 */
public class HKCamera {
}
