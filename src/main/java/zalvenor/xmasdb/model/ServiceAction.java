/*
 * Names four actions: adding or editing a recipient or a gift.
 */
package zalvenor.xmasdb.model;

public enum ServiceAction {
	ADD_RECIPIENT,
	EDIT_RECIPIENT,
	ADD_GIFT,
	EDIT_GIFT,
}
