/*
 * Converts an FB2 book into reader files next to it: execute() starts a thread whose run() opens
 * the book, streams it through FB2XmlParser with this object as the handler, and writes text
 * blocks to ".data" and their offsets and flags to ".index". After parsing, run() writes the
 * ".des" description and the ".toc" bookmarks, then queues a Worker task that reports the result.
 * The parser callbacks share openElements, textBuffer, newLineFlag and blockCount, and collect the
 * title, author names and bookmarks. The running flag, set by execute() and cleared by cancel or a
 * canceled parse, decides whether the result is reported and whether the output directory is
 * deleted.
 */
package ru.dordaria.megaconverter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kalmeo.util.LinkedList;
import org.kalmeo.util.worker.Worker;
import org.kalmeo.util.worker.WorkerTask;

import ru.dordaria.kuix.frames.bookmarks.BookmarkDataProvider;
import ru.dordaria.kuix.frames.bookmarks.BookmarkListDataProvider;
import ru.dordaria.localcatalog.DirectoryScaner;
import ru.dordaria.localcatalog.LocalCatalog;
import ru.dordaria.utils.BufferedInputStream;
import ru.dordaria.utils.InputStreamWithReadedBytesCounter;
import ru.dordaria.utils.Utils;

public class MegaConverter implements Runnable, FB2XmlParserHandler {
	
	/**
	 * Bit flags ORed into each index record; a title paragraph that opens a line gets 1 | 4 | 2 =
	 * 7.
	 */
	public static final int BLOCK_ATTRIBUTE_FLAG_PLAIN_TEXT =1;
	public static final int BLOCK_ATTRIBUTE_FLAG_NEW_LINE =2;
	public static final int BLOCK_ATTRIBUTE_FLAG_TITLE =4;
	
	private MegaConverterHandler handler;
	int mProgressPercentage = 0;
	int mFB2FileSize = 0;
	/**
	 * Holds only the tracked element names that are open; other names are never added, so removing
	 * them on close does nothing.
	 */
	private Vector openElements = new Vector();
	/**
	 * Set when a p, stanza or subtitle opens inside body, and cleared by the next block written,
	 * which then gets the NEW_LINE flag.
	 */
	private boolean newLineFlag;
	private String bookUrl;
	private int bookId;
	private volatile boolean running;
	private String bookTitle = "";
	private String authorLastName = "";
	private String authorFirstName = "";
	private String authorMiddleName = "";
	private boolean imported;
	private FileConnection dataFile;
	private DataOutputStream dataStream;
	private FileConnection indexFile;
	private DataOutputStream indexStream;
	/**
	 * Collects the text of the current block; each characters call adds a leading space, so
	 * "Hello" arrives as " Hello".
	 */
	private StringBuffer textBuffer = new StringBuffer();
	/**
	 * Count of blocks written, which is also the index the next block gets; bookmarks store it as
	 * their block id.
	 */
	private int blockCount;
	private InputStreamWithReadedBytesCounter inputStream;
	private BookmarkListDataProvider bookmarks;

	public MegaConverter(MegaConverterHandler handler, String bookUrl, int bookId)
	{
		this.handler = handler;
		this.bookUrl = bookUrl;
		this.bookId = bookId;
		
		// An id of 0 marks an imported book; its id is later parsed from the file name.
		if (this.bookId == 0)
		{
			imported = true;
		}
	}

	/**
	 * Acts through the parser's static flag, so it stops whatever parse is running; clearing
	 * running also drops a book whose parse had not started or had already ended.
	 */
	public void cancelConverter() {
		running = false;
		FB2XmlParser.cancel();
	}

	/**
	 * running stays true unless the conversion is canceled; it gates the result message and the
	 * final cleanup.
	 */
	public void execute() {
		running = true;
		new Thread(this).start();
	}

