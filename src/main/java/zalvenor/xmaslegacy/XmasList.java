/*
 * Keeps an in-memory gift list of recipients and category names, computes spending statistics over
 * it, and saves or loads it as XML. The XML goes either to the app's internal files or to a gzip
 * file on external storage. Callers add and edit recipients, then call update() to refresh the
 * cached counts and totals that the getters and summary strings read. A category filter lives in a
 * static field, so every instance shares it. When the filter is set, sorting puts matching
 * recipients first and update() counts only those recipients. Output XML is built by hand from
 * encoded values and read back by a SAXXmas handler constructed around this list.
 */
package zalvenor.xmaslegacy;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import zalvenor.util.Encoder;
import zalvenor.xmaslist.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.SAXException;

public class XmasList {
	/**
	 * Default category names, ten entries, copied into the editable categories list by
	 * loadDefaultCategories(); a recipient's category is an index into that list.
	 */
	public static String[] CATEGORY_VALUES = {
		"Immediate Family", 
		"Extended Family", 
		"Friend",
		"Neighbor",
		"Teacher",
		"Not Used",
		"Not Used",
		"Not Used",
		"Not Used",
		"Not Used",		
	};

	public static String PASSWORD_DEFAULT = "";
	public static int MAX_RECIPIENTS_SIZE = 100;
	/**
	 * Sentinel index used by update() while no ready recipient has been chosen as the most
	 * expensive one.
	 */
	public static int NOT_RECIPIENT = -1;
	/**
	 * Value of categoryFilter meaning no filter; valid filters are category indexes from 0 upward,
	 * so -1 cannot collide with one.
	 */
	public static int NOT_FILTER = -1;
	/**
	 * Tag names written by saveXMLFile(Writer); the nesting there is root, then settings,
	 * categories, age ranges and recipients in that order.
	 */
	public static String XML_CATEGORY_VALUE_TAG = "category-value";
	public static String XML_CATEGORY_TAG = "category";
	public static String XML_CATEGORY_GROUP_TAG = "categories";
	public static String XML_AGERANGE_TAG = "agerange-value";
	public static String XML_AGERANGE_GROUP_TAG = "ageranges";
	public static String XML_TAG = "xmaslist";
	public static String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	public static String XML_SETTINGS_TAG = "settings";
	public static String XML_PASSWORD_TAG = "password";
	public static String XML_PASSWORD_VALUE_TAG = "password-value";
	public static String XML_ENCRYPTED_TAG = "encrypt";
	public static String EMPTY_NAME = "";

	/**
	 * Recipients in display order; the sort methods and the filter reorder this list in place, so
	 * indexes handed out earlier can point at a different recipient afterwards.
	 */
	private ArrayList<Recipient> recipients;
	private ArrayList<String> categories;
	private String password = PASSWORD_DEFAULT;

	// stats
	private int countReadyRecipients;
	/**
	 * Cached statistics, written only by update(); they keep old values until it runs again after
	 * edits.
	 */
	private int countWBudgetRecipients;
	private String nameExpensiveRecipient;
	private double currentlyWBudget;
	private double totalPlanned;
	private double totalSpending;

	Context mContext;

	static final Comparator<Recipient> NAME_ORDERASC = new Comparator<Recipient>() {
		public int compare(Recipient rec1, Recipient rec2) {
			return rec1.getName().toLowerCase(Locale.ENGLISH)
					.compareTo(rec2.getName().toLowerCase(Locale.ENGLISH));
		}
	};

	/**
	 * Static, so enabling a filter on one instance changes sorting and counting for every
	 * instance, and CATEGORY_FILTER can read it without an instance.
	 */
	static private int categoryFilter;
	
	/**
	 * Puts recipients whose category equals categoryFilter before all others and treats every
	 * other pair as equal; Collections.sort is stable, so each group keeps its prior relative
	 * order.
	 */
	static final Comparator<Recipient> CATEGORY_FILTER = 
		new Comparator<Recipient>() {
			public int compare(Recipient rec1, Recipient rec2) {
				return (rec1.getCategory() == categoryFilter
						&& rec2.getCategory() != categoryFilter) ? -1
						: (rec1.getCategory() != categoryFilter && rec2
								.getCategory() == categoryFilter) ? 1
								: 0;
			}
	};

