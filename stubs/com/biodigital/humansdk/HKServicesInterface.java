// Stand-in for the BioDigital HumanKit SDK (com.biodigital.humansdk): callbacks of HKServices.setup.
package com.biodigital.humansdk;

public interface HKServicesInterface {
    void onValidSDK();

    void onInvalidSDK();

    void onModelDownloaded(String title);

    void onModelsLoaded();
}