	public void run() {
		bookmarks = new BookmarkListDataProvider();
		FileConnection fb2File = null;
		FileConnection descFile = null;
		DataOutputStream descStream = null;
		FileConnection tocFile = null;
		DataOutputStream tocStream = null;
		try {

			// The size is cast to int and used in characters() as the divisor for progress.
			fb2File = (FileConnection) Connector.open(bookUrl, Connector.READ);
			mFB2FileSize = (int) fb2File.fileSize();
			inputStream = new InputStreamWithReadedBytesCounter(
					new BufferedInputStream(fb2File.openInputStream()));

			// Deleted and re-created so that output from an earlier conversion is not kept.
			dataFile = (FileConnection) Connector.open(
					new StringBuffer(bookUrl).append(".data").toString(),
					Connector.READ_WRITE);
			if (dataFile.exists()) {
				dataFile.delete();
			}
			dataFile.create();
			dataStream = dataFile.openDataOutputStream();

			indexFile = (FileConnection) Connector.open(
					new StringBuffer(bookUrl).append(".index").toString(),
					Connector.READ_WRITE);
			if (indexFile.exists()) {
				indexFile.delete();
			}
			indexFile.create();
			indexStream = indexFile.openDataOutputStream();

			handler.megaConverterOperationProgress(mProgressPercentage);

			// A cancel only clears running here; the steps below still write the .des and .toc
			// files, and the finally block then deletes the book directory. Other parse errors
			// leave running true and go to the outer catch.
			try {
				// here we parse the file
				FB2XmlParser.parse(inputStream, "UTF-8", this);
			} catch (FB2XmlParserCanceledException e) {
				running = false;
			}

			// Flushed first, as fileSize() counts only flushed bytes.
			dataStream.flush();
			indexStream.flush();
			final int bookSize = (int) (dataFile.fileSize() + indexFile
					.fileSize());

			if (this.bookId == 0) {
				// imported book: its id is taken from the file name
				bookId = Integer.parseInt(fb2File.getName());
			}

			Utils.closeInputStream(inputStream);
			inputStream = null;

			Utils.closeFileConnection(fb2File);
			fb2File = null;

			Utils.closeOutputStream(dataStream);
			dataStream = null;
			Utils.closeFileConnection(dataFile);
			dataFile = null;

			Utils.closeOutputStream(indexStream);
			indexStream = null;

			Utils.closeFileConnection(indexFile);
			indexFile = null;

			descFile = (FileConnection) Connector.open(
					new StringBuffer(bookUrl).append(".des").toString(),
					Connector.READ_WRITE);
			if (descFile.exists()) {
				descFile.delete();
			}
			descFile.create();
			descStream = descFile.openDataOutputStream();

			// .des layout: int id, UTF title, UTF "last first middle" author, int size, three zero
			// ints, boolean imported. Readers must use the same order.
			descStream.writeInt(this.bookId);
			descStream.writeUTF(this.bookTitle);
			descStream.writeUTF(this.authorLastName + " " + this.authorFirstName
					+ " " + this.authorMiddleName);
			descStream.writeInt(bookSize);
			// three counters, initially zero
			descStream.writeInt(0);
			descStream.writeInt(0);
			descStream.writeInt(0);
			descStream.writeBoolean(this.imported);

			Utils.closeOutputStream(descStream);
			Utils.closeFileConnection(descFile);

			// bookmarks should be saved here
			tocFile = (FileConnection) Connector.open(
					new StringBuffer(bookUrl).append(".toc").toString(),
					Connector.READ_WRITE);
			if (tocFile.exists()) {
				tocFile.delete();
			}
			tocFile.create();
			tocStream = tocFile.openDataOutputStream();

			LinkedList list = null;

			if ((list = bookmarks.getBookmarks()) != null) {
				BookmarkDataProvider bookmarkDataProvider;
				LinkedList.LinkedListEnumeration enumeration = list.enumerate(null);
				while (enumeration.hasNextItems()) {
					bookmarkDataProvider = (BookmarkDataProvider) enumeration
							.nextItem();
					// Replaces the parse-time percentage with the block position, so a bookmark on
					// block 25 of 200 gets "12". A bookmark is only added when a block is written,
					// so blockCount is at least 1 here.
					bookmarkDataProvider
							.setProgressString(String
									.valueOf(bookmarkDataProvider.getTopBlockId() * 100
											/ blockCount));

					// Each toc record is name, block id and y as an int, then the date and
					// progress strings as UTF.
					tocStream.writeUTF(bookmarkDataProvider.getName());
					tocStream.writeInt(bookmarkDataProvider.getTopBlockId());
					tocStream.writeInt(bookmarkDataProvider.getTopYDescriptor());
					tocStream.writeUTF(bookmarkDataProvider.getDateString());
					tocStream.writeUTF(bookmarkDataProvider.getProgressString());
				}
			}
			Utils.closeOutputStream(tocStream);
			Utils.closeFileConnection(tocFile);

			// Here we call the end of the operation
			if (this.running) {
				// The task checks running again when the Worker runs it, so a cancel before then
				// suppresses the callback.
				Worker.instance.pushTask(new MegaConverterMainThreadHandler(
						MegaConverterMainThreadHandler.MESSAGE_OPERATION_SUCCESS, null));
			}

		} catch (Exception ex) {
			if (this.running) {
				Worker.instance.pushTask(new MegaConverterMainThreadHandler(
						MegaConverterMainThreadHandler.MESSAGE_OPERATION_ERROR, ex));
			}
		} finally {
			Utils.closeInputStreamIgnoreException(inputStream);
			Utils.closeFileConnectionIgnoreException(fb2File);
			Utils.closeOutputStreamIgnoreException(dataStream);
			Utils.closeFileConnectionIgnoreException(dataFile);
			Utils.closeOutputStreamIgnoreException(indexStream);
			Utils.closeFileConnectionIgnoreException(indexFile);
			Utils.closeOutputStreamIgnoreException(descStream);
			Utils.closeFileConnectionIgnoreException(descFile);
			Utils.closeOutputStreamIgnoreException(tocStream);
			Utils.closeFileConnectionIgnoreException(tocFile);

			// bookId is still 0 here only if run() failed before reading the id from the file
			// name, so the directory is found from the book URL. Otherwise it is found by id and
			// imported flag. Deletion happens only after a cancel.
			if (this.bookId == 0) {
				if (!this.running) {
					LocalCatalog.deleteBookDirIfExists(DirectoryScaner
							.getParentDir(this.bookUrl));
				}
			} else {
				if (!this.running) {
					LocalCatalog.deleteBookDirIfExists(this.bookId,
							this.imported);
				}
			}

		}
	}

