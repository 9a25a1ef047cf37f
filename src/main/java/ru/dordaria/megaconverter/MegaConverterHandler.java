package ru.dordaria.megaconverter;

/**
 * Progress is called directly on the converter thread; success and error come through Worker
 * tasks.
 */
public interface MegaConverterHandler {
	/**
	 * Callback function called when the conversion has finished successfully
	 * 
	 * @param bookId
	 *            - the id of the converted book
	 */
	public void megaConverterOperationSuccess(final int bookId);

	/**
	 * Callback function called when an error occurs during the conversion
	 * 
	 * @param ex
	 *            - the error that occurred
	 */
	public void megaConverterOperationError(final Exception ex);

	/**
	 * Callback function called when the conversion progress has changed
	 * 
	 * @param progressPercentage
	 *            - represent the operation progress, 100 - finished operation
	 */
	public void megaConverterOperationProgress(int progressPercentage);
}
