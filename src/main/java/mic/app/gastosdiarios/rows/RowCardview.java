/*
 * Maps a numeric card id to one card's title string resource, layout resource and name, and keeps
 * the position and visibility that are passed in. The constructor fills every field in a single
 * switch. The class has no setters, so a card's values never change after it is built.
 */
package mic.app.gastosdiarios.rows;

import mic.app.gastosdiarios.R;

public class RowCardview {
    /**
     * These are the ids the switch matches: 0 to 7 for the regular cards and 99 for the empty
     * placeholder card. Any other number matches no case.
     */
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_EMPTY = 99;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAININGS = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD = 6;
    private static final int CARD_BUTTONS_REPORTS = 7;
    /**
     * idCard is kept exactly as passed in, while title and layout hold resource ids from R.
     */
    private int idCard;
    private int title;
    private int layout;
    /**
     * index is stored as given, and nothing in this class orders or checks it.
     */
    private int index;
    private boolean isVisible;
    private String cardName;

    public RowCardview(int idCard, int index, boolean isVisible) {
        this.idCard = idCard;
        this.index = index;
        this.isVisible = isVisible;

        // The switch has no default branch, so an id outside the constants leaves title and layout
        // at 0 and cardName null. For example, idCard 8 gives getLayout() == 0.
        switch (idCard) {
            case CARD_FLOW_RECENT_DAYS:
                this.title = R.string.card_flow_recent_days;
                this.layout = R.layout.card_flow_recent_days;
                this.cardName = "CARD_FLOW_RECENT_DAYS";
                break;
            case CARD_BALANCE:
                this.title = R.string.card_balance;
                this.layout = R.layout.card_balance;
                this.cardName = "CARD_BALANCE";
                break;
            case CARD_BALANCE_REMAININGS:
                this.title = R.string.card_balance_remainings;
                this.layout = R.layout.card_balance_remainings;
                this.cardName = "CARD_BALANCE_REMAININGS";
                break;
            // This card uses the shared card_list layout, and the pie chart card below uses
            // card_chart, so those layout names do not match their card names.
            case CARD_LAST_TEN_RECORDS:
                this.title = R.string.card_last_ten_records;
                this.layout = R.layout.card_list;
                this.cardName = "CARD_LAST_TEN_RECORDS";
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                this.title = R.string.card_summary_by_category;
                this.layout = R.layout.card_summary_by_category;
                this.cardName = "CARD_SUMMARY_BY_CATEGORY";
                break;
            case CARD_CHART_PIE:
                this.title = R.string.card_chart_pie;
                this.layout = R.layout.card_chart;
                this.cardName = "CARD_CHART_PIE";
                break;
            case CARD_BUTTONS_ADD:
                this.title = R.string.card_buttons_add;
                this.layout = R.layout.card_buttons_add;
                this.cardName = "CARD_BUTTONS_ADD";
                break;
            case CARD_BUTTONS_REPORTS:
                this.title = R.string.card_buttons_reports;
                this.layout = R.layout.card_buttons_reports;
                this.cardName = "CARD_BUTTONS_REPORTS";
                break;
            // The placeholder card takes the generic text_empty string as its title.
            case CARD_EMPTY:
                this.title = R.string.text_empty;
                this.layout = R.layout.card_empty;
                this.cardName = "CARD_EMPTY";
                break;
        }
    }

    public int getTitle() {
        return title;
    }

    public int getLayout() {
        return layout;
    }

    public int getIdCard() {
        return idCard;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Returns the constant's name as text, such as "CARD_BALANCE" for id 1, or null when the id
     * matched no case.
     */
    public String getCardName() {
        return cardName;
    }
}
