package ru.dordaria.megaconverter;

/**
                    * Bridge for communication between providers and book renderer
                    */
public interface BookContentDataProviderListener {

    void bookRendererDataProviderBookIndexesLoadingSuccess();

    void bookRendererDataProviderBookIndexesLoadingError(String error );

    /**
     * Called on the Worker thread once per requested block, also when reading its text failed.
     */
    void handleBookBlockLoaded( BookBlockData blockData );
}
