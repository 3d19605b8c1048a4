/*
 * Accumulates totals for a set of recipients: budget and actual sums grow through the add methods,
 * and the still-to-buy and over-budget counters grow through the inc methods. getMeter turns the
 * share of recipients not still to buy into a 0–10 score.
 */
package zalvenor.xmasdb.model;

public class Summary {
	double budget = 0;
	double actual = 0;
	int recipientCount = 0;
	int stillToBuyRecipientCount = 0;
	int overBudgetRecipientCount = 0;
	Recipient mostExpensive = null;
	
	public double getBudget() {
		return budget;
	}
	
	protected void addBudget(double budget) {
		this.budget += budget;
	}
	
	public double getActual() {
		return actual;
	}
	
	protected void addActual(double actual) {
		this.actual += actual;
	}

	public int getRecipientCount() {
		return recipientCount;
	}
	
	protected void setRecipientCount(int recipientCount) {
		this.recipientCount = recipientCount;
	}

	public int getStillToBuyRecipientCount() {
		return stillToBuyRecipientCount;
	}

	protected void incStillToBuyRecipientCount() {
		this.stillToBuyRecipientCount++;
	}

	public int getOverBudgetRecipientCount() {
		return overBudgetRecipientCount;
	}

	protected void incOverBudgetRecipientCount() {
		this.overBudgetRecipientCount++;
	}

	public Recipient getMostExpensive() {
		return mostExpensive;
	}

	protected void setMostExpensive(Recipient mostExpensive) {
		this.mostExpensive = mostExpensive;
	}

	public int getMeter() {
		double temp = 0;
		if (recipientCount > 0) {
			// Example: 8 recipients with 3 still to buy gives 10*5/8 = 6.25, floored to 6; with no
			// recipients the score stays 0 instead of dividing by zero.
			temp = (10.0	 * (recipientCount - stillToBuyRecipientCount)) / recipientCount;
		}
		return (int)Math.floor(temp);
	}
}
