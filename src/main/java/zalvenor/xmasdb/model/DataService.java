/*
 * Keeps the app's shopping data in memory as a single shared instance and loads and saves it
 * through one SQLite database: recipients with their gifts, owners, stores, named constants and
 * cached UPC products. Callers call startDatabase first, then the DBLoad methods, which clear and
 * refill the in-memory lists and map from query cursors. The DBSave and DBRemove methods each run
 * in their own transaction and pass the work to private helpers that build ContentValues or run
 * queries. The password and category lookups read only the constants map, so it must be loaded
 * before they are used. The class also keeps UI state: the current recipient and gift, the chosen
 * option and action, and whether the list is filtered.
 */
package zalvenor.xmasdb.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import org.apache.commons.lang.StringEscapeUtils;

import zalvenor.inapp.Purchase;
import zalvenor.xmasdb.ConstantContract;
import zalvenor.xmasdb.GiftContract;
import zalvenor.xmasdb.OwnerContract;
import zalvenor.xmasdb.RecipientContract;
import zalvenor.xmasdb.StoreContract;
import zalvenor.xmasdb.UPCProductContract;
import zalvenor.xmasdb.XmasDbHelper;
import zalvenor.xmaslist.InappConnection;
import zalvenor.xmasservice.ServiceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataService {	
	/**
	 * Marker for a recipient with no birthday set.
	 */
	public static final int BIRTHDAY_NONE = 0;
	/**
	 * ID_NULL, ID_DEFAULTCONSTANT and NEWRECORD_ID all equal -1, so an id compared against any of
	 * them matches the same unsaved value.
	 */
	public static final long ID_NULL = -1L;
	public static final long ID_DEFAULTOWNER = 0L;
	public static final long ID_DEFAULTCONSTANT = -1L;
	public static final String DEFAULT_RECIPIENT_NAME = "Santa";	
	/**
	 * Every DBSave method checks an id against this value: an equal id means insert, any other id
	 * means update by _id.
	 */
	public static final long NEWRECORD_ID = -1;
	/**
	 * Gives one row per gift. Because of the LEFT OUTER JOIN, a recipient with no gifts still gets
	 * one row, with empty gift columns. The two CASE expressions turn the 0/1 ready and idea flags
	 * into labels. dbPrintedList reads the columns by position, 0 to 7, so their order must match
	 * the CSV header written there.
	 */
	public static final String QUERY_PRINT = "select R.name AS RECIPIENT, " +
					"G.name AS GIFT," +
					"G.description as DESCRIPTION, " +
					"G.budget AS BUDGET, " +
					"G.actual AS ACTUAL, " +
					"G.budget AS ESTIMATED, " +
					"CASE WHEN (G.ready==1) THEN 'Ready' ELSE 'Not Ready' END AS READY, " +
					"CASE WHEN (G.idea==1) THEN 'Idea' ELSE 'Gift' END AS TYPE "+
					 "from recipient" +
					" AS R LEFT OUTER JOIN gift" +
					" AS G ON R._id = G.recipient";

	/**
	 * Sorts in descending order of each recipient's most expensive gift. Example: for rec1=50 and
	 * rec2=20, Double.compare(20, 50) is -1, so the recipient at 50 comes first.
	 */
	static final Comparator<Recipient> MOSTEXPENSIVE_COMPARATOR = new Comparator<Recipient>(){
        public int compare(Recipient rec1, Recipient rec2){
            return Double.compare(rec2.getMostExpensiveGift(), rec1.getMostExpensiveGift());
        }
    };
	
	/**
	 * Lazily created singleton, read and set only inside the synchronized getInstance.
	 */
	private static DataService instance = null;	
	private InappConnection inappConnection;
	/**
	 * Matters only when a password is set; isAuthenticated ignores this flag otherwise.
	 */
	private boolean authenticated = false;
	private int optionSelected = 0;
	/**
	 * Copy-on-write, so code looping over recipients is not disturbed by the reloads and re-sorts
	 * that clear and refill it.
	 */
	private CopyOnWriteArrayList<Recipient> recipients;
	private ArrayList<Owner> owners;
	private ArrayList<Store> stores;
	private Recipient currentRecipient = null; 
	private Gift currentGift = null;
	private SQLiteDatabase database = null;
	private XmasDbHelper dbHelper;
	/**
	 * Set only by dbInsertRecipient. DBSaveRecipient reads it right after the insert to give the
	 * new recipient its row id.
	 */
	private long lastInsertedID;
	/**
	 * Maps a key such as CATEGORY_0 or PASSWORD_VAL to its stored constant. It is filled only by
	 * dbFillConstants.
	 */
	private Map<String, XmasConstant> constants;
	private ServiceAction action;
	private String printedList;
	/**
	 * True after DBLoadFilterRecipients. Set back to false by a full load or a sorted load.
	 */
	private boolean filteredList;
	private Purchase lastPurchased;
	
	/**
	 * Synchronized so that two threads asking at the same time cannot each create an instance.
	 */
	public static synchronized DataService getInstance(){
		if(instance == null)
			instance = new DataService();
		return instance;
	}
	
	private DataService(){
		initialize();
	}
	
	/**
	 * Creates empty caches and sets database to null, so isConnected reports false until
	 * startDatabase runs.
	 */
	protected void initialize(){
		constants = new HashMap<String, XmasConstant>();		
		recipients = new CopyOnWriteArrayList<Recipient>();
		owners = new ArrayList<Owner>();		
		stores = new ArrayList<Store>();
		database = null;
		lastInsertedID = NEWRECORD_ID;
		filteredList = false;
	}	
	
	/**
	 * The database has to be open before DBInitConstants, which queries it. This method writes any
	 * missing default constants but does not fill the in-memory map; DBLoadAllConstants does that.
	 */
	public void startDatabase(Context ctx){		
		dbHelper = XmasDbHelper.getInstance(ctx);		
		database = dbHelper.getWritableDatabase();
		DBInitConstants(ctx);
	}
	
	public boolean isConnected(){
		return database != null;
	}
	
	
	/**
	 * When currentRecipient is no longer in the list, which happens after a reload because the
	 * list then holds new objects, this swaps in the list entry with the same id. If no entry
	 * matches, the old object is returned.
	 */
	public Recipient getCurrentRecipient() {
		if(!recipients.contains(currentRecipient))
		for(Recipient rec : recipients)			{
			if (rec.getId() == currentRecipient.getId())
				currentRecipient = rec;
		}
		return currentRecipient;
	}	

	public Gift getCurrentGift() {
		return currentGift;
	}

	public void setCurrentGift(Gift currentGift) {
		this.currentGift = currentGift;
	}

	public ServiceAction getAction() {
		return action;
	}

	public void setAction(ServiceAction action) {
		this.action = action;
	}

	public void setCurrentRecipient(Recipient currentRecipient) {
		this.currentRecipient = currentRecipient;
	}	

	public Purchase getLastPurchased() {
		return lastPurchased;
	}

	public void setLastPurchased(Purchase lastPurchased) {
		this.lastPurchased = lastPurchased;
	}

	public boolean isFilteredList() {
		return filteredList;
	}	

	public String getPrintedList() {
		return printedList;
	}

	/**
	 * Returns a snapshot array, so later reloads do not change an array already handed out.
	 */
	public Recipient[] getRecipients() {
		Recipient[] list = new Recipient[recipients.size()];
		recipients.toArray(list);
		return list;
	}
	
	public Owner[] getOwners() {
		Owner[] list = new Owner[owners.size()];
		owners.toArray(list);
		return list;
	}
	
	public Store[] getStores() {
		Store[] list = new Store[stores.size()];
		stores.toArray(list);
		return list;
	}
	
	/**
	 * Starts from the default category names and replaces each entry i that has a stored
	 * CATEGORY_i constant. Example: a stored CATEGORY_2 replaces the third default name.
	 */
	public String[] getCategories(Context ctx){
		String[] categories = ServiceUtils.getCategories(ctx);
		for(int i = 0; i < categories.length; i++){
			String key = "CATEGORY_" + i;
			if(constants.containsKey(key)){
				categories[i] = constants.get(key).getValue();
			}
		}
		return categories;
	}
	
	/**
	 * Returns null when the key is absent from the map, including before the constants are loaded.
	 */
	public String getValueForKey(String key){
		return constants.containsKey(key) ? constants.get(key).getValue() : null;
	}
	
	/**
	 * An empty stored password, the value DBInitConstants writes, means no password protection.
	 */
	public boolean isPasswordEnabled(){
		
		XmasConstant xconpwd = constants.get("PASSWORD_VAL");		
		return xconpwd.getValue().length() > 0;
	}
	
	/**
	 * Exact, case-sensitive match against the stored value. A failed attempt leaves the
	 * authenticated flag as it was.
	 */
	public boolean authenticate(String value){
		boolean res = false;
		XmasConstant xconpwd = constants.get("PASSWORD_VAL");
		if(xconpwd.getValue().equals(value)){
			authenticated = true;
			res = true;
		}
		return res;
	}
	
	public String getEmail(){
		XmasConstant xconemail = constants.get("PASSWORD_EMAIL");
		return xconemail.getValue();
	}
	
	public String getPassword(){
		XmasConstant xconpwd = constants.get("PASSWORD_VAL");
		return xconpwd.getValue();
	}
	
	/**
	 * Totals the budget and actual spending over a snapshot of the recipients, counting how many
	 * are over budget and how many have no ready gift.
	 */
	public Summary getSummary(){
		//Get all recipients and build the summary
		Summary summary = new Summary();
		try{
			Recipient[] recs = getRecipients();
			summary.setRecipientCount(recs.length);
			for(Recipient rec : recs){
				double budget = rec.getBudget();
				double actual = rec.getTotalActual();
				summary.addBudget(budget);				
				summary.addActual(actual);
				// Only a strictly greater actual counts as over budget. Example: budget 100 and
				// actual 100 is not counted.
				if (budget < actual){
					summary.incOverBudgetRecipientCount();
				}
				if(rec.getTotalReadyGifts() == 0){
					summary.incStillToBuyRecipientCount();
				}
				//Check the most expensive gift
				
				if(summary.getMostExpensive() != null){
					// Strict greater-than, so on a tie the recipient met first stays the most
					// expensive.
					if(rec.getMostExpensiveGift() > summary.getMostExpensive().getMostExpensiveGift()){
						summary.setMostExpensive(rec);
					}
				}
				else{
					summary.setMostExpensive(rec);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// Any failure throws away the partial totals and returns an empty summary instead.
			summary = new Summary();
		}
		return summary;
	}

	public int getOptionSelected() {
		return optionSelected;
	}

	public void setOptionSelected(int optionSelected) {
		this.optionSelected = optionSelected;
	}
	
	public boolean isAuthenticated(){
		// With no password set this always returns true, whatever the flag says.
		return isPasswordEnabled() ? authenticated : true;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public InappConnection getInappConnection() {
		return inappConnection;
	}

	public void setInappConnection(InappConnection inappConnection) {
		this.inappConnection = inappConnection;
	}

	/**
	 * Seeds default constants only for groups that have no row at all: one CATEGORY_i row per
	 * default category, and empty PASSWORD_VAL and PASSWORD_EMAIL rows. Rows that already exist
	 * are never overwritten, so names the user has changed survive restarts.
	 */
	public void DBInitConstants(final Context ctx){
		//Check for categories
		if(dbHasCategories() == 0){
			//Since we don't have them on the database we'll initialize them from the
			//default categories
			String[] categories = ServiceUtils.getCategories(ctx);
			for(int i = 0; i < categories.length; i++){
				XmasConstant xcon = new XmasConstant("CATEGORY_" + i);
				xcon.setValue(categories[i]);				
				DBSaveXmasConstant(xcon);
			}
		}
		if(dbHasPassword() == 0){
			//Initialize the password
			XmasConstant xcon = new XmasConstant("PASSWORD_VAL");
			xcon.setValue("");
			DBSaveXmasConstant(xcon);
			
			XmasConstant xcon1 = new XmasConstant("PASSWORD_EMAIL");
			xcon1.setValue("");
			DBSaveXmasConstant(xcon1);
		}
	}
	
	/*
	 * Database core services, they connect to database and execute the action wanted.
	 */
	
	public void DBLoadAllRecipients(){
		filteredList = false;
		dbFillRecipients(null, null);
		for(Recipient rec : recipients){
			DBLoadGiftsToRecipient(rec);
		}
	}
	
	public void DBLoadGiftsToRecipient(final Recipient rec){
		// A recipient that has not been saved has no rows to match, so the query is skipped and
		// its in-memory gifts are kept.
		if(rec.getId() != NEWRECORD_ID){
			dbLoadGiftsToRecipient(rec);		
		}
	}
	
	public void DBLoadAllConstants(){
		dbFillConstants();
	}
	
	public void DBLoadAllOwners(){
		dbFillOwners();
	}
	
	public void DBLoadAllStores(){
		dbFillStores();
	}
	
	/**
	 * Caches the CSV text in printedList, where getPrintedList reads it.
	 */
	public void DBGetPrintedList(){
		printedList = dbPrintedList().toString();
	}

	/**
	 * If anything throws, setTransactionSuccessful is never reached, so endTransaction rolls back.
	 * The error is only printed and the caller is not told.
	 */
	public void DBSaveRecipient(final Recipient recipient){		
	    try{
	        database.beginTransaction();
	        if(recipient.getId() == NEWRECORD_ID){
	        	dbInsertRecipient(recipient);	            
	            // SQLiteDatabase.insert returns the new row id, or -1 on failure. -1 equals
	            // NEWRECORD_ID, so a failed insert leaves the recipient marked as new.
	            recipient.setId(lastInsertedID);
	        }else{
	        	dbUpdateRecipient(recipient);	            
	        }
	        database.setTransactionSuccessful();
	 
	    }catch(final Exception e){
	        e.printStackTrace();
	    }finally{
	        database.endTransaction();	        
	    }
	}
	
	/**
	 * The gift's row is linked to the recipient's id, so the recipient needs to be saved first.
	 * The gift's in-memory id is left unchanged after an insert.
	 */
	public void DBSaveGift(final Recipient recipient, final Gift gift){
	    try{	
	        database.beginTransaction();
	        if(gift.getId() == NEWRECORD_ID){
	        	dbInsertGift(gift, recipient.getId());
	        }else{
	        	dbUpdateGift(gift);
	        }
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();   
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBSaveOwner(final Owner owner){
	    try{
	        database.beginTransaction();
	        if(owner.getId() == NEWRECORD_ID){
	        	dbInsertOwner(owner);
	        }else{
	        	dbUpdateOwner(owner);
	        }
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	        
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBSaveStore(final Store store){
	    try{
	        database.beginTransaction();
	        if(store.getId() == NEWRECORD_ID){
	        	dbInsertStore(store);
	        }else{
	        	dbUpdateStore(store);
	        }
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	        
	    }finally{
	        database.endTransaction();
	    }
	}
	
	/**
	 * Only updates a category whose constant is already in the map; an index with no loaded
	 * CATEGORY_ constant does nothing. The map is then reloaded so it matches the database.
	 */
	public void DBSaveCategory(int index, String value){
		XmasConstant xcon = constants.get("CATEGORY_" + index);
		if(xcon != null){
			xcon.setValue(value);
			DBSaveXmasConstant(xcon);
			DBLoadAllConstants();
		}
	}
	
	/**
	 * Both constants must already be loaded; if either is missing, nothing is saved. Both are
	 * written before the map is reloaded.
	 */
	public void DBSavePassword(String pwd, String email){
		XmasConstant xconpwd = constants.get("PASSWORD_VAL");
		XmasConstant xconemail = constants.get("PASSWORD_EMAIL");
		if(xconpwd != null && xconemail != null){
			xconpwd.setValue(pwd);
			DBSaveXmasConstant(xconpwd);
			xconemail.setValue(email);
			DBSaveXmasConstant(xconemail);
			DBLoadAllConstants();
		}
	}
	
	/**
	 * Chooses insert or update from the constant's id, but updates match on vkey rather than _id.
	 */
	public void DBSaveXmasConstant(XmasConstant constant){
	    try{
	        database.beginTransaction();
	        if(constant.getId() == NEWRECORD_ID){
	        	dbInsertConstant(constant.getKey(), constant.getValue());
	        }else{
	        	dbUpdateConstant(constant.getKey(), constant.getValue());
	        }
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	        
	    }finally{
	        database.endTransaction();
	    }
	}
	
	/**
	 * Stamps the product with the current time in whole seconds, the unit that the cleanup and
	 * last-hour queries compare against.
	 */
	public void DBInsertUPCProduct(UPCProduct upc){
	    try{
	        database.beginTransaction();
	        Calendar cal = Calendar.getInstance();
	        upc.setTimestamp(cal.getTimeInMillis()/1000);	        
        	dbInsertUPC(upc);
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	        
	    }finally{
	        database.endTransaction();
	    }
	}
	
	/**
	 * Gifts are deleted before their recipient in the same transaction, so either both deletions
	 * happen or neither does, and no gift is left pointing at a missing recipient.
	 */
	public void DBRemoveRecipient(Recipient rec){
	    try{
	        database.beginTransaction();	        
        	dbDeleteGiftsFromRecipient(rec);
        	dbDeleteRecipient(rec);
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	        
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBRemoveGift(Gift gift){
	    try{
	        database.beginTransaction();	        
        	dbDeleteGift(gift);	        	
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBRemoveAllGiftForRecipient(Recipient rec){
	    try{
	        database.beginTransaction();	        
        	dbDeleteGiftsFromRecipient(rec);
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	     
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBRemoveOwner(Owner owner){
	    try{
	        database.beginTransaction();	        
        	dbDeleteOwner(owner);
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	    
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBRemoveStore(Store store){
	    try{
	        database.beginTransaction();	        
        	dbDeleteStore(store);
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	    
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBRemoveXmasConstant(XmasConstant constant){
	    try{
	        database.beginTransaction();	        
	        dbDeleteConstant(constant.getKey());
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	    
	    }finally{
	        database.endTransaction();
	    }
	}
	
	/**
	 * Deletes cached products whose timestamp is more than 24 hours before now, comparing in
	 * seconds.
	 */
	public void DBCleanUPCProducts(){
	    try{
	        database.beginTransaction();	        
	        Calendar cal = Calendar.getInstance();
	        cal.add(Calendar.HOUR, -24);	        
	        dbDeleteUPCProducts(Long.toString(cal.getTimeInMillis()/1000));
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	    
	    }finally{
	        database.endTransaction();
	    }
	}
	
	/**
	 * Deletes all gifts and recipients. Owners, stores, constants and UPC products are kept.
	 */
	public void DBClearAll(){
	    try{
	        database.beginTransaction();	                
	        dbClearAll();
	        database.setTransactionSuccessful();
	    }catch(final Exception e){
	        e.printStackTrace();	    
	    }finally{
	        database.endTransaction();
	    }
	}
	
	public void DBLoadFilterRecipients(Filter filter){
		filteredList = true;
		// The filter string goes straight into the WHERE clause, with no arguments bound.
		dbFillRecipients(filter.getFilterString(), null);
		for(Recipient rec : recipients){
			DBLoadGiftsToRecipient(rec);
		}
	}
	
	/**
	 * The SQL sort is applied first. For GIFT the order is then rebuilt in memory, because it
	 * depends on loaded gifts and not on a recipient column.
	 */
	public void DBLoadSortRecipients(SortRecipient sort){
		filteredList = false;
		dbFillRecipients(null, sort.getSort());
		for(Recipient rec : recipients){
			DBLoadGiftsToRecipient(rec);
		}
		//Sorting by most expensive gift is done in memory.
		if(sort == SortRecipient.GIFT){
			ArrayList<Recipient> arraylist =  new ArrayList<Recipient>(Arrays.asList(getRecipients()));			
			Collections.sort(arraylist, MOSTEXPENSIVE_COMPARATOR);
			// clear and addAll are two separate steps, so between them a reader can see an empty
			// list.
			recipients.clear();
			recipients.addAll(arraylist);
		}
	}
	
	/**
	 * Tags a product found in the local cache with the provider "Database", so callers can tell
	 * where it came from. Returns null when no row has the code.
	 */
	public UPCProduct DBFindUPCProductByCode(String upc){
		UPCProduct product = dbFindUPCProduct(upc);
		if(product != null){
			product.setProvider("Database");
		}
		return product;
	}
	
	/**
	 * Counts cached products stamped within the last 60 minutes. Example: at 10:00 the cutoff is
	 * 09:00 in epoch seconds, and only rows after it count.
	 */
	public int DBCountLastHourScanners(){
		Calendar cal = Calendar.getInstance();		
		cal.add(Calendar.MINUTE, -60);
		return dbCountLastHourScanner(Long.toString(cal.getTimeInMillis()/1000));
	}
	
	/*
	 * Database private services, run from other database services and make only database calls.
	 */
	
	private ContentValues getContentFromGift(final Gift gift){
		final ContentValues values = new ContentValues();
        values.put("name", gift.getName());
        values.put("description", gift.getDescription());
        values.put("budget", gift.getBudget());
        values.put("actual", gift.getActual());
        values.put("quantity", gift.getQuantity());
        // Booleans are stored as integers. The query methods turn them back with
        // DBUtils.booleanFromInt.
        values.put("wrap", DBUtils.integerFromBoolean(gift.isWrap()));
        values.put("ready", DBUtils.integerFromBoolean(gift.isReady()));
        values.put("idea", DBUtils.integerFromBoolean(gift.isIdea()));
        values.put("store", gift.getStore());
        values.put("owner", gift.getOwner());
        return values;
	}
	
	private ContentValues getContentFromRecipient(final Recipient rec){
		final ContentValues values = new ContentValues();
        values.put("name", rec.getName());
        values.put("agerange", rec.getAgerange());
        values.put("budget", rec.getBudget());
        values.put("ship", DBUtils.integerFromBoolean(rec.isShip()));
        values.put("category", rec.getCategory());
        values.put("gender", rec.getGender());
        values.put("birthday", rec.getBirthday());
        return values;
	}
	
	private ContentValues getContentFromOwner(final Owner owner){
		final ContentValues values = new ContentValues();
        values.put("name", owner.getName());
        return values;
	}
	
	private ContentValues getContentFromConstant(final String key, final String value){
		final ContentValues values = new ContentValues();
        values.put("vkey", key);
        values.put("value", value);
        return values;
	}
	
	private ContentValues getContentFromStore(final Store store){
		final ContentValues values = new ContentValues();
        values.put("name", store.getName());
        values.put("lat", store.getLat());
        values.put("lon", store.getLon());
        return values;
	}
	
	private ContentValues getContentFromUPCProduct(final UPCProduct upc){
		final ContentValues values = new ContentValues();
        values.put("upccode", upc.getCode());
        values.put("name", upc.getName());
        values.put("description", upc.getDescription());
        values.put("price", upc.getPrice());
        values.put("timestamp", upc.getTimestamp());
        return values;
	}
	
	private void dbInsertGift(final Gift gift, long recipientid){
		final ContentValues values = getContentFromGift(gift);		
        // The recipient foreign key is added only on insert. Updates build values without it, so a
        // gift never moves to another recipient.
        values.put("recipient", recipientid);
        database.insert("gift", null, values);
	}
	
	private void dbInsertRecipient(final Recipient recipient){
		final ContentValues values = getContentFromRecipient(recipient);     
        // Keeps the returned row id for DBSaveRecipient to read.
        lastInsertedID = database.insert("recipient", null, values);	        
	}
	
	private void dbInsertOwner(final Owner owner){
		final ContentValues values = getContentFromOwner(owner);           
        database.insert("owner", null, values);
	}
	
	private void dbInsertStore(final Store store){
		final ContentValues values = getContentFromStore(store);           
        database.insert("store", null, values);
	}
	
	private void dbInsertConstant(final String key, final String value){
		final ContentValues values = getContentFromConstant(key, value);           
        database.insert("constant", null, values);
	}
	
	private void dbInsertUPC(final UPCProduct upc){
		final ContentValues values = getContentFromUPCProduct(upc);           
        database.insert("upcproduct", null, values);
	}
	
	//Delete methods
	
	private void dbDeleteGift(Gift gift)	{
		database.delete("gift", "_id = ?", 
        				new String[]{String.valueOf(gift.getId())});
	}
	
	private void dbDeleteGiftsFromRecipient(Recipient rec)	{
		database.delete("gift", "recipient = ?", 
        				new String[]{String.valueOf(rec.getId())});
	}
	
	private void dbDeleteRecipient(final Recipient recipient){
		database.delete("recipient", "_id = ?", 
			    		new String[]{String.valueOf(recipient.getId())});
	}
	
	private void dbDeleteStore(final Store store){
		database.delete("store", "_id = ?", 
			    		new String[]{String.valueOf(store.getId())});
	}
	
	private void dbDeleteOwner(final Owner owner){
		database.delete("owner", "_id = ?", 
			    		new String[]{String.valueOf(owner.getId())});
	}
	
	/**
	 * Constants are deleted by key, not by id.
	 */
	private void dbDeleteConstant(final String key){
		database.delete("constant", "vkey = ?", 
			    		new String[]{key});
	}
	
	/**
	 * Strict less-than on epoch seconds, so a row exactly at the cutoff is kept.
	 */
	private void dbDeleteUPCProducts(final String timestamp){
		database.delete("upcproduct", "timestamp < ?", 
			    		new String[]{timestamp});
	}
	
	/**
	 * Gifts are deleted first, as in DBRemoveRecipient.
	 */
	private void dbClearAll(){
	    database.delete("gift", null, null);
	    database.delete("recipient", null, null);
	}
	
	//Update methods
	
	private void dbUpdateGift(Gift gift){
		final ContentValues values = getContentFromGift(gift);
	    database.update("gift", values, "_id = ?", 
	    				new String[]{String.valueOf(gift.getId())});	
	}
	
	private void dbUpdateRecipient(final Recipient rec){
		final ContentValues values = getContentFromRecipient(rec);
	    database.update("recipient", values, "_id = ?", 
	    				new String[]{String.valueOf(rec.getId())});			 
	}
	
	private void dbUpdateOwner(final Owner owner){
		final ContentValues values = getContentFromOwner(owner);
	    database.update("owner", values, "_id = ?", 
	    				new String[]{String.valueOf(owner.getId())});	
	}	
	
	private void dbUpdateStore(final Store store){
		final ContentValues values = getContentFromStore(store);
	    database.update("store", values, "_id = ?", 
	    				new String[]{String.valueOf(store.getId())});	
	}
	
	private void dbUpdateConstant(final String key, final String value){
		final ContentValues values = getContentFromConstant(key, value);
	    database.update("constant", values, "vkey = ?", 
	    				new String[]{key});	
	}
	
	//Query methods
	
	private void dbLoadGiftsToRecipient(Recipient rec) {
		// Clears first, so the recipient ends up holding only the gifts now in the database.
		rec.clearGifts();
		Gift gift;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("gift");
	    // The ? in the appended WHERE is bound from the selection arguments passed to query below.
	    queryBuilder.appendWhere("recipient= ?");
	    Cursor cursor = queryBuilder.query(database, GiftContract.PROJECTION, null, 
	    								   new String[]{String.valueOf(rec.getId())}, 
	    								   null, null, null);
	    // moveToFirst returns false on an empty result, which skips the loop, and the cursor is
	    // still closed.
	    if(cursor.moveToFirst()){
	        do{
	        	gift = new Gift(cursor.getLong(GiftContract.COLUMN_INDEX_ID));
	        	gift.setName(cursor.getString(GiftContract.COLUMN_INDEX_NAME));
	        	gift.setDescription(cursor.getString(GiftContract.COLUMN_INDEX_DESCRIPTION));
	        	gift.setBudget(cursor.getDouble(GiftContract.COLUMN_INDEX_BUDGET));
	        	gift.setActual(cursor.getDouble(GiftContract.COLUMN_INDEX_ACTUAL));
	        	gift.setQuantity(cursor.getInt(GiftContract.COLUMN_INDEX_QUANTITY));
	        	gift.setWrap(DBUtils.booleanFromInt(cursor.getInt(GiftContract.COLUMN_INDEX_WRAP)));
	        	gift.setReady(DBUtils.booleanFromInt(cursor.getInt(GiftContract.COLUMN_INDEX_READY)));
	        	gift.setIdea(DBUtils.booleanFromInt(cursor.getInt(GiftContract.COLUMN_INDEX_IDEA)));
	        	gift.setStore(cursor.getLong(GiftContract.COLUMN_INDEX_STORE));
	        	gift.setOwner(cursor.getLong(GiftContract.COLUMN_INDEX_OWNER));
	        	rec.addGift(gift);
	        }
	        while (cursor.moveToNext());
	    }
	    cursor.close();
	}	
	
	private void dbFillRecipients(String filter, String sort) {
		// Clears and refills from the query, so the list always shows only the last load, filtered
		// or not.
		recipients.clear();
		Recipient rec;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("recipient");
	    if(filter != null)
	    	queryBuilder.appendWhere(filter);
	    // A null sort gives SQLite's default order; otherwise the string becomes the ORDER BY
	    // clause.
	    Cursor cursor = queryBuilder.query(database, RecipientContract.PROJECTION, null, 
	    								   null, null, null, sort);
	    if(cursor.moveToFirst()){
	        do{
	        	rec = new Recipient(cursor.getLong(RecipientContract.COLUMN_INDEX_ID));
	        	rec.setName(cursor.getString(RecipientContract.COLUMN_INDEX_NAME));
	        	rec.setAgerange(cursor.getInt(RecipientContract.COLUMN_INDEX_AGERANGE));
	        	rec.setBudget(cursor.getDouble(RecipientContract.COLUMN_INDEX_BUDGET));
	        	rec.setShip(DBUtils.booleanFromInt(cursor.getInt(RecipientContract.COLUMN_INDEX_SHIP)));
	        	rec.setCategory(cursor.getInt(RecipientContract.COLUMN_INDEX_CATEGORY));
	        	rec.setGender(cursor.getInt(RecipientContract.COLUMN_INDEX_GENDER));
	        	rec.setBirthday(cursor.getInt(RecipientContract.COLUMN_INDEX_BIRTHDAY));
	        	recipients.add(rec);
	        }
	        while (cursor.moveToNext());
	    }
	    cursor.close();
	}
	
	private void dbFillConstants() {
		constants.clear();
		XmasConstant xconst;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("constant");
	    Cursor cursor = queryBuilder.query(database, ConstantContract.PROJECTION, null, 
	    								   null, null, null, null);
	    if(cursor.moveToFirst()){
	        do{
	        	// Keys the map by vkey, so if two rows share a key, the one read later replaces
	        	// the earlier.
	        	xconst = new XmasConstant(cursor.getLong(ConstantContract.COLUMN_INDEX_ID), cursor.getString(ConstantContract.COLUMN_INDEX_KEY));
	        	xconst.setValue(cursor.getString(ConstantContract.COLUMN_INDEX_VALUE));	        	
	        	constants.put(xconst.getKey(), xconst);
	        }
	        while (cursor.moveToNext());
	    }
	    cursor.close();
	}
	
	private void dbFillOwners() {
		owners.clear();
		Owner item;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("owner");
	    Cursor cursor = queryBuilder.query(database, OwnerContract.PROJECTION, null, 
	    								   null, null, null, null);
	    if(cursor.moveToFirst()){
	        do{
	        	item = new Owner(cursor.getLong(OwnerContract.COLUMN_INDEX_ID), cursor.getString(OwnerContract.COLUMN_INDEX_NAME));	        	
	        	owners.add(item);
	        }
	        while (cursor.moveToNext());
	    }
	    cursor.close();
	}
	
	private void dbFillStores() {
		stores.clear();
		Store item;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("store");
	    Cursor cursor = queryBuilder.query(database, StoreContract.PROJECTION, null, 
	    								   null, null, null, null);
	    if(cursor.moveToFirst()){
	        do{
	        	item = new Store(cursor.getLong(StoreContract.COLUMN_INDEX_ID), cursor.getString(StoreContract.COLUMN_INDEX_NAME));	        	
	        	item.setLat(cursor.getDouble(StoreContract.COLUMN_INDEX_LATITUDE));
	        	item.setLon(cursor.getDouble(StoreContract.COLUMN_INDEX_LONGITUDE));
	        	stores.add(item);
	        }
	        while (cursor.moveToNext());
	    }
	    cursor.close();
	}	
	
	private UPCProduct dbFindUPCProduct(String upc){
		UPCProduct upcproduct = null;
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	    queryBuilder.setTables("upcproduct");
	    queryBuilder.appendWhere("upccode= ?");
	    Cursor cursor = queryBuilder.query(database, UPCProductContract.PROJECTION, null, 
	    								   new String[]{upc}, 
	    								   null, null, null);
	    // If several rows share the code, only the first row returned is used.
	    if(cursor.moveToFirst()){
	        upcproduct = new UPCProduct();
	        // Sets the code from the argument rather than reading it from the cursor.
	        upcproduct.setCode(upc);
	        upcproduct.setName(cursor.getString(UPCProductContract.COLUMN_INDEX_NAME));
	        upcproduct.setDescription(cursor.getString(UPCProductContract.COLUMN_INDEX_DESCRIPTION));
	        upcproduct.setPrice(cursor.getDouble(UPCProductContract.COLUMN_INDEX_PRICE));
	        upcproduct.setTimestamp(cursor.getLong(UPCProductContract.COLUMN_INDEX_TIMESTAMP));
	    }
	    cursor.close();
		return upcproduct;
	}
	
	/**
	 * COUNT(*) always returns one row, so i stays 0 only if that row cannot be read.
	 */
	private int dbCountLastHourScanner(String timestamp) {
		int i = 0;
	    Cursor cursor = database.rawQuery("SELECT COUNT(*) AS TOTAL FROM " +
	    						"upcproduct WHERE " +
	    						"timestamp > ?", 
	    						new String[]{timestamp});
	    if(cursor.moveToFirst()){
	    	i = cursor.getInt(0);
	    }
	    cursor.close();
	    return i;
	}	

	/**
	 * Builds the CSV export. The header matches QUERY_PRINT's eight columns in order.
	 */
	private StringBuilder dbPrintedList(){
		final String newline = "\n";
		final String comma = ",";
		StringBuilder contents = new StringBuilder();		
		//Create headers					
		contents.append("RECIPIENT,GIFT,DESCRIPTION,GIFT_BUDGET,ACTUAL,ESTIMATED,READY,TYPE");
		contents.append(newline);
					
		Cursor cursor = database.rawQuery(QUERY_PRINT, null);
		if (cursor.moveToFirst()){
			do{
				// Names and descriptions are quoted when they hold a comma, quote or line break.
				String value = StringEscapeUtils.escapeCsv(cursor.getString(0)) + comma +
						StringEscapeUtils.escapeCsv(cursor.getString(1)) + comma +
						StringEscapeUtils.escapeCsv(cursor.getString(2)) + comma +
						cursor.getString(3) + comma +
						cursor.getString(4) + comma +
						cursor.getString(5) + comma +
						cursor.getString(6) + comma +
						cursor.getString(7) + newline;
				contents.append(value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contents;
	}	
	
	/**
	 * Counts constants whose key starts with CATEGORY. DBInitConstants seeds the categories only
	 * when this is 0.
	 */
	private int dbHasCategories() {
		int i = 0;
	    Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " +
				"CONSTANT WHERE " +
				"vkey like 'CATEGORY%';", null);
	    if(cursor.moveToFirst()){
	    	i = cursor.getInt(0);
	    }
	    cursor.close();
	    return i;
	}
	
	/**
	 * Counts constants whose key starts with PASSWORD, which matches both PASSWORD_VAL and
	 * PASSWORD_EMAIL. The pair is seeded only when this is 0.
	 */
	private int dbHasPassword() {
		int i = 0;
	    Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " +
		    						"CONSTANT WHERE " +
		    						"vkey like 'PASSWORD%';", null);
	    if(cursor.moveToFirst()){
	    	i = cursor.getInt(0);
	    }
	    cursor.close();
	    return i;
	}		
}
