/*
 * SAX handler that fills an XmasList from XML. A recipient element adds a recipient, and a gift
 * element adds a gift or an idea to the latest recipient, depending on the last group opened.
 * Hyphenated leaf elements such as recipient-name set fields from their collected text. Category
 * values are gathered and handed over when their group closes. Once an encrypted element appears,
 * text is decoded through Encoder.
 */
package zalvenor.xmaslegacy;

import zalvenor.util.Base64DecoderException;
import zalvenor.util.Encoder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Class SAXXmas is a handler for the SAX parser.
 */
public class SAXXmas extends DefaultHandler {

	/** The xmaslist. */
	private XmasList xmaslist;
	
	/** The current recipient. */
	private Recipient currentRecipient;
	
	/** The current gift. */
	private Gift currentGift;
	
	/** The category List. */
	private ArrayList<String> categoryList;
	
	/** The readable flag. */
	boolean readable;
	
	/** The ideas flag. */
	boolean ideas;
	
	/** The text builder. */
	StringBuilder textBuilder;
	
	/** The cypher flag. */
	boolean cypher;

	/**
	 * Instantiates a new SAXXmas handler.
	 * 
	 * @param xmaslist the xmaslist
	 */
	public SAXXmas(XmasList xmaslist) {
		this.xmaslist = xmaslist;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// Runs before any other callback, creating the builder and list those callbacks use and
		// clearing the flags.
		categoryList = new ArrayList<String>();
		
		readable = false;
		textBuilder = new StringBuilder();
		
		cypher = false;
		ideas = false;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text can arrive in several chunks per element, so it is appended here and only read in
		// endElement.
		if (readable) {
			String value = new String(ch, start, length);
			textBuilder.append(value);
		}				
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {		
		
		if (localName.equalsIgnoreCase(Recipient.XML_TAG)) {
			currentRecipient = xmaslist.addRecipient();
		}
		
		// The ideas flag stays set until a gifts group opens.
		if (localName.equalsIgnoreCase(Gift.XML_GROUP_TAG_IDEAS)) {
			ideas = true;
		}
		
		if (localName.equalsIgnoreCase(Gift.XML_GROUP_TAG)) {
			ideas = false;
		}
		
		if (localName.equalsIgnoreCase(Gift.XML_TAG)) {
			if (!ideas) {
				currentGift = currentRecipient.addGift();
			} else {
				currentGift = currentRecipient.addIdea();
			}
		}	
		
		// Decoding stays on for all text after this tag; nothing switches it off.
		if (localName.equalsIgnoreCase(XmasList.XML_ENCRYPTED_TAG)) {
			cypher = true;
		}
				
		// Example: gift-ecost splits into two parts and starts text capture, while gift splits
		// into one and does not.
		String[] xmltag = localName.split("-");
		if (xmltag.length == 2) {
			readable = true;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		String[] xmltag = localName.split("-");
		String textvalue = null;		
		
		// An empty element leaves textvalue null, so it sets no field.
		if (textBuilder.length() > 0) {
			try {
				textvalue = textBuilder.toString().trim();
				if (cypher) {
					textvalue = Encoder.decode(textvalue);
				}
			} catch (Base64DecoderException e) {
				// Turning the decode failure into a SAXException stops the parse.
				throw new SAXException("File was corrupted");
			}
			// Clearing stops this text leaking into the next element.
			textBuilder.setLength(0);
		}		
		
		// The prefix picks the target, and the full name is passed on so setFieldValue can match
		// it against its FIELDS_NAME.
		if (xmltag.length == 2 && textvalue != null) {
			if (xmltag[0].equalsIgnoreCase(Recipient.XML_TAG)) {
				currentRecipient.setFieldValue(localName, textvalue);
			}
			if (xmltag[0].equalsIgnoreCase(Gift.XML_TAG)) {
				currentGift.setFieldValue(localName, textvalue);
			}
			if (xmltag[0].equalsIgnoreCase(XmasList.XML_CATEGORY_TAG)) {
				categoryList.add(textvalue);
			}
			if (xmltag[0].equalsIgnoreCase(XmasList.XML_PASSWORD_TAG)) {
				xmaslist.setPassword(textvalue);
			}						
		}
		
		if (localName.equalsIgnoreCase(XmasList.XML_CATEGORY_GROUP_TAG)) {
			String[] lista = new String[categoryList.size()];
			categoryList.toArray(lista);
			xmaslist.setCategories(lista);
		}
		
		// Reset on every end tag so whitespace between elements is not captured.
		readable = false;
	}
	
	
}
