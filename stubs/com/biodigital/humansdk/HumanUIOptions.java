// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): the viewer's UI options.
package com.biodigital.humansdk;

public enum HumanUIOptions {
    all
}