	/**
	 * Subtracting category indexes gives ascending order, e.g. categories 3 and 1 give 2, so the
	 * second recipient sorts first.
	 */
	static final Comparator<Recipient> CATEGORY_ORDERASC = new Comparator<Recipient>() {
		public int compare(Recipient rec1, Recipient rec2) {
			return rec1.getCategory() - rec2.getCategory();
		}
	};

	static final Comparator<Recipient> AGE_ORDERASC = new Comparator<Recipient>() {
		public int compare(Recipient rec1, Recipient rec2) {
			return rec1.getAgeRange() - rec2.getAgeRange();
		}
	};

	/**
	 * Orders recipients that are not ready before ready ones; equal pairs return 0, keeping their
	 * previous order under the stable sort.
	 */
	static final Comparator<Recipient> NOTREADY_ORDERASC = new Comparator<Recipient>() {
		public int compare(Recipient rec1, Recipient rec2) {
			return (!rec1.isReady() && rec2.isReady()) ? -1
					: (rec1.isReady() && !rec2.isReady()) ? 1
							: 0;
		}
	};
	
	public XmasList(Context context) {
		recipients = new ArrayList<Recipient>();
		categories = new ArrayList<String>();
		loadDefaultCategories();
		// The context must be set before initAgeRanges(), which reads string resources through it.
		mContext = context;
		
		// Resetting the static filter here clears any filter left by an earlier instance.
		categoryFilter = NOT_FILTER;
		
		initAgeRanges();		
	}
	
	/**
	 * Fills the shared Recipient.AGE_RANGE labels from resources: indexes 0 to 4 from the
	 * age_female strings, 5 to 9 from the age_male strings.
	 */
	private void initAgeRanges() {
		Recipient.AGE_RANGE[0] = mContext.getResources().getString(R.string.age_female0);
		Recipient.AGE_RANGE[1] = mContext.getResources().getString(R.string.age_female1);
		Recipient.AGE_RANGE[2] = mContext.getResources().getString(R.string.age_female2);
		Recipient.AGE_RANGE[3] = mContext.getResources().getString(R.string.age_female3);
		Recipient.AGE_RANGE[4] = mContext.getResources().getString(R.string.age_female4);
		Recipient.AGE_RANGE[5] = mContext.getResources().getString(R.string.age_male0);
		Recipient.AGE_RANGE[6] = mContext.getResources().getString(R.string.age_male1);
		Recipient.AGE_RANGE[7] = mContext.getResources().getString(R.string.age_male2);
		Recipient.AGE_RANGE[8] = mContext.getResources().getString(R.string.age_male3);
		Recipient.AGE_RANGE[9] = mContext.getResources().getString(R.string.age_male4);		
	}

	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	private void loadDefaultCategories() {
		categories.clear();
		
		for (int i = 0; i < CATEGORY_VALUES.length; i++) {
			categories.add(CATEGORY_VALUES[i]);
		}
	}

	public int getCategoryCount() {
		return categories.size();
	}

	/**
	 * Returns a new array, so changing its elements does not alter the stored list.
	 */
	public String[] getCategories() {
		String[] lista = new String[categories.size()];
		categories.toArray(lista);
		return lista;
	}

	/**
	 * Replaces every category; the new count can differ from ten, and enableFilter() bounds-checks
	 * against the current count.
	 */
	public void setCategories(String scategories[]) {
		categories.clear();
		for (int i = 0; i < scategories.length; i++) {
			categories.add(scategories[i]);
		}
	}