	public void startDocument() {}

	/**
	 * Tracks only the listed elements. Opening a p, stanza or subtitle inside body marks the next
	 * block as starting a new line.
	 */
	public void startElement(String elementName, Hashtable attributes) {
		if (elementName.equals("p") || elementName.equals("subtitle")
				|| elementName.equals("title") || elementName.equals("a")
				|| elementName.equals("body")
				|| elementName.equals("description")
				|| elementName.equals("book-title")
				|| elementName.equals("author")
				|| elementName.equals("first-name")
				|| elementName.equals("middle-name")
				|| elementName.equals("last-name")
				|| elementName.equals("stanza")
				|| elementName.equals("v")) {

			openElements.addElement(elementName);

			if (openElements.contains("body")
					&& (elementName.equals("p")
							|| elementName.equals("stanza") || elementName
							.equals("subtitle"))) {
				this.newLineFlag = true;
			}
		}
	}

	/**
	 * Closing a p, stanza or subtitle with pending text writes one block. An empty buffer writes
	 * nothing and leaves newLineFlag set for the next block. Closing a v inside a stanza appends a
	 * line break, so all verses of a stanza form one block.
	 */
	public void endElement(String elementName) {
		openElements.removeElement(elementName);
		if ((elementName.equals("p") || elementName.equals("stanza") || elementName
				.equals("subtitle")) && this.textBuffer.length() > 0) {
			String block = textBuffer.toString();
			textBuffer.setLength(0);

			int blockAttribute = BLOCK_ATTRIBUTE_FLAG_PLAIN_TEXT;
			// A block closed while a title is open gets the TITLE flag. It becomes a bookmark if
			// it contains one of the listed words in lowercase, capitalized or uppercase form,
			// with blockCount as the index it is about to receive.
			if (openElements.contains("title")) {//this is one of contents titles
				blockAttribute = BLOCK_ATTRIBUTE_FLAG_PLAIN_TEXT
						| BLOCK_ATTRIBUTE_FLAG_TITLE;
				if (block != null) {
					if (block.indexOf("часть") >= 0
							|| block.indexOf("раздел") >= 0
							|| block.indexOf("глава") >= 0
							|| block.indexOf("приложение") >= 0
							|| block.indexOf("Часть") >= 0
							|| block.indexOf("Раздел") >= 0
							|| block.indexOf("Глава") >= 0
							|| block.indexOf("Приложение") >= 0
							|| block.indexOf("ЧАСТЬ") >= 0
							|| block.indexOf("РАЗДЕЛ") >= 0
							|| block.indexOf("ГЛАВА") >= 0
							|| block.indexOf("ПРИЛОЖЕНИЕ") >= 0) {

						bookmarks.addBookmark(new BookmarkDataProvider(block,
								this.blockCount, 0, "", String
										.valueOf(mProgressPercentage)));
					}
				}
			}
			if (this.newLineFlag) {
				blockAttribute |= BLOCK_ATTRIBUTE_FLAG_NEW_LINE;
				this.newLineFlag = false;
			}
			try {
				// Index record is two ints, the data file's current size and the flags; the data
				// record is the block as UTF. The data stream is flushed first, as fileSize() counts
				// only flushed bytes.
				dataStream.flush();
				// The offset is taken before writeUTF, so it is the start of this block's record.
				// If the first block is "abc", its offset is 0 and writeUTF's 2-byte length plus 3
				// bytes puts the next block at 5.
				indexStream.writeInt((int) this.dataFile.fileSize());

				indexStream.writeInt(blockAttribute);

				dataStream.writeUTF(block);

				// update current block count
				blockCount++;

			} catch (IOException ex) {
				// FB2XmlParserHandler methods declare no checked exceptions, so the failure is
				// wrapped and passes out of parse to run's catch.
				throw new RuntimeException(ex.getMessage());
			}
		} else if (elementName.equals("v") && openElements.contains("stanza")) {
			textBuffer.append("\n");
		}

	}

