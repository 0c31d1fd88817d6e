// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): an annotation placed on the model.
package com.biodigital.humansdk;

/**
 * Passed to {@link HKHumanInterface}; the stand-in renders nothing, so it never makes one.
 */
public class HKAnnotation {
}
