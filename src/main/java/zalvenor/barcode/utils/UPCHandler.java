/*
 * SAX callbacks fill a text buffer, and endElement stores it only while inside the first Item.
 * There the last ProductGroup or Title met wins, and Amount counts only inside ListPrice. When
 * that Item ends, itemRead stops any later Item from being read. Fields that are never found stay
 * null or 0.
 */
package zalvenor.barcode.utils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the first item of the first service's ItemLookup answer: its ProductGroup, Title and
 * ListPrice (Amount in cents).
 */
public class UPCHandler extends DefaultHandler {
	private String group;
	private String title;
	private double price;
	private boolean inItem;
	private boolean inListPrice;
	private boolean itemRead;
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		// Text is gathered from the start of the latest element, so only leaf elements carry a
		// clean value.
		text.setLength(0);
		if (localName.equals("Item") && !itemRead) {
			inItem = true;
		} else if (inItem && localName.equals("ListPrice")) {
			inListPrice = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (!inItem) {
			return;
		}
		String value = text.toString().trim();
		if (localName.equals("ProductGroup")) {
			group = value;
		} else if (localName.equals("Title")) {
			title = value;
		} else if (inListPrice && localName.equals("Amount")) {
			try {
				// Amount is in cents: "1999" gives 19.99, and text that is not a number gives 0.
				price = Double.parseDouble(value) / 100.0;
			} catch (NumberFormatException e) {
				price = 0;
			}
		} else if (localName.equals("ListPrice")) {
			inListPrice = false;
		} else if (localName.equals("Item")) {
			inItem = false;
			itemRead = true;
		}
	}

	public String getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}
}