	/**
	 * Removing then inserting at the same index keeps the position, e.g. index 2 in [A,B,C,D]
	 * becomes [A,B,X,D]; an out-of-range index throws from remove().
	 */
	public void editCategory(int index, String value) {
		categories.remove(index);
		categories.add(index, value);
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	/**
	 * The new recipient is appended at the end and returned so the caller can fill it in place.
	 */
	public Recipient addRecipient() {
		Recipient recipient = new Recipient();
		recipients.add(recipient);

		return recipient;
	}

	public Recipient getRecipient(int index) {
		return recipients.get(index);
	}

	public int getCountReadyRecipients() {
		return countReadyRecipients;
	}

	public int getCountWBudgetRecipients() {
		return countWBudgetRecipients;
	}
	
	public String getNameExpensiveRecipient() {
		return nameExpensiveRecipient;
	}

	public double getTotalPlanned() {
		return totalPlanned;
	}

	public double getTotalSpending() {
		return totalSpending;
	}

	public double getCurrentlyWBudget() {
		return currentlyWBudget;
	}

	public int getRecipientsCount() {
		return recipients.size();
	}

	/**
	 * Does not touch the filter or the cached statistics; those stay until disableFilter() or
	 * update() is called.
	 */
	public void clearAll() {
		recipients.clear();
		categories.clear();
		loadDefaultCategories();
		password = PASSWORD_DEFAULT;
	}

	/**
	 * Out-of-range positions are ignored without error.
	 */
	public void deleteRecipient(int pos) {
		if ((pos >= 0) && (pos < recipients.size())) {
			recipients.remove(pos);
		}
	}

	/**
	 * Uses the ready count cached by the last update(); with 8 recipients in the filtered category
	 * and 3 ready, this returns "5/8".
	 */
	public String stillToBuy() {
		int total = getRecipientsCount(); 
		if (isFilterOn()) {
			total = getFilterCount(); 
		}
		return Integer.toString(total - this.getCountReadyRecipients())
				+ "/" + Integer.toString(total);
	}

	/**
	 * Ready recipients minus those spending within budget, over all ready ones; 3 ready with 2
	 * within budget gives "1/3".
	 */
	public String overBudget() {
		return Integer.toString(this.getCountReadyRecipients() - this.getCountWBudgetRecipients())
				+ "/" + Integer.toString(this.getCountReadyRecipients());
	}
	
	/**
	 * Re-sorts so matching recipients come first again, for example after adds or other sorts
	 * broke the grouping; does nothing when no filter is set.
	 */
	public void filterList() {		
		if (isFilterOn()) {
			Collections.sort(recipients, CATEGORY_FILTER);
		}
	}
	
	public String getFilterCategory() {
		return ((categoryFilter >= 0) ? 
				categories.get(categoryFilter) : "");
	}

	public int getFilter() {
		return categoryFilter;
	}
	
	/**
	 * The filter is cleared first, so an out-of-range category, e.g. 10 with ten categories,
	 * leaves filtering off instead of keeping the old value.
	 */
	public void enableFilter(int category) {
		categoryFilter = NOT_FILTER;
		if ((category >= 0) && (category < getCategoryCount())) {
			categoryFilter = category;
			Collections.sort(recipients, CATEGORY_FILTER);
		}
	}
	
	public void disableFilter() {
		categoryFilter = NOT_FILTER;
	}
	
	public boolean isFilterOn() {
		return (categoryFilter != NOT_FILTER);
	}
	
	public int getFilterCount() {
		int size = 0;
		for (Recipient rec : recipients) {
			if (rec.getCategory() == categoryFilter) size++;
		}
		return size;
	}

	/**
	 * Recomputes every cached statistic in one pass. When a filter is set, only recipients in that
	 * category count toward the statistics.
	 */
	public void update() {
		double uwbudget = 0.0;
		int ucountReady = 0;
		int ucountWBudget = 0;
		int uexpensive = NOT_RECIPIENT;
		double utotalPlanned = 0.0;
		double utotalSpending = 0.0;
		double maxspending = 0.0;

		for (int i = 0; i < recipients.size(); i++) {
			Recipient recipient = recipients.get(i);
			// Each recipient is refreshed before the filter check, so filtered-out recipients are
			// still updated.
			recipient.update();
			// if filter is on, skip non category values
			if (isFilterOn() && 
					(recipient.getCategory() != categoryFilter))
				continue;
			
			if (recipient.isReady()) {
				ucountReady++;
				// Equal actual and budget counts as within budget.
				if (recipient.getActual() <= recipient.getBudget()) {
					ucountWBudget++;
				}
				// Sums budget minus actual over ready recipients only; overspending makes the
				// terms negative, e.g. 50-70 adds -20.
				uwbudget = uwbudget + recipient.getBudget()
						- recipient.getActual();
				// The <= comparison lets a later recipient win a tie, and it lets a ready
				// recipient with a max of 0 be chosen. For example, maxima 20 at index 0 and 20 at
				// index 2 select index 2.
				if (maxspending <= recipient.getMaxactual()) {
					uexpensive = i;
					maxspending = recipient.getMaxactual();
				}
			}
			// Totals include recipients that are not ready, unlike the ready-only figures above.
			utotalPlanned += recipient.getBudget();
			utotalSpending += recipient.getActual();
		}

		currentlyWBudget = uwbudget;
		countReadyRecipients = ucountReady;
		countWBudgetRecipients = ucountWBudget;
		totalPlanned = utotalPlanned;
		totalSpending = utotalSpending;

		if (uexpensive >= 0) {
			nameExpensiveRecipient = recipients.get(uexpensive).getName();
		} else {
			nameExpensiveRecipient = XmasList.EMPTY_NAME;
		}
	}

	/**
	 * Returns true only when the internal file exists and parsing completes; every other outcome
	 * prints the exception and returns false.
	 */
	public boolean loadXMLFile() {
		
		try {
			String filename = mContext.getResources().getString(R.string.filename);
			File root = mContext.getFilesDir();
		    if(root.canRead()) {
		        File sdfile = new File(root, filename);
		        if (sdfile.exists()) {
					// Existing data is cleared before parsing, so the handler fills an empty list
					// with default categories and password. If the parse then fails, the data held
					// before the call is not restored.
					clearAll();
					FileReader filereader = new FileReader(sdfile);
					try {
						SAXXmas handler = new SAXXmas(this);
						Xml.parse(filereader, handler);
					} finally {
						// The reader is closed whether or not parsing throws; the exception still
						// reaches the catch blocks below.
						filereader.close();
					}
					return true;
		        }
		    }
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the gzip file written by saveXMLFileSD from the app directory on external storage.
	 * Unlike loadXMLFile, exceptions propagate to the caller. It returns false when storage is
	 * unreadable or the file is absent.
	 */
	public boolean loadXMLFileSD(String filename) throws FileNotFoundException, IOException, SAXException {
		
		File root = Environment.getExternalStorageDirectory();
		String dirname = mContext.getResources().getString(R.string.filedir);
		File sddir = new File (root, dirname);

	    if(root.canRead()) {
	        File sdfile = new File(sddir, filename);

	        if (sdfile.exists()) {
				clearAll();
				GZIPInputStream gzstream = new GZIPInputStream(
						new FileInputStream(sdfile.getAbsolutePath()));		        
				try {
					SAXXmas handler = new SAXXmas(this);
					// The stream is decoded as UTF-8 explicitly, since a byte stream carries no
					// charset.
					Xml.parse(gzstream, Xml.Encoding.UTF_8, handler);
				} finally {
					gzstream.close();
				}
				return true;
	        }
	    }
		return false;
	}

	
	/**
	 * Builds the whole document in memory and writes it with one append. The writer is neither
	 * flushed nor closed here, so the caller owns it.
	 */
	public void saveXMLFile(Writer output) throws IOException {
		StringBuilder contents = new StringBuilder();

        // header
		contents.append(XML_HEAD);
		// root
		contents.append("<" + XML_TAG + ">");

			// settings
			contents.append("<" + XML_SETTINGS_TAG + ">");
				// Encrypt
				contents.append("<" + XML_ENCRYPTED_TAG + ">");
				contents.append(Encoder.encode(""));
				contents.append("</" + XML_ENCRYPTED_TAG + ">");
				
				// Password
				contents.append("<" + XML_PASSWORD_VALUE_TAG + ">");
				// Values pass through Encoder.encode before being placed between tags.
				contents.append(Encoder.encode(getPassword()));
				contents.append("</" + XML_PASSWORD_VALUE_TAG + ">");
			contents.append("</" + XML_SETTINGS_TAG + ">");

			// categories
			contents.append("<" + XML_CATEGORY_GROUP_TAG + ">");
				for (int i = 0; i < getCategoryCount(); i++) {
					contents.append("<" + XML_CATEGORY_VALUE_TAG + ">");
					contents.append(Encoder.encode(getCategory(i)));
					contents.append("</" + XML_CATEGORY_VALUE_TAG + ">");
				}
			contents.append("</" + XML_CATEGORY_GROUP_TAG + ">");

			// age ranges
			contents.append("<" + XML_AGERANGE_GROUP_TAG + ">");
			// All Recipient.AGE_RANGE labels are written, not only those read in initAgeRanges().
			for (int i = 0; i < Recipient.AGE_RANGE.length; i++) {
			contents.append("<" + XML_AGERANGE_TAG + ">");
			contents.append(Encoder.encode(Recipient.AGE_RANGE[i]));
			contents.append("</" + XML_AGERANGE_TAG + ">");
			}
			contents.append("</" + XML_AGERANGE_GROUP_TAG + ">");

			// recipients
			contents.append("<" + Recipient.XML_GROUP_TAG + ">");
			for (int i = 0; i < getRecipientsCount(); i++) {
				// Each recipient appends its own XML fragment to the same builder.
				getRecipient(i).addXML(contents);
			}
			contents.append("</" + Recipient.XML_GROUP_TAG + ">");
		// end root
		contents.append("</" + XML_TAG + ">");

		output.append(contents.toString());
	}

	/**
	 * Writes the XML to the internal file, replacing any earlier contents. It returns false only
	 * when an IOException is thrown.
	 */
	public boolean saveXMLFile() {
		String filename = mContext.getResources().getString(R.string.filename);
		
		File root = mContext.getFilesDir();

	    try {
		    if(root.canWrite()) {
		    	File sdfile = new File(root, filename);

				Writer output = new BufferedWriter(new FileWriter(sdfile), 8192);
				try {
					saveXMLFile(output);
			    } finally {
				      // Flushing before close makes the buffered 8192-character block reach the
				      // file even when saveXMLFile throws.
				      output.flush();
				      output.close();
				}		        
		    }
	    } catch (IOException e) {
	    	return false;
	    }	    
	    return true;
	}

	/**
	 * Same XML as the internal save, but gzip-compressed into the app directory on external
	 * storage.
	 */
	public boolean saveXMLFileSD(String filename) {
		File root = Environment.getExternalStorageDirectory();
		String dirname = mContext.getResources().getString(R.string.filedir);
		File sddir = new File (root, dirname);

		// The directory is created before the file is opened, since FileOutputStream cannot create
		// missing parent directories.
		sddir.mkdirs();

	    try {
		    if(root.canWrite()) {
		    	File sdfile = new File(sddir, filename);

				Writer output = new BufferedWriter(
						new OutputStreamWriter(
						  new GZIPOutputStream(
						    new FileOutputStream(sdfile)
						  )
					), 8192);
				try {
					saveXMLFile(output);
			    } finally {
				      output.flush();
				      // Closing the outer writer closes the whole chain, which finishes the gzip
				      // stream so its trailer is written.
				      output.close();
				}		        
		    }
	    } catch (IOException e) {
	    	return false;
	    }	    
	    return true;
	}

	public void orderByName() {
		Collections.sort(recipients, NAME_ORDERASC);
	}

	public void orderByCategory() {
		Collections.sort(recipients, CATEGORY_ORDERASC);
	}

	public void orderByAgeRange() {
		Collections.sort(recipients, AGE_ORDERASC);
	}

	/**
	 * update() runs first so each recipient's ready flag is refreshed before the sort compares it.
	 */
	public void orderByNotReady() {
		update();
		Collections.sort(recipients, NOTREADY_ORDERASC);
	}

	/**
	 * Produces a plain-text report: the summary first, then for each recipient a header line
	 * between dividers followed by one tab-separated line per gift.
	 */
	public String getPrintList() {
		String tab = " \t";
		String inittab = "   ";
		String newline = "\n";
		String divisor = "---------------------------------------------------------------------------";

		// Print Summary
		StringBuilder contents = new StringBuilder();
		// getSummaryInfo() calls update(), so recipients are refreshed before the detail loop
		// reads their flags.
		contents.append(getSummaryInfo() + newline);

		// Print details
		for (int i = 0; i < getRecipientsCount(); i++) {
			contents.append(divisor + newline);
			Recipient recipient = getRecipient(i);
			String header = recipient.getName();
			header += (tab + "budget: " + Double.toString(recipient.getBudget()));
			header += (tab + "actual: " + Double.toString(recipient.getActual()));
			if (recipient.isReady()) {
				header += (tab + "Ready");
			} else {
				header += (tab + "Not_Ready");
			}
			if (recipient.isShip()) {
				header += (tab + "Ship");
			}
			
			contents.append(header + newline + divisor + newline);

			// gifts
			for (int j = 0; j < recipient.getGiftCount(); j++) {
				Gift gift = recipient.getGift(j);
				String detail = inittab + gift.getName();
				detail += (tab + gift.getDescription());
				detail += (tab + "cost: " + gift.getEstimatedCost());
				detail += (tab + "actual: " + gift.getActualCost());
				if (gift.isReady()) {
					detail += (tab + "Actual_Gift");
				} else {
					detail += (tab + "Planned_Gift");
				}

				contents.append(detail + newline);
			}
		}

		return contents.toString();
	}

	/**
	 * Totals are cast to int, which truncates, e.g. 149.99 prints as 149. The counts follow the
	 * current filter, because update() applies it.
	 */
	public String getSummaryInfo() {

		update();

		return "SUMMARY\n" + "Budget: "
				+ Integer.toString((int) getTotalPlanned()) + " | "
				+ "Actual: "
				+ Integer.toString((int) getTotalSpending()) + "\n"
				+ "People still to buy for: " + stillToBuy()
				+ "\n" + "Recipients over budget: "
				+ overBudget() + "\n" + "Most Expensive gift for: "
				+ getNameExpensiveRecipient();
	}

	/**
	 * Writes a CSV of every gift to external storage and returns the file name on success. It
	 * returns null when storage is not writable or writing fails.
	 */
	public String writeListExternal() {
		String result = null;
		String filename = mContext.getResources().getString(R.string.filemail);
		
	    try {
		    File root = Environment.getExternalStorageDirectory();
			    if(root.canWrite()) {
		      File sdfile = new File(root, filename);
		
			Writer output = new BufferedWriter(new FileWriter(sdfile));
				try {
					String separator = ",";
					String newline = "\n";
					String header = "Recipient"+separator+"Gift"+separator+"Description"+separator+"Estimated"+separator+"Actual"+
							separator+"Ready"+separator+"Ship"+separator+"Wrap";
					output.append(header);
					output.append(newline);
					
					for (int i = 0; i < getRecipientsCount(); i++) {
						Recipient recipient = getRecipient(i);
						
						for (int j = 0; j < recipient.getGiftCount(); j++) {
							Gift gift = recipient.getGift(j);
							// One row per gift, so recipients without gifts produce no rows. Text
							// fields go through escapeCsv, which quotes values containing commas,
							// quotes or line breaks. Numbers and booleans are written as is.
							String detail = StringEscapeUtils.escapeCsv(recipient.getName())+separator+
									StringEscapeUtils.escapeCsv(gift.getName())+separator+
									StringEscapeUtils.escapeCsv(gift.getDescription())+separator+
									Double.toString(gift.getEstimatedCost())+separator+Double.toString(gift.getActualCost())+
									separator+Boolean.toString(gift.isReady())+separator+
									Boolean.toString(recipient.isShip())+separator+Boolean.toString(gift.isWrap());
							output.append(detail);
							output.append(newline);
						}
					}
					// Set only after every row has been appended, so a failure part way leaves
					// null.
					result = filename;
			    } finally {
				      output.flush();
				      output.close();
				}		        
		    }
	    } catch (IOException e) {
	    }	    
	    
	    return result;
	}


	/**
	 * Removes the CSV file made by writeListExternal, if present and storage is writable.
	 */
	public void deleteListExternal()  {
		String filename = mContext.getResources().getString(R.string.filemail);
	    File root = Environment.getExternalStorageDirectory();
	    if(root.canWrite()) {
	      File sdfile = new File(root, filename);
	      if (sdfile.exists()) 
				try {
					sdfile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
	      }	    
	}

	/**
	 * Only MEDIA_MOUNTED counts, so read-only storage reports false.
	 */
	public static boolean isSDCardEnabled() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    return true;
		}
	    return false;
	}
	
	/**
	 * Moves the gzip copy from external storage into the internal file. The external file is
	 * deleted only after the load ran without an exception and the save succeeded, so a failed
	 * load or save keeps it.
	 */
	public void upgradeInfo() {
	    if (isSDCardEnabled()) {
	    	File root = Environment.getExternalStorageDirectory();
	    	String dirname = mContext.getResources().getString(R.string.filedir);
	    	File sddir = new File (root, dirname);
	    	String filename = mContext.getResources().getString(R.string.filenamesd);
		    if(root.canRead()) {
		          File sdfile = new File(sddir, filename);
		          if (sdfile.exists()) {
		        	 try {
						// Loading replaces the in-memory list through clearAll() before
						// saveXMLFile() writes it to the internal file.
						loadXMLFileSD(filename);
						if (saveXMLFile())
							sdfile.delete();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					}
		          }
		    }
	    }
	    
	}
}
