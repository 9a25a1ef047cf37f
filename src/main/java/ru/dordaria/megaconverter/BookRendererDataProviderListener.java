package ru.dordaria.megaconverter;

/**
                    * Bridge for communication between providers and book renderer
                    */
public interface BookRendererDataProviderListener {

    /**
     * Same methods as BookContentDataProviderListener. The provider shown calls only that
     * interface.
     */
    public void bookRendererDataProviderBookIndexesLoadingSuccess();

    public void bookRendererDataProviderBookIndexesLoadingError(String error);

    public void handleBookBlockLoaded(BookBlockData bookBlockData);
}