	/**
	 * Text is kept only inside body, within a p, a subtitle or a v of a stanza, and never inside
	 * an a element.
	 */
	public void characters(String characters, boolean inCDATA) {
		if (openElements.contains("body")
				&& (openElements.contains("p")
						|| openElements.contains("subtitle") || (openElements
						.contains("stanza") && openElements.contains("v")))
				&& !openElements.contains("a")) {
			this.textBuffer.append(' ').append(characters);

		}
		// Computed on every text run: 1,500,000 bytes read of 3,000,000 gives 50. The long product
		// avoids int overflow on large files, and a zero size reports 100.
		int bytesReaded = inputStream.getBytesReaded();
		int progress = 100;
		if (mFB2FileSize != 0) {
			progress = (int) ((long) bytesReaded * 100 / mFB2FileSize);
		}

		mProgressPercentage = progress;
		handler.megaConverterOperationProgress(mProgressPercentage);
		// Here we obtain book title and author name and so on
		if (openElements.contains("description")) {
			if (openElements.contains("book-title")) {
				this.bookTitle = characters;
			} else if (openElements.contains("author")
					&& openElements.contains("first-name")) {
				this.authorFirstName = characters;
			} else if (openElements.contains("author")
					&& openElements.contains("middle-name")) {
				this.authorMiddleName = characters;
			} else if (openElements.contains("author")
					&& openElements.contains("last-name")) {
				this.authorLastName = characters;
			}
		}

	}

	public void endDocument() {}

	/**
	 * Carries a success or error message to the Worker, which calls the MegaConverterHandler
	 * callbacks outside the conversion thread.
	 */
	class MegaConverterMainThreadHandler implements WorkerTask {

		public static final int MESSAGE_OPERATION_SUCCESS = 1;
		public static final int MESSAGE_OPERATION_ERROR = 2;

		private int messageType;
		private Exception error;

		public boolean run() {
			// Reads the outer running flag at delivery time, so nothing is reported after a
			// cancel.
			if (running) {
				if (this.messageType == MESSAGE_OPERATION_SUCCESS) {
					MegaConverter.this.handler
							.megaConverterOperationSuccess(MegaConverter.this.bookId);
				} else if (this.messageType == MESSAGE_OPERATION_ERROR) {
					MegaConverter.this.handler
							.megaConverterOperationError(this.error);
				}
			}
			return true;
		}

		public MegaConverterMainThreadHandler(int type, Exception ex) {
			this.messageType = type;
			this.error = ex;
		}
	}
}
